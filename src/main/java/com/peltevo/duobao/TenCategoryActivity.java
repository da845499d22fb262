/*
 * A CategoryActivity variant that lists goods fetched with NetAdapter.yykindten, with a row of
 * five sort buttons. A sort tap maps the button's tag index to an order type and triggers a list
 * refresh. startRefresh reloads from offset 0, and onLoadMore continues from mStartNum, the number
 * of items received so far. Sort taps during a running refresh only show a toast, so the order
 * type never changes under an active request.
 */
package com.peltevo.duobao;

import android.os.Bundle;
import android.view.View;

import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TenCategoryActivity extends CategoryActivity {

	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set after super.onCreate and written straight into the title view, which is
		// already built.
		mTitle = getString(R.string.ten_only);
		titleFrag.titleTextView.setText(mTitle);
		initSortViews();
	}

	View mSortLayout;
	View mSortView1, mSortView2, mSortView3, mSortView4, mSortView5;
	List<View> mSortViews = new ArrayList<View>();

	private void initSortViews() {
		mSortLayout = findViewById(R.id.homeheader_sort_layout);
		mSortView1 = findViewById(R.id.homeheader_ordertype1);
		mSortView1.setOnClickListener(this);
		// Tags 0 to 4 index both mSortViews and mSortTypes, so the order of the add calls below
		// must match them.
		mSortView1.setTag(0);
		mSortView2 = findViewById(R.id.homeheader_ordertype2);
		mSortView2.setOnClickListener(this);
		mSortView2.setTag(1);
		mSortView3 = findViewById(R.id.homeheader_ordertype3);
		mSortView3.setOnClickListener(this);
		mSortView3.setTag(2);
		mSortView4 = findViewById(R.id.homeheader_ordertype4);
		mSortView4.setOnClickListener(this);
		mSortView4.setTag(3);
		mSortView5 = findViewById(R.id.homeheader_ordertype5);
		mSortView5.setOnClickListener(this);
		mSortView5.setTag(4);
		mSortViews.add(mSortView1);
		mSortViews.add(mSortView2);
		mSortViews.add(mSortView3);
		mSortViews.add(mSortView4);
		mSortViews.add(mSortView5);
		mSortView1.setSelected(true);
	}

	/**
	 * Starts at 1, matching mSortView1, which is pre-selected.
	 */
	int mOrderType = 1;
	/**
	 * Maps a tag index to an order type. For example, index 2 gives type 3.
	 */
	int[] mSortTypes = new int[] { 1, 2, 3, 4, 5 };

	@Override
	public void addMainContentView(int resid) {
		// resid is ignored and ten_category_layout is always used, so the sort views looked up in
		// initSortViews exist.
		super.addMainContentView(R.layout.ten_category_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeheader_ordertype1:
		case R.id.homeheader_ordertype2:
		case R.id.homeheader_ordertype3:
		case R.id.homeheader_ordertype4:
		case R.id.homeheader_ordertype5:
			if (mRefreshListViewHelper.mRefreshLayout.isRefreshing()) {
				YYUtil.toastUser(this, R.string.operating_please_wait);
			} else {

				setSortOrderIndexSelect((Integer) v.getTag());
			}
			break;
		default:
			super.onClick(v);
		}
	}

	void setSortOrderIndexSelect(int index) {
		for (int i = 0; i < mSortViews.size(); i++) {
			mSortViews.get(i).setSelected(false);
		}
		// Tapping ordertype3 (tag 2) selects only that view and sets mOrderType to 3, then
		// refreshes with that order.
		View view = mSortViews.get(index);
		view.setSelected(true);
		mOrderType = mSortTypes[index];
		mRefreshListViewHelper.mRefreshLayout.autoRefresh();
	}

	@Override
	public void startRefresh() {
		// The offset is reset so the first page is requested. If it returns 20 items, the next
		// load starts at "20".
		mStartNum = 0;
		NetAdapter.yykindten(TenCategoryActivity.this, mOrderType, mStartNum
				+ "", new AsyncStringHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				mDoubaolist = new DuobaoList(content);
				if (mDoubaolist.gifts != null) {
					mStartNum += mDoubaolist.gifts.size();
				}
				// An empty or missing page marks the end of the list. isPageFull decides whether
				// more can follow, and both values go to loadMoreFinish.
				boolean endPage = mDoubaolist.gifts == null
						|| mDoubaolist.gifts.isEmpty();
				boolean isFull = NetAdapter.isPageFull(mDoubaolist.gifts);
				mNumCountTextView.setText(YYUtil
						.formatOutputStr(TenCategoryActivity.this,
								R.string.count_goods_num,
								mDoubaolist.totalCnt + ""));
				mRefreshListViewHelper.refreshComplete();
				mRefreshListViewHelper.loadMoreFinish(endPage, isFull);
				// The adapter's list is replaced wholesale, so an earlier sort's items are
				// dropped.
				mListAdapter.setDuobaoList(mDoubaolist);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				YYUtil.toastUser(TenCategoryActivity.this,
						R.string.retry_network_connect);
				mRefreshListViewHelper.refreshComplete();
			}
		});
	}

	@Override
	public void onLoadMore() {
		NetAdapter.yykindten(TenCategoryActivity.this, mOrderType, mStartNum
				+ "", new AsyncStringHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				DuobaoList duobaoList2 = new DuobaoList(content);
				// New items are appended to the list built by startRefresh, which must have
				// succeeded first.
				mDoubaolist.appendDuobaoListBean(duobaoList2);
				if (duobaoList2.gifts != null) {
					mStartNum += duobaoList2.gifts.size();
				}
				mListAdapter.setDuobaoList(mDoubaolist);
				boolean endPage = duobaoList2.gifts == null
						|| duobaoList2.gifts.isEmpty();
				boolean isFull = NetAdapter.isPageFull(duobaoList2.gifts);
				mRefreshListViewHelper.loadMoreFinish(endPage, isFull);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				YYUtil.toastUser(TenCategoryActivity.this,
						R.string.retry_network_connect);
				// A failure reports neither the end of the list nor a partial page.
				mRefreshListViewHelper.loadMoreFinish(false, true);
			}
		});
	}

}
