/*
 * Fills a row of recommended gift tiles, each with an image, a name and a progress bar. setData
 * clears the row and builds at most twelve tiles from the list. Each tile stores its bean as a
 * tag, and onClick uses that bean to open the gift's detail page. The view's context is cast to
 * Activity for screen size, image loading and navigation.
 */
package com.peltevo.duobao.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.ImgLoaderUtil;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.RecommendGiftBean;
import com.peltevo.duobao.util.DisplayUtil;
import com.peltevo.duobao.util.YYUtil;

import java.util.ArrayList;

public class RecommendView extends FrameLayout implements View.OnClickListener {


    private LinearLayout mLinearLayout;

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.recommend_layout, this);

        mLinearLayout = (LinearLayout)findViewById(R.id.rec_linear);
    }


    /**
     * A null or empty list still clears the old tiles before returning, so the row ends up empty.
     */
    public void setData(ArrayList<RecommendGiftBean> list) {

        mLinearLayout.removeAllViews();

        if (list == null || list.size() == 0) {
            return;
        }

        final LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int index = 0;

        for (RecommendGiftBean itemBean : list) {

            //正方形
            final int itemH = (int) (DisplayUtil.getDisplayWidthPixels((Activity) mLinearLayout.getContext())/2.8);
            // Tile size comes from the screen width: at 1080 px wide, 1080 / 2.8 = 385.7, which
            // truncates to 385. The image area is then 385 minus twice recommend_padding, for
            // example 365 with a padding of 10.
            int itemW = itemH;

            View convertView = mInflater.inflate(
                    R.layout.none_order_recommend_item, null);
            View imgRoot = convertView.findViewById(R.id.img_root);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imgRoot.getLayoutParams();
            layoutParams.height = itemH;
            layoutParams.width = itemW-getResources().getDimensionPixelSize(R.dimen.recommend_padding)*2;
            imgRoot.setLayoutParams(layoutParams);

            // The bean travels as the tile's tag, which is the only way onClick finds which gift
            // was tapped.
            convertView.setTag(itemBean);
            convertView.setOnClickListener(this);

            if (!TextUtils.isEmpty(itemBean.pic)) {
                ImgLoaderUtil.displayUrlAsThumbImage(
                        ImgLoaderUtil.getImageLoader(mLinearLayout.getContext()), (ImageView) convertView.findViewById(R.id.dblistitem_mainimg),
                        itemBean.pic,
                        (Activity) mLinearLayout.getContext(), 2);

            } else {
                ((ImageView) convertView.findViewById(R.id.dblistitem_mainimg))
                        .setImageDrawable(YYUtil.getAppMainPlaceHolderDrawable(mLinearLayout.getContext()));
            }

            ((TextView) convertView.findViewById(R.id.dblistitem_name))
                    .setText(itemBean.name);

            ((ProgressBar)convertView.findViewById(R.id.dblistitem_progressbar)).setProgress(itemBean.getProgress());


            mLinearLayout.addView(convertView, new LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The check runs after each add: index is 11 after the twelfth tile, so 11 > 10 ends
            // the loop and at most twelve tiles are shown.
            if(index++ > 10)
                return;
        }

    }

    @Override
    public void onClick(View view) {

        RecommendGiftBean itemBean = (RecommendGiftBean)view.getTag();
        // Builds the detail-page address from the app scheme with the gift's issueid as the gid
        // query value.
        String url = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid=" + itemBean.issueid;
        YYUtil.jumpUrl((Activity) view.getContext(), url);
    }
}
