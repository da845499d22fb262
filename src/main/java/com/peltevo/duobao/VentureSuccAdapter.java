/*
 * Binds a list of won-prize records to list rows for an adapter base class that supplies view
 * holders. setVentureSuccList swaps in new data and triggers a refresh, and getCount and getItem
 * read the record list. setViewHolder fills each row's image and texts and, when isSelfRecord is
 * on, a flag-dependent action or status area. Row views are looked up once in
 * VentureSuccViewHolder and reused across positions.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.beans.VentureSuccBean;
import com.peltevo.duobao.util.YYUtil;

public class VentureSuccAdapter extends AbsViewHolderAdapter {
	/**
	 * Current records; null until setVentureSuccList is called, and getCount reports zero
	 * meanwhile.
	 */
	VentureSuccBean.VentureSuccList mSuccesList;
	
	
	public boolean isSelfRecord() {
		return isSelfRecord;
	}

	/**
	 * Does not refresh the list, so rows already bound keep the old action-area visibility until
	 * they are bound again or the data is reset.
	 */
	public void setSelfRecord(boolean isSelfRecord) {
		this.isSelfRecord = isSelfRecord;
	}

	protected boolean isSelfRecord;

	public VentureSuccAdapter(Context mContext) {
		super(mContext, R.layout.venture_succ_listitem);
	}
	
	/**
	 * Replaces the reference rather than merging, so the adapter shows the last list passed in.
	 */
	public void setVentureSuccList(VentureSuccBean.VentureSuccList succList){
		mSuccesList = succList;
		notifyDataSetChanged();
	}
	
	public VentureSuccBean.VentureSuccList getVentureSuccList(){
		return mSuccesList;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Both checks are needed because a list object may arrive without its record field.
		if (mSuccesList != null && mSuccesList.record != null) {
			count = mSuccesList.getRecordSize();
		}
		YYUtil.err("=======count=======" + count);
		return count;
	}

	@Override
	public VentureSuccBean getItem(int position) {
		// Returns null when the list or records are missing. Positions past the end still throw
		// from get.
		return (mSuccesList != null && mSuccesList.record != null) ? mSuccesList.record.get(position) : null;
	}

	@Override
	public ViewHolder generateViewHolder(View view) {
		return new VentureSuccViewHolder(view);
	}

	@Override
	public void setViewHolder(int position, View convertView, ViewHolder holder,boolean isNew) {
		VentureSuccViewHolder myholder = (VentureSuccViewHolder) holder;
		// Unlike getCount, this has no null guards, so it relies on being bound only for positions
		// below getCount.
		VentureSuccBean sucBean = mSuccesList.record.get(position);
		// Each branch sets visibility explicitly because recycled holders would otherwise keep an
		// earlier row's state.
		if (sucBean.isTenMark()) {
			myholder.markImageView.setVisibility(View.VISIBLE);
		} else {
			myholder.markImageView.setVisibility(View.GONE);
		}
		// Update the image
		ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(mContext), myholder.mainImageView, sucBean.pic,(Activity) mContext, 8);
		
		myholder.titleTextView.setText(sucBean.name);
		String periodIdStr = mContext.getString(R.string.period_colon) + sucBean.getPeriodId();
		myholder.periodTextView.setText(periodIdStr);
		String allnumStr = mContext.getString(R.string.allneed_colon) + sucBean.tnum + mContext.getString(R.string.person_count);
		myholder.allneedTextView.setText(allnumStr);
		// Wraps the lucky number in a font tag so that Html.fromHtml colors only the number, not
		// the label before it.
		String luckynumstr = mContext.getString(R.string.lucky_number_colon) + "<font color='#eb3a19'>" + sucBean.coder + "</font>";
		myholder.luckynumTextView.setText(Html.fromHtml(luckynumstr));
		String takeincountStr = mContext.getString(R.string.takein_count_colon) + sucBean.curunum;
		myholder.takeinCountTextView.setText(takeincountStr);
		String oTimeStr = mContext.getString(R.string.open_time_colon) + sucBean.getLongShowOpenTime(mContext);
		myholder.oTimeTextView.setText(oTimeStr);
		
		if(isSelfRecord()){
			myholder.selfViewLayout.setVisibility(View.VISIBLE);
			// flag selects either a tappable action text or a colored status text, never both.
			// Flags 1, 2 and any unlisted value ask to confirm the address, 3 shows
			// waiting-for-shipment in yellow, 4 and 5 ask to confirm receipt, and 6 shows received
			// in green.
			switch (sucBean.flag) {
				default://1-未获得奖品 2-未确认地址
					myholder.actionTextView.setVisibility(View.VISIBLE);
					myholder.stateTextView.setVisibility(View.GONE);
					myholder.actionTextView.setText(R.string.confirm_address);
					break;
				case 3:
					//3-未发货
					myholder.actionTextView.setVisibility(View.GONE);
					myholder.stateTextView.setTextColor(mContext.getResources().getColor(R.color.yyyellow_bg));
					myholder.stateTextView.setVisibility(View.VISIBLE);
					myholder.stateTextView.setText(R.string.wait_send_goods);
					break;
				case 4:
				case 5:
					//4- 未确认收货
					myholder.actionTextView.setVisibility(View.VISIBLE);
					myholder.stateTextView.setVisibility(View.GONE);
					myholder.actionTextView.setText(R.string.confirm_receive);
					break;
				case 6:
					//6-已签收
					myholder.actionTextView.setVisibility(View.GONE);
					myholder.stateTextView.setVisibility(View.VISIBLE);
					myholder.stateTextView.setTextColor(mContext.getResources().getColor(R.color.yygreen_bg));
					myholder.stateTextView.setText(R.string.have_receive);
					break;
			}
		}else{
			// With isSelfRecord off, the whole action area is hidden.
			myholder.selfViewLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fields are filled once by the constructor. Each id must exist in the row view, or that field
	 * stays null and binding fails.
	 */
	public static class VentureSuccViewHolder extends ViewHolder {
		public VentureSuccViewHolder(View itemView) {
			mainImageView = (ImageView) itemView.findViewById(R.id.vensuccitem_mainimg);
			markImageView = (ImageView) itemView.findViewById(R.id.vensuccitem_imgmark);
			titleTextView = (TextView) itemView.findViewById(R.id.vensuccitem_titleview);
			periodTextView = (TextView) itemView.findViewById(R.id.vensuccitem_periodidview);
			allneedTextView = (TextView) itemView.findViewById(R.id.vensuccitem_allneedview);
			luckynumTextView = (TextView) itemView.findViewById(R.id.vensuccitem_luckynumview);
			takeinCountTextView = (TextView) itemView.findViewById(R.id.vensuccitem_takeincountview);
			oTimeTextView = (TextView) itemView.findViewById(R.id.vensuccitem_otimeview);
			actionTextView = (TextView) itemView.findViewById(R.id.vensuccitem_actionview);
			stateTextView = (TextView) itemView.findViewById(R.id.vensuccitem_stateview);
			selfViewLayout = itemView.findViewById(R.id.vensuccitem_actionlayout);
		}

		ImageView mainImageView;
		ImageView markImageView;
		TextView titleTextView;
		TextView periodTextView;
		TextView allneedTextView;
		TextView luckynumTextView;
		TextView takeinCountTextView;
		TextView oTimeTextView;
		TextView actionTextView;
		TextView stateTextView;
		View selfViewLayout;
	}

}
