/*
 * Shows the detail of a prize record named by the "vid" intent extra, fetched from the server, and
 * lets the user pick and confirm a delivery address and confirm receipt. onCreate checks the id,
 * binds the views, routes the status helper's buttons to onClick and starts getInfoFromNet. Each
 * successful fetch replaces mSuccBean and redraws through setViewBySuccBean. A picked address
 * comes back through onActivityResult, which swaps it into the bean and redraws. confirmAddress
 * and confirmReceive post to the server and refetch on success, and every request shares
 * WaitingTask's single waiting dialog.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.VentureSuccBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class VentureSuccConfirmActivity extends AbsFlatTitleActivity implements View.OnClickListener {
    /**
     * Request code used when opening the address list; onActivityResult does not compare
     * requestCode against it, so any OK result that carries data is treated as a picked address.
     */
    public static final int Request_SelectAddress = 10098;
    String mVentureId;
    VentureConfirmStatusHelper mStatusLayoutHelper;
    // 物流显示
    View mDeliveryLayout;
    TextView mDeliveryGoodsNameView, mDeliveryCompanyView, mDeliveryOrderidView;
    // 地址显示
    View mAddressLayout;
    TextView mAddressPhoneView, mAddressUnameView, mAddressDetailView;
    // Prize显示
    View mPrizeDetailLayout;
    ImageView mPrizeDetailMarkView;
    ImageView mPrizeDetailMainView;
    TextView mPrizeDetailTitleView;
    TextView mPrizeDetailPeriodView;
    TextView mPrizeDetailAllneedView;
    TextView mPrizeDetailLuckynumView;
    TextView mPrizeDetailTakeincountView;
    TextView mPrizeDetailOtimeView;
    /**
     * Null until the first successful fetch. The click and result handlers read it directly, so
     * they rely on a fetch having succeeded first.
     */
    VentureSuccBean mSuccBean;

    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        // Keeps a title the base class already read, and falls back to the default string only
        // when none came.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.venture_succ_confirm);
        }
        // A missing or empty value makes onCreate toast and close the page.
        mVentureId = getIntent().getStringExtra("vid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an id no detail request can be made, so the page finishes before any layout is
        // inflated; the return keeps the rest of onCreate from running on a finishing activity.
        if (TextUtils.isEmpty(mVentureId)) {
            YYUtil.toastUser(this, R.string.page_open_param_error);
            finish();
            return;
        }
        addMainContentView(R.layout.venturesucc_confirm_layout);
        mStatusLayoutHelper = new VentureConfirmStatusHelper(this);

        mDeliveryLayout = findViewById(R.id.vsconfirm_deliveryinfo_layout);
        mDeliveryGoodsNameView = (TextView) findViewById(R.id.vsconfirm_deliveryinfo_goods_name);
        mDeliveryCompanyView = (TextView) findViewById(R.id.vsconfirm_deliveryinfo_company);
        mDeliveryOrderidView = (TextView) findViewById(R.id.vsconfirm_deliveryinfo_orderid);
        mAddressLayout = findViewById(R.id.vsconfirm_addressinfo_layout);
        mAddressPhoneView = (TextView) findViewById(R.id.vsconfirm_addressinfo_phone);
        mAddressUnameView = (TextView) findViewById(R.id.vsconfirm_addressinfo_uname);
        mAddressDetailView = (TextView) findViewById(R.id.vsconfirm_addressinfo_detail);
        mPrizeDetailLayout = findViewById(R.id.vsconfirm_prizedetail_layout);
        mPrizeDetailMarkView = (ImageView) findViewById(R.id.vensuccitem_imgmark);
        mPrizeDetailMainView = (ImageView) findViewById(R.id.vensuccitem_mainimg);
        mPrizeDetailTitleView = (TextView) findViewById(R.id.vensuccitem_titleview);
        mPrizeDetailAllneedView = (TextView) findViewById(R.id.vensuccitem_allneedview);
        mPrizeDetailPeriodView = (TextView) findViewById(R.id.vensuccitem_periodidview);
        mPrizeDetailLuckynumView = (TextView) findViewById(R.id.vensuccitem_luckynumview);
        mPrizeDetailTakeincountView = (TextView) findViewById(R.id.vensuccitem_takeincountview);
        mPrizeDetailOtimeView = (TextView) findViewById(R.id.vensuccitem_otimeview);
        // The address buttons and the confirm-receive button live inside the status helper's
        // progress views, and their clicks come back to onClick here.
        mStatusLayoutHelper.progress2.setAddressOnclickListener(this);
        mStatusLayoutHelper.progress4.setConfirmReceive(this);
        getInfoFromNet();
    }

    /**
     * Shows the shared waiting dialog and requests the detail for mVentureId. On success it swaps
     * in the new bean and redraws; a failed result keeps the previous bean and only toasts the
     * server's tip.
     */
    void getInfoFromNet() {
        WaitingTask.showWait(this, R.string.operating_please_wait);
        NetAdapter.ventureDetail(this, mVentureId, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                WaitingTask.closeDialog();
                // The body is parsed even on HTTP success because it carries its own result flag,
                // checked next.
                VentureSuccBean sb = new VentureSuccBean(content);
                if (sb.isResultSuccess()) {
                    mSuccBean = sb;
                    setViewBySuccBean();
                } else {
                    YYUtil.toastUser(VentureSuccConfirmActivity.this, sb.getShowTip(VentureSuccConfirmActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                // A network failure leaves whatever is already on screen unchanged.
                YYUtil.toastUser(VentureSuccConfirmActivity.this, R.string.network_connect_failed);
                WaitingTask.closeDialog();
            }
        });
    }

    /**
     * Redraws every section from mSuccBean. It runs after each fetch and after an address is
     * picked, so each branch sets visibility both ways instead of assuming a fresh layout.
     */
    void setViewBySuccBean() {
        mStatusLayoutHelper.setByDetailBean(this, mSuccBean);
        mPrizeDetailLayout.setVisibility(View.VISIBLE);
        if (mSuccBean.isTenMark()) {
            mPrizeDetailMarkView.setVisibility(View.VISIBLE);
        } else {
            mPrizeDetailMarkView.setVisibility(View.GONE);
        }
        mPrizeDetailTitleView.setText(mSuccBean.getShowName());
        String periodStr = getString(R.string.period_colon) + mSuccBean.getPeriodId();
        mPrizeDetailPeriodView.setText(periodStr);

        String allneedStr = getString(R.string.allneed_colon) + mSuccBean.tnum + getString(R.string.person_count);
        mPrizeDetailAllneedView.setText(allneedStr);
        // Html.fromHtml lets only the number take the accent colour while the label keeps the
        // default style.
        String luckynumStr = getString(R.string.lucky_number_colon) + "<font color='#eb3a19'>" + mSuccBean.coder
                + "</font>";
        mPrizeDetailLuckynumView.setText(Html.fromHtml(luckynumStr));
        String takingincountStr = getString(R.string.takein_count_colon) + mSuccBean.wnum
                + getString(R.string.person_count);
        mPrizeDetailTakeincountView.setText(takingincountStr);

        String openTimeString = getString(R.string.open_time_colon) + mSuccBean.getLongShowOpenTime(this);
        mPrizeDetailOtimeView.setText(openTimeString);
        ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(this), mPrizeDetailMainView,
                mSuccBean.pic, this, 4);
        // The item layout's action area is always hidden on this page.
        mPrizeDetailLayout.findViewById(R.id.vensuccitem_actionlayout).setVisibility(View.GONE);



        // Sections open by flag: delivery needs flag above 3 plus a logistics object, address
        // needs flag above 2 plus an address. With flag 3 and an address only the address shows;
        // with flag 4 and both objects both show.
        if (mSuccBean.flag > 3 && mSuccBean.logistics != null) {
            mDeliveryLayout.setVisibility(View.VISIBLE);
            mDeliveryGoodsNameView.setText(mSuccBean.logistics.name);
            mDeliveryCompanyView.setText(mDeliveryCompanyView.getResources().getString(R.string.poster_format, mSuccBean.logistics.poster));
            mDeliveryOrderidView.setText(mDeliveryOrderidView.getResources().getString(R.string.postid_format, mSuccBean.logistics.postid));
        } else {
            mDeliveryLayout.setVisibility(View.GONE);
        }

        if (mSuccBean.flag > 2 && mSuccBean.defaddr != null) {
            mAddressLayout.setVisibility(View.VISIBLE);
            mAddressPhoneView.setText(mSuccBean.defaddr.phone);
            mAddressUnameView.setText(mSuccBean.defaddr.name);
            mAddressDetailView.setText(mSuccBean.defaddr.getFullAddr());
        } else {
            mAddressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Add-new and use-other both open the same address list in select mode; the confirm
        // buttons go to the server calls below.
        switch (view.getId()) {
            case R.id.vsconfirm_prizeinfo_info:
                confirmReceive();
                break;
            case R.id.vsconfirm_prizeline_adress_addnew:
            case R.id.vsconfirm_prizeline_adress_useother:
                Intent addrIntent = new Intent();
                addrIntent.setClass(this, AddressListActivity.class);
                addrIntent.putExtra("isselect", "1");
                // Passes the current address id so the list can mark it; left out when no address
                // is set yet.
                if (mSuccBean.defaddr != null) {
                    addrIntent.putExtra("selectid", "" + mSuccBean.defaddr.addrid);
                }
                startActivityForResult(addrIntent, Request_SelectAddress);
                break;
            case R.id.vsconfirm_prizeline_adress_confirmbt:
                confirmAddress();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is used. The "address" extra is parsed into AddressInfo and
        // replaces defaddr locally; the server learns of it only when confirmAddress runs.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String adressString = data.getStringExtra("address");
            AddressInfo addrinfo = new AddressInfo(adressString);
            mSuccBean.defaddr = addrinfo;
            setViewBySuccBean();
        }
    }

    /**
     * Reports receipt for the bean's issueid. On success it refetches so the screen shows the
     * server's new state; on failure the screen stays as it is.
     */
    void confirmReceive() {
        WaitingTask.showWait(this, R.string.operating_please_wait);
        NetAdapter.confirmreceive(this, "" + mSuccBean.issueid, new AsyncStringHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {

                WaitingTask.closeDialog();
                BaseBean sb = new BaseBean(content);
                if (sb.isResultSuccess()) {
                    YYUtil.toastUser(VentureSuccConfirmActivity.this, R.string.operate_succ);
                    getInfoFromNet();
                } else {
                    YYUtil.toastUser(VentureSuccConfirmActivity.this, sb.getShowTip(VentureSuccConfirmActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                YYUtil.toastUser(VentureSuccConfirmActivity.this, R.string.network_connect_failed);
                WaitingTask.closeDialog();

            }
        });
    }

    /**
     * Needs an address first and otherwise only toasts. It then sends the issue id and address id
     * and refetches on success.
     */
    void confirmAddress() {
        if (mSuccBean.defaddr == null) {
            YYUtil.toastUser(this, R.string.please_select_or_add_address);
        } else {
            WaitingTask.showWait(this, R.string.operating_please_wait);
            // The empty-string concatenation turns both ids into the strings the adapter takes.
            NetAdapter.confirmaddr(this, "" + mSuccBean.issueid, "" + mSuccBean.defaddr.addrid,
                    new AsyncStringHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            WaitingTask.closeDialog();
                            BaseBean sb = new BaseBean(content);
                            if (sb.isResultSuccess()) {
                                YYUtil.toastUser(VentureSuccConfirmActivity.this, R.string.operate_succ);
                                getInfoFromNet();
                            } else {
                                YYUtil.toastUser(VentureSuccConfirmActivity.this,
                                        sb.getShowTip(VentureSuccConfirmActivity.this));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                            YYUtil.toastUser(VentureSuccConfirmActivity.this, R.string.network_connect_failed);
                            WaitingTask.closeDialog();

                        }
                    });
        }
    }
}
