/*
 * Lists the user's addresses fetched from the server, either for browsing and editing or, when
 * started with isselect "1", for picking one and returning it to the caller. getDataFromIntent
 * reads the preselected id and the mode, and onCreate wires the list and starts the fetch. The
 * success callback stores the parsed AddressList, which the inner adapter reads directly for its
 * row count and row contents. Row taps and the per-row edit icon either return the address as a
 * string result or open AddAddressActivity. onActivityResult refetches the list after a successful
 * add or edit; in select mode it hands a newly added address straight back instead.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class AddressListActivity extends AbsFlatTitleActivity implements OnClickListener, OnItemClickListener {

    /** 上个页面需要传给此页面的参数selectid，所选中的地址id */
    int mSelectedId;

    /**
     * The adapter holds no data of its own; it reads mAddressList, so every change to that field
     * must be followed by notifyDataSetChanged.
     */
    AddressListAdapter mListAdapter;

    TextView mEmptyView;
    ListView mListView;
    /**
     * Null until the first successful response, which getCount treats as zero rows; a failed
     * response keeps the previous list.
     */
    AddressInfo.AddressList mAddressList;

    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        // The default title applies only when super.getDataFromIntent left mTitle empty.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.addresslist);
        }
        Intent intent = getIntent();
        String idStr = intent.getStringExtra("selectid");
        if (!TextUtils.isEmpty(idStr)) {
            // A non-numeric id is ignored and mSelectedId stays 0, so the check mark shows only on
            // an address whose addrid is 0.
            try {
                mSelectedId = Integer.parseInt(idStr);
            } catch (Exception e) {
            }
        }
        String isSelectStr = intent.getStringExtra("isselect");
        // Only the exact string "1" enables selection; a missing extra or any other value leaves
        // browse mode.
        if (TextUtils.equals(isSelectStr, "1")) {
            isSelectMode = true;
        }
    }

    boolean isSelectMode = false;

    public boolean isSelectMode() {
        return isSelectMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleFrag.setRightTextView(R.string.add_address);
        titleFrag.titleRightTextView.setOnClickListener(this);

        addMainContentView(R.layout.addresslist_layout);
        mListView = (ListView) findViewById(R.id.allcat_list_view);
        mEmptyView = (TextView) findViewById(R.id.addresslist_addbt);
        mEmptyView.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
        mListAdapter = new AddressListAdapter(this);
        mListView.setAdapter(mListAdapter);

        // Called before the request so the add button shows while loading; both callbacks call it
        // again once the outcome is known.
        showEmptyView();

        getAddressListDataFromNet();
    }

    void getAddressListDataFromNet() {

        // The wait dialog is closed in both the success and the failure callback.
        WaitingTask.showWait(this, R.string.operating_please_wait);
        NetAdapter.addrlist(this, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                WaitingTask.closeDialog();
                AddressInfo.AddressList result = new AddressInfo.AddressList(content);
                if (result.isResultSuccess()) {
                    mAddressList = result;
                } else {
                    YYUtil.toastUser(AddressListActivity.this, result.getShowTip(AddressListActivity.this));
                }
                // Runs even when the result reports failure, so the list redraws with whatever
                // list was kept.
                mListAdapter.notifyDataSetChanged();
                showEmptyView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                WaitingTask.closeDialog();
                YYUtil.toastUser(AddressListActivity.this, R.string.network_connect_failed);
                showEmptyView();
            }
        });
    }

    public void showEmptyView() {
        // With zero rows, the add-address view replaces the list. For example, a failed first load
        // leaves mAddressList null, so the count is 0 and only the add button is visible.
        if (mListAdapter.getCount() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is the row position stored in setViewHolder, used here as an index into
        // mAddressList.result.
        if (id == R.id.addritem_edit_imgview) {
            int position = (Integer) v.getTag();
            AddressInfo addr = mAddressList.result.get(position);
            gotoEditAddress(addr);
        } else {
            Intent intent = new Intent();
            // The title's right text and the empty view both open the add screen. The isselect
            // flag is forwarded, and Request_AddAddress lets onActivityResult recognise the
            // result.
            switch (id) {
            case R.id.flat_title_righttv:
            case R.id.addresslist_addbt:
                intent.setClass(this, AddAddressActivity.class);
                if (isSelectMode()) {
                    intent.putExtra("isselect", "1");
                }
                startActivityForResult(intent, Request_AddAddress);
                break;
            }
        }
    }

    void gotoEditAddress(AddressInfo addr) {
        Intent intent = new Intent();

        // The add screen is reused with the address serialized by toString under the "address"
        // extra, and its result returns under Request_EditAddress.
        intent.putExtra("address", addr.toString());
        intent.setClass(this, AddAddressActivity.class);
        startActivityForResult(intent, Request_EditAddress);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the click position indexes result directly.
        final AddressInfo addrInfo = mAddressList.result.get(position);
        // In select mode the chosen address goes back to the caller as a string extra with
        // RESULT_OK; otherwise the tap opens it for editing.
        if (isSelectMode()) {
            Intent intent = new Intent();
            intent.putExtra("address", addrInfo.toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            gotoEditAddress(addrInfo);
        }
    }

    class AddressListAdapter extends AbsViewHolderAdapter {
        public AddressListAdapter(Context context) {
            super(context, R.layout.addresslist_item);
        }

        @Override
        public int getCount() {
            // Null-safe at both levels because the adapter is attached before any response
            // arrives.
            return (mAddressList == null || mAddressList.result == null) ? 0 : mAddressList.result.size();
        }

        @Override
        public ViewHolder generateViewHolder(View contentView) {
            return new AddressListViewHolder(contentView);
        }

        @Override
        public void setViewHolder(int position, View rootView, ViewHolder baseHolder, boolean isNew) {
            AddressListViewHolder holder = (AddressListViewHolder) baseHolder;
            // The tag is rewritten on every bind because recycled views carry a stale position.
            holder.editImageView.setTag(position);
            AddressInfo addrInfo = mAddressList.result.get(position);
            // In select mode only the row whose addrid equals mSelectedId shows the check mark,
            // and INVISIBLE keeps the column width. In browse mode the check column is removed and
            // the edit icon is hidden but still takes space, since tapping the row already edits.
            if (isSelectMode()) {
                if (addrInfo.addrid == mSelectedId) {
                    holder.selectImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectImageView.setVisibility(View.INVISIBLE);
                }
                holder.editImageView.setVisibility(View.VISIBLE);
            } else {
                holder.selectImageView.setVisibility(View.GONE);
                holder.editImageView.setVisibility(View.INVISIBLE);
            }

            holder.nameTextView.setText(addrInfo.name);
            holder.phoneTextView.setText(addrInfo.phone);

            String addrStr = addrInfo.getFullAddr();
            // A default address gets a coloured label prepended. The whole detail string then goes
            // through Html.fromHtml, so the address text itself is parsed as markup.
            if (addrInfo.isDefaultAddr()) {
                addrStr = "<font color='#007BF3'>[" + getString(R.string.default_str) + "]</font>" + addrStr;
            }
            holder.detailTextView.setText(Html.fromHtml(addrStr));
        }
    }

    class AddressListViewHolder extends AbsViewHolderAdapter.ViewHolder {
        ImageView selectImageView;
        ImageView editImageView;
        TextView nameTextView;
        TextView phoneTextView;
        TextView detailTextView;

        public AddressListViewHolder(View rootView) {
            selectImageView = (ImageView) rootView.findViewById(R.id.addritem_select_imgview);
            editImageView = (ImageView) rootView.findViewById(R.id.addritem_edit_imgview);
            nameTextView = (TextView) rootView.findViewById(R.id.addritem_username_tv);
            phoneTextView = (TextView) rootView.findViewById(R.id.addritem_phone_tv);
            detailTextView = (TextView) rootView.findViewById(R.id.addritem_detail_tv);

            // Every row's edit icon shares the activity as listener; onClick tells it apart from
            // the add buttons by view id.
            editImageView.setOnClickListener(AddressListActivity.this);
        }
    }

    /**
     * Request codes that onActivityResult uses to tell an add result from an edit result.
     */
    public static final int Request_AddAddress = 10001;
    public static final int Request_EditAddress = 10002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Request_AddAddress) {
            if (resultCode == Activity.RESULT_OK) {
                // In select mode a successful add finishes this screen and passes the add screen's
                // data intent back unchanged. In browse mode it reloads the list.
                if (isSelectMode()) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    getAddressListDataFromNet();
                }
            }
        } else if (requestCode == Request_EditAddress) {
            if (resultCode == Activity.RESULT_OK) {
                getAddressListDataFromNet();
            }
        }
    }

}
