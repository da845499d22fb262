/*
 * Turns a list of DuobaoBean records into venture_listitem rows. AbsViewHolderAdapter calls
 * generateViewHolder and setViewHolder to create and bind the rows. Each row shows the item's
 * image, title, period and join count, plus a section chosen by status: in progress (need,
 * remaining count, progress bar, follow-buy button), opening soon, or ended (winner info and a
 * buy-again button). The adapter is also the click listener. setViewHolder stores each row's bean
 * as the tag of its two clickable views, and onClick reads the tag back to show the user's codes,
 * open the detail page, or add to cart. Callers supply the records through setData and the profile
 * owner's id through setUserInfo.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.dialog.UserCodeDialog;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class VentureAdapter extends AbsViewHolderAdapter implements View.OnClickListener{
    
    public String mLoginUserId = "";
    public String mCurrentUserUid; // 当前用户的id
    
    public ArrayList<DuobaoBean> mRecord;
    
    public VentureAdapter(Context context) {
        super(context, R.layout.venture_listitem);
        // The logged-in uid is read from the stored passport once, when the adapter is created.
        mLoginUserId = YYUtil.getUidFromPassPort(NetAdapterC.getPassport(context));
    }

    /**
     * The list is held by reference, so getCount sees later changes to it; null yields zero rows.
     */
    public void setData(ArrayList<DuobaoBean> record){
        mRecord = record;
    }
    
    public void setUserInfo(String userId){
        mCurrentUserUid = userId;
    }

    @Override
    public int getCount() {
        return mRecord == null ? 0 : mRecord.size();
    }
    
    
    /**
     * Caches the row's child views so rebinding a recycled row skips repeated findViewById calls.
     */
    public static class VentureViewHolder extends ViewHolder {
        ImageView mainImageView;
        ImageView markImageView;
        ImageView winLogoView;
        
        TextView titleTextView;
        TextView periodTextView;
        TextView takeinTextView;
        View viewNumView;
        TextView splitView;
        
        TextView actionView;

        TextView allneedTextView;
        TextView leftcountTextView;
        ProgressBar progressBar;

        TextView winnerNameTextView;
        TextView winnerBuyTextView;

        TextView opensoonTextView;

        View venture_item_bg;

        public VentureViewHolder(View targetView) {
            mainImageView = (ImageView) targetView.findViewById(R.id.venitem_mainimg);
            markImageView = (ImageView) targetView.findViewById(R.id.venitem_imgmark);
            winLogoView = (ImageView) targetView.findViewById(R.id.venitem_winlogo);
            
            titleTextView = (TextView) targetView.findViewById(R.id.venitem_titleview);
            periodTextView = (TextView) targetView.findViewById(R.id.venitem_periodidview);
            takeinTextView = (TextView) targetView.findViewById(R.id.venitem_takeincountview);
            // Cast to TextView here but kept as a View, so setViewHolder casts it again to set its
            // text.
            viewNumView = (TextView) targetView.findViewById(R.id.venitem_viewbuynumview);
            splitView = (TextView) targetView.findViewById(R.id.venitem_splitview);
            
            actionView = (TextView) targetView.findViewById(R.id.venitem_actionbt);
            
            allneedTextView = (TextView) targetView.findViewById(R.id.venitem_allneedview);
            leftcountTextView = (TextView) targetView.findViewById(R.id.venitem_leftcountview);
            progressBar = (ProgressBar) targetView.findViewById(R.id.venitem_progressbar);
            
            winnerNameTextView = (TextView) targetView.findViewById(R.id.venitem_winnernameview);
            winnerBuyTextView = (TextView) targetView.findViewById(R.id.venitem_winnerbuyview);
            
            opensoonTextView = (TextView) targetView.findViewById(R.id.venitem_opensoonview);

            // The main image's parent serves as the row background that setViewHolder tints for a
            // winning record.
            venture_item_bg = (View) mainImageView.getParent();
        }
    }

    @Override
    public ViewHolder generateViewHolder(View targetView) {
        return new VentureViewHolder(targetView);
    }

    @Override
    public void setViewHolder(int position, View targetView, ViewHolder holder, boolean needsetlistener) {
        final VentureViewHolder viewHolder = (VentureViewHolder) holder;
        final DuobaoBean bean = mRecord.get(position);
        // The cast requires the row to have been inflated with an Activity context; that Activity
        // is used for strings, images and dialogs.
        final Activity act = (Activity) targetView.getContext();
        
        // A record with no picture gets the app placeholder, so a recycled row never keeps another
        // record's image.
        if(bean.pic != null){
            ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(act),
                    viewHolder.mainImageView, bean.pic, act, 5);
        }else{
            viewHolder.mainImageView.setImageDrawable(YYUtil.getAppMainPlaceHolderDrawable(act));
        }

        viewHolder.titleTextView.setText(bean.name);
        viewHolder.periodTextView.setText(act.getString(R.string.period_format, bean.issueid));
        
        // Uses "me" when the profile owner is the logged-in user and "ta" otherwise; a null
        // mCurrentUserUid makes equals false, which gives "ta".
        viewHolder.takeinTextView.setText(act.getString(R.string.takein_times_format, 
                mLoginUserId.equals(mCurrentUserUid) ? act.getString(R.string.me) : act.getString(R.string.ta)
                , bean.curunum));
        
        // isten == 1 shows the corner mark; any other value hides it, resetting recycled rows.
        if(bean.isten == 1){
            viewHolder.markImageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.markImageView.setVisibility(View.GONE);
        }

        // Listeners and the fixed "view detail" text are set only when the caller asks for them.
        // The tags below are set on every bind because a recycled row must point at its current
        // record.
        if(needsetlistener){
            viewHolder.actionView.setOnClickListener(this);
            
            viewHolder.viewNumView.setOnClickListener(this);
            ((TextView)viewHolder.viewNumView).setText(R.string.view_detail);
        }
        viewHolder.actionView.setTag(bean);
        viewHolder.viewNumView.setTag(bean);
        
        // Each handled status sets the visibility of every status-dependent view and the
        // background, so a recycled row carries nothing over from its previous status.
        switch (bean.status) {
        case 0: // 进行中
            viewHolder.allneedTextView.setVisibility(View.VISIBLE);
            viewHolder.leftcountTextView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.winnerNameTextView.setVisibility(View.GONE);
            viewHolder.winnerBuyTextView.setVisibility(View.GONE);
            viewHolder.opensoonTextView.setVisibility(View.GONE);
            viewHolder.winLogoView.setVisibility(View.GONE);
            
            String formatStr = YYUtil.formatOutputStr(mContext.getString(R.string.all_need_usercount), bean.tnum+"");
            viewHolder.allneedTextView.setText(formatStr);
            // Remaining = total needed minus sold, e.g. tnum 100 and unum 37 show 63.
            viewHolder.leftcountTextView.setText(act.getString(R.string.left_count_format, bean.tnum - bean.unum));
            viewHolder.progressBar.setProgress(bean.getProgress());
            
            viewHolder.actionView.setVisibility(View.VISIBLE);
            viewHolder.actionView.setBackgroundResource(R.drawable.nomal_btn_red);
            // 0xffffffff is opaque white in ARGB, so the text shows on the red button.
            viewHolder.actionView.setTextColor(0xffffffff);
            viewHolder.actionView.setText(R.string.follow_buy);

            viewHolder.venture_item_bg.setBackgroundColor(0xffffffff);
            break;
        case 1: //即将揭晓
            viewHolder.allneedTextView.setVisibility(View.GONE);
            viewHolder.leftcountTextView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.winLogoView.setVisibility(View.GONE);
            viewHolder.winnerNameTextView.setVisibility(View.GONE);
            viewHolder.winnerBuyTextView.setVisibility(View.GONE);
            viewHolder.opensoonTextView.setVisibility(View.VISIBLE);
            
            viewHolder.actionView.setVisibility(View.GONE);

            viewHolder.venture_item_bg.setBackgroundColor(0xffffffff);
            break;
        case 2: // 已结束
            viewHolder.allneedTextView.setVisibility(View.GONE);
            viewHolder.leftcountTextView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.winnerNameTextView.setVisibility(View.VISIBLE);
            viewHolder.winnerBuyTextView.setVisibility(View.VISIBLE);
            
            YYUtil.err("bean.win  " + bean.win);
            // Without a winner the two winner texts are cleared, so a recycled row shows none of
            // another record's winner.
            if(bean.win != null){
                viewHolder.winnerNameTextView.setText(act.getString(R.string.winner_name_format, bean.win.getNick(act)));
                // The winner's purchase count is shown in red through Html, followed by the
                // person-count string.
                viewHolder.winnerBuyTextView.setText(Html.fromHtml("<font color ='#dc3c12'>" + bean.wnum + act.getString(R.string.person_count) + "</font>"));
            }else{
                viewHolder.winnerNameTextView.setText("");
                viewHolder.winnerBuyTextView.setText("");
            }
            
            viewHolder.opensoonTextView.setVisibility(View.GONE);
            
            viewHolder.actionView.setVisibility(View.VISIBLE);
            viewHolder.actionView.setBackgroundResource(R.drawable.normal_white_btn_border_red);
            viewHolder.actionView.setTextColor(viewHolder.actionView.getResources().getColor(R.color.main_color_red));
            viewHolder.actionView.setText(R.string.buy_again);

            // The row is highlighted, with the win logo, only when the profile owner is this
            // record's winner. The empty and null checks come before equals.
            if(!TextUtils.isEmpty(mCurrentUserUid) && bean.win != null
                    && mCurrentUserUid.equals(bean.win.uid)){
                viewHolder.winLogoView.setVisibility(View.VISIBLE);
                viewHolder.venture_item_bg.setBackgroundColor(act.getResources().getColor(
                        R.color.winner_venture_win_bg));
            }else{
                viewHolder.winLogoView.setVisibility(View.GONE);
                viewHolder.venture_item_bg.setBackgroundColor(0xffffffff);
            }
            
            break;
        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {
        // The tag is the bean that setViewHolder stored on this view for the row's current record.
        DuobaoBean bean = (DuobaoBean) v.getTag();

        switch (v.getId()) {
        case R.id.venitem_viewbuynumview:
            // Shows the codes held for this record in a dialog tagged "user_code_dlg".
            new UserCodeDialog(v.getContext(), bean.code)
            .show(((Activity)v.getContext()).getFragmentManager(), "user_code_dlg");
            break;
        case R.id.venitem_actionbt:
            if(bean.status == 2){ // 再次购买
                // An ended record opens its detail page, passing the issue id as gid.
                String url = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid="+bean.issueid;
                YYUtil.jumpUrl((Activity) v.getContext(), url);
            }else if(bean.status == 0){ // 立即参与
                // A record in progress is added to the cart. Opening-soon rows hide the action
                // button, so they never get here.
                takeinNow((Activity) v.getContext(), bean);
            }
            break;
        default:
            break;
        }
    }
    
    void takeinNow(final Activity context, DuobaoBean bean){
        // The request is asynchronous. On success the body is parsed as a BaseBean, and only a
        // success result jumps to the main page's tab index 3. Otherwise the server's tip is shown
        // as a toast.
        YYUtil.addCart(context, bean, new AsyncStringHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseBody) {
                BaseBean baseBean = new BaseBean(responseBody);
                if(baseBean.isResultSuccess()){
                    String url = YYUtil.insertScheme(YYUtil.SchemeHostMainpage) + "?tabidx=3";
                    YYUtil.jumpUrl(context, url);
                }else{
                    YYUtil.toastUser(context, baseBean.getShowTip(context));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseBody, Throwable e) {
                // A failed request shows a generic network-failure toast, whatever the status
                // code.
                YYUtil.toastUser(context, R.string.network_connect_failed);
            }
        });
    }
}
