/*
 * Binds SharePrizeList entries to shareprize_listitem rows through the AbsViewHolderAdapter base:
 * generateViewHolder looks up a row's views once, and setViewHolder fills them for each position.
 * The adapter holds one SharePrizeList; setSharePrizeList replaces it and addSharePrizeList
 * appends a later page into it, each then notifying the list view. getCount treats a missing list
 * or missing entries as zero rows.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.beans.SharePrizeDetailBean;
import com.peltevo.duobao.beans.SharePrizeDetailBean.SharePrizeList;

public class SharePrizeAdapter extends AbsViewHolderAdapter {

	public SharePrizeAdapter(Context context) {
		super(context, R.layout.shareprize_listitem);
	}
	
	/**
	 * Null until the first setSharePrizeList; addSharePrizeList dereferences it, so a list must be
	 * set before any page is appended.
	 */
	protected SharePrizeList mPrizeList;
	
	public void setSharePrizeList (SharePrizeList list) {
		mPrizeList = list;
		notifyDataSetChanged();
	}

	public void addSharePrizeList (SharePrizeList list) {
		// Later pages are merged into the existing object by appendList rather than replacing it.
		mPrizeList.appendList(list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mPrizeList != null && mPrizeList.list != null ? mPrizeList.list.size() : 0;
	}
	
	@Override
	public SharePrizeDetailBean getItem(int position) {
		// No bounds or null check here; callers must keep position below getCount().
		return mPrizeList.list.get(position);
	}
	
	@Override
	public ViewHolder generateViewHolder(View convertView) {
		return new SharePrizeViewHolder(convertView);
	}
	
	@Override
	public void setViewHolder(int position, View convertView,
			ViewHolder uncastHolder, boolean newView) {
		SharePrizeViewHolder holder = (SharePrizeViewHolder) uncastHolder;
		SharePrizeDetailBean bean = getItem(position);
		
		ImageLoader imgLoader = ImgLoaderUtil.getImageLoader(mContext);
		// mContext is cast to Activity here and below, so the adapter must be built with an
		// Activity; the avatar uses the display option from getCycleDisplayOption with img_blank
		// as its drawable.
		ImgLoaderUtil.displayUrlAsThumbImage(imgLoader, holder.headImageView, bean.logo, (Activity) mContext, 8, ImgLoaderUtil.getCycleDisplayOption(40, R.drawable.img_blank));

		holder.shareUserNameView.setText(bean.nick);
		holder.shareTimeView.setText(bean.ctime);
		holder.shareTitleView.setText(bean.title);
		
		holder.shareProductView.setText(bean.gname);
		holder.sharePeriodView.setText(mContext.getString(R.string.period_colon)+bean.issueid);
		
		holder.shareContentView.setText(bean.content);
		
		// All three picture slots are hidden first because rows are recycled; a row with fewer
		// pictures would otherwise keep images from the post it showed before.
		holder.shareImage1.setVisibility(View.GONE);
		holder.shareImage2.setVisibility(View.GONE);
		holder.shareImage3.setVisibility(View.GONE);
		
		// At most the first three URLs are shown; with two pictures, slots one and two become
		// visible and slot three stays gone.
		if (bean.pic != null && bean.pic.length > 0) {
			ImgLoaderUtil.displayUrlAsThumbImage(imgLoader, holder.shareImage1, bean.pic[0], (Activity) mContext, 5);
			holder.shareImage1.setVisibility(View.VISIBLE);
			if (bean.pic.length > 1) {
				ImgLoaderUtil.displayUrlAsThumbImage(imgLoader, holder.shareImage2, bean.pic[1], (Activity) mContext, 5);
				holder.shareImage2.setVisibility(View.VISIBLE);
			}
			if (bean.pic.length > 2) {
				ImgLoaderUtil.displayUrlAsThumbImage(imgLoader, holder.shareImage3, bean.pic[2], (Activity) mContext, 5);
				holder.shareImage3.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Holds the row's view references, resolved once when the row is inflated.
	 */
	public static class SharePrizeViewHolder extends ViewHolder {
		
		ImageView headImageView;
		
		ImageView shareImage1, shareImage2, shareImage3;
		
		TextView shareTimeView, shareUserNameView;
		
		TextView shareTitleView;
		
		TextView shareProductView, sharePeriodView;
		
		TextView shareContentView;
		
		public SharePrizeViewHolder(View view) {
			headImageView = (ImageView) view.findViewById(R.id.shareprize_headimgview);
			
			shareImage1 = (ImageView) view.findViewById(R.id.shareprize_shareimage1);
			shareImage2 = (ImageView) view.findViewById(R.id.shareprize_shareimage2);
			shareImage3 = (ImageView) view.findViewById(R.id.shareprize_shareimage3);
			
			shareTimeView = (TextView) view.findViewById(R.id.shareprize_time);
			
			shareUserNameView = (TextView) view.findViewById(R.id.shareprize_uname);
			shareTitleView = (TextView) view.findViewById(R.id.shareprize_title);
			shareProductView = (TextView) view.findViewById(R.id.shareprize_product_name);
			sharePeriodView = (TextView) view.findViewById(R.id.shareprize_periodid);
			
			shareContentView = (TextView) view.findViewById(R.id.shareprize_content);
		}
	}
	
}
