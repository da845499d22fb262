/*
 * Lists the user's own winning records that can be shared, with pull-to-refresh, paging, and a
 * button on each row that opens SharePrizeTipActivity for that record. Rows live in mGifts, which
 * the inner adapter reads directly. startRefresh replaces mGifts, onLoadMore appends to it, and
 * mStartNum keeps the offset of the next page. When the tip screen returns RESULT_OK for
 * REQUEST_SHARE_PRIZE, the list refreshes again through the refresh layout. A header view sits
 * above the rows.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.beans.CanShareListBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.frag.FlatTitleFrag;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class SharePrizePubListActivity extends AbsFlatTitleActivity implements RefreshListener, OnClickListener  {

	/**
	 * Request code passed to startActivityForResult in onClick and matched in onActivityResult.
	 */
	public static final int REQUEST_SHARE_PRIZE = 99;
	
	/**
	 * Null until a successful refresh assigns it; the adapter's getCount treats null as zero rows.
	 */
	public ArrayList<DuobaoBean> mGifts;
	
	RefreshListViewHelper mRefreshListViewHelper;
	
	SharePrizePubListAdapter mSharePrizePubListAdapter;
	
	/**
	 * Offset of the next page: reset to 0 by startRefresh, set to the first page's size, then
	 * increased by each loaded page; pages of 10 and 10 give 20.
	 */
	int mStartNum;
	
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleFrag = (FlatTitleFrag) getFragmentManager().findFragmentById(R.id.flat_title_frag);
		titleFrag.titleTextView.setText(R.string.my_share_order_title);
		
		this.addMainContentView(R.layout.refresh_listview);
		
		mRefreshListViewHelper = new RefreshListViewHelper(this, this);
		mRefreshListViewHelper.mContentView.setBackgroundColor(Color.WHITE);
		mRefreshListViewHelper.init(true);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View headerView = inflater.inflate(R.layout.shareprize_pub_list_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		mRefreshListViewHelper.mContentView.addHeaderView(headerView);
		
		mSharePrizePubListAdapter = new SharePrizePubListAdapter(this);
		mRefreshListViewHelper.mContentView.setAdapter(mSharePrizePubListAdapter);
	}
	
	@Override
	public void startRefresh() {
		mStartNum = 0;
		// Used for the toast on server error; taken from the list view before the request starts.
		final Context context = mRefreshListViewHelper.mContentView.getContext();

		NetAdapterC.myShareOrderList(context, mStartNum, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				boolean isEmpty = true;
				boolean pageIsFull = false;
				YYUtil.err("userBetRecord content:" + responseBody);
				CanShareListBean bean = new CanShareListBean(responseBody);
				if (bean.isResultSuccess()) {
					isEmpty = bean.data == null || bean.data.isEmpty();
					pageIsFull = NetAdapter.isPageFull(bean.data);
					if (bean.data != null) {
						mStartNum = bean.data.size();
					}
					// Replaced even when data is null, which leaves the list showing zero rows.
					mGifts = bean.data;
				} else {
					YYUtil.toastUser(context, bean.getShowTip(context));
				}
				YYUtil.err("mGifts:" + mGifts);
				
				// Refresh state and load-more state are settled before the adapter is told to
				// redraw.
				mRefreshListViewHelper.refreshComplete();
				mRefreshListViewHelper.loadMoreFinish(isEmpty, pageIsFull);
				mSharePrizePubListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				// Failure shows the activity's network error view; retryLoadFromNet removes it and
				// refreshes again.
				SharePrizePubListActivity.this.onRequiredNetRequestFailed();
				mRefreshListViewHelper.refreshComplete();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Continues from the offset left by the previous refresh or page.
		NetAdapterC.myShareOrderList(this, mStartNum, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				boolean isEmpty = true;
				boolean pageIsFull = false;
				YYUtil.err("userBetRecord content:" + responseBody);
				CanShareListBean bean = new CanShareListBean(responseBody);
				if (bean.isResultSuccess()) {
					isEmpty = bean.data == null || bean.data.isEmpty();
					pageIsFull = NetAdapter.isPageFull(bean.data);
					if (bean.data != null) {
						mStartNum += bean.data.size();
						// Appends to the list from the last refresh, so mGifts must already be
						// non-null here.
						mGifts.addAll(bean.data);
					}
				} else {
					YYUtil.toastUser(SharePrizePubListActivity.this, bean.getShowTip(SharePrizePubListActivity.this));
				}
				mRefreshListViewHelper.refreshComplete();
				mRefreshListViewHelper.loadMoreFinish(isEmpty, pageIsFull);
				mSharePrizePubListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				YYUtil.toastUser(SharePrizePubListActivity.this, R.string.retry_network_connect);
				// A failed page is reported as not empty and full, and mStartNum is left
				// unchanged.
				mRefreshListViewHelper.loadMoreFinish(false, true);
			}
		});
	}
	
	@Override
	public void onClick(View btn) {
		switch (btn.getId()) {
		case R.id.btn:
			Intent intent = new Intent(SharePrizePubListActivity.this, SharePrizeTipActivity.class);
			// The tag is the DuobaoBean set on this row's button in setViewHolder, so the tapped
			// row's record travels to the tip screen as the "data" extra.
			DuobaoBean data = (DuobaoBean) btn.getTag();
			intent.putExtra("data", data);
			startActivityForResult(intent, REQUEST_SHARE_PRIZE);
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YYUtil.err(requestCode + "           " + resultCode);
		if (requestCode == REQUEST_SHARE_PRIZE && resultCode == RESULT_OK) {
			// Only a RESULT_OK reply to this request code triggers the reload; cancelled shares
			// leave the list as it is.
			mRefreshListViewHelper.mRefreshLayout.autoRefresh();
		}
	}
	
	@Override
	public void retryLoadFromNet() {
		removeNetErrorView();
		mRefreshListViewHelper.mRefreshLayout.autoRefresh();
	}
	
	/**
	 * Inner, non-static adapter that reads the outer mGifts directly, so it holds no row data of
	 * its own.
	 */
	private class SharePrizePubListAdapter extends AbsViewHolderAdapter {

		public SharePrizePubListAdapter(Context context) {
			super(context, R.layout.shareprize_pub_list_item);
		}

		@Override
		public int getCount() {
			return SharePrizePubListActivity.this.mGifts == null ? 0 : SharePrizePubListActivity.this.mGifts.size();
		}
		
		@Override
		public ViewHolder generateViewHolder(View convertView) {
			return new SharePrizePubListViewHolder(convertView);
		}

		@Override
		public void setViewHolder(int position, View convertView, ViewHolder uncastHolder,
				boolean newView) {
			SharePrizePubListViewHolder holder = (SharePrizePubListViewHolder) uncastHolder;
			DuobaoBean bean = SharePrizePubListActivity.this.mGifts.get(position);
			// A null picture URL gets the app placeholder, so a recycled row never keeps the
			// previous record's image.
			if (bean.pic != null) {
				ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(SharePrizePubListActivity.this)
						,holder.image, bean.pic, SharePrizePubListActivity.this, 5);
			} else {
				holder.image.setImageDrawable(YYUtil.getAppMainPlaceHolderDrawable(SharePrizePubListActivity.this));
			}
			// issueid is turned into a string with +"" before it fills the format string along
			// with the name.
			holder.title.setText(getString(R.string.issueid_name_format, bean.issueid+"", bean.name));
			holder.btn.setTag(bean);
		}
		
		class SharePrizePubListViewHolder extends ViewHolder {
			public ImageView image;
			public TextView title;
			public TextView btn;
			public SharePrizePubListViewHolder(View v) {
				image = (ImageView) v.findViewById(R.id.image);
				title = (TextView) v.findViewById(R.id.title);
				btn = (TextView) v.findViewById(R.id.btn);
				// Every row button shares the activity as click listener; onClick tells rows apart
				// only through the button's tag.
				btn.setOnClickListener(SharePrizePubListActivity.this);
			}
		}
	}
	
}
