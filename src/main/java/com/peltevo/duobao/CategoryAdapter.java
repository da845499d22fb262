/*
 * Binds a DuobaoList's gifts to rows inflated from category_listitem through the base holder
 * adapter. CategoryActivity sets the list after each load. getCount returns 0 while the list or
 * its gifts are null, so getItem and setViewHolder only run once data exists. Each row shows the
 * image, name, ten mark, total needed count, blue left count and progress. Its add button carries
 * the row position and reports clicks to the listener given at construction.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.util.YYUtil;

public class CategoryAdapter extends AbsViewHolderAdapter {

	DuobaoList mDoubaolist;
	View.OnClickListener mListener;

	/**
	 * The listener receives every row's add-button clicks.
	 */
	public CategoryAdapter(Activity context, View.OnClickListener listener) {
		super(context, R.layout.category_listitem);
		this.mListener = listener;
	}

	/**
	 * Keeps the caller's object itself; after mutating it, the caller must call this again to
	 * redraw.
	 */
	public void setDuobaoList(DuobaoList item) {
		this.mDoubaolist = item;
		notifyDataSetChanged();
	}

	public DuobaoList getDoubaolist() {
		return mDoubaolist;
	}

	@Override
	public DuobaoBean getItem(int position) {
		return mDoubaolist.gifts.get(position);
	}

	@Override
	public int getCount() {
		// Zero rows when no list or no gifts are set.
		return mDoubaolist == null || mDoubaolist.gifts == null ? 0 : mDoubaolist.gifts.size();
	}

	@Override
	public ViewHolder generateViewHolder(View root) {
		return new CategoryViewHolder(root);
	}

	@Override
	public void setViewHolder(int pos, View contentView, com.peltevo.duobao.AbsViewHolderAdapter.ViewHolder vh,
			boolean isNew) {
		DuobaoBean duoBao = mDoubaolist.gifts.get(pos);
		CategoryViewHolder hd = (CategoryViewHolder) vh;
		ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(mContext), hd.mainImageView,
				duoBao.getIconImage(), (Activity) mContext, 8);
		hd.titleTextView.setText(duoBao.getShowName());

		// INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned.
		if (duoBao.isTenMark()) {
			hd.markImageView.setImageResource(R.drawable.ic_ten_label);
			hd.markImageView.setVisibility(View.VISIBLE);
		} else
			hd.markImageView.setVisibility(View.INVISIBLE);

		String needhead = YYUtil.formatOutputStr(mContext.getString(R.string.all_need_usercount), duoBao.tnum + "");

		hd.needCountTextView.setText(needhead);
		// Only the number is coloured, through a font tag that Html.fromHtml parses.
		String lefthead = mContext.getString(R.string.left_count) + "<font color='#037DF7'>" + duoBao.getLeftNum()
				+ "</font>";
		hd.leftCountTextView.setText(Html.fromHtml(lefthead));

		// The tag is refreshed on every bind because recycled rows show other positions; the
		// listener is attached only when the holder is new.
		hd.addToListView.setTag(pos);
		if (isNew)
			hd.addToListView.setOnClickListener(mListener);
		hd.progressBar.setProgress(duoBao.getProgress());
	}

	protected class CategoryViewHolder extends ViewHolder {
		public CategoryViewHolder(View root) {
			markImageView = (ImageView) root.findViewById(R.id.catitem_markimg);
			mainImageView = (ImageView) root.findViewById(R.id.catitem_img);
			titleTextView = (TextView) root.findViewById(R.id.catitem_title);
			needCountTextView = (TextView) root.findViewById(R.id.catitem_totalneedcount);
			leftCountTextView = (TextView) root.findViewById(R.id.catitem_leftcount);
			addToListView = root.findViewById(R.id.catitem_addlist);
			// Stored under a keyed tag so the plain tag stays free for the position and onClick
			// can animate from this image.
			addToListView.setTag(R.id.catitem_addlist, mainImageView);
			progressBar = (ProgressBar) root.findViewById(R.id.catitem_progressbar);
		}

		ImageView markImageView;
		ImageView mainImageView;
		TextView titleTextView;
		TextView needCountTextView;
		TextView leftCountTextView;
		View addToListView;
		ProgressBar progressBar;
	}

}
