/*
 * Shows a paged list of goods for one category id taken from the intent, with a cart badge in the
 * title bar. startRefresh resets the offset to 0 and replaces the list; onLoadMore requests from
 * mStartNum and appends. Both advance mStartNum by the number of gifts received, so the offset
 * always equals the count of items loaded since the last refresh. The adapter holds the same
 * DuobaoList object, and click positions index into mDoubaolist.gifts. The badge count starts from
 * the local cart in onCreate and then follows BuycartEvent posts.
 */
package com.peltevo.duobao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.AnimUtil;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;

public class CategoryActivity extends AbsFlatTitleActivity implements RefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Category id sent with every page request; "0" when the intent supplied none.
	 */
	protected String mCategoryId;
	protected RefreshListViewHelper mRefreshListViewHelper;
	protected CategoryAdapter mListAdapter;
	/**
	 * Offset of the next page. After a refresh returning 20 items and one load-more returning 20,
	 * the next request sends "40".
	 */
	protected int mStartNum;
	/**
	 * Accumulated list shared with the adapter; load-more appends into it, and item and button
	 * clicks index its gifts.
	 */
	protected DuobaoList mDoubaolist;
	protected TextView mNumCountTextView;
	protected View mAddAllToListView;
	BadgeViewHelper.BuycartBadgeViewHelper buycartBadgeHelper;

	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		// The "catid" extra may be absent; onCreate replaces an empty or null id.
		mCategoryId = getIntent().getStringExtra("catid");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no category id, requests go out with "0" and the title switches to the all-goods
		// string.
		if (TextUtils.isEmpty(mCategoryId)) {
			mCategoryId = "0";
			titleFrag.titleTextView.setText(R.string.all_goods);
		}

		addMainContentView(R.layout.category_layout);
		mAddAllToListView = findViewById(R.id.cat_addalltolist);
		mAddAllToListView.setOnClickListener(this);
		mNumCountTextView = (TextView) findViewById(R.id.cat_catitemcount);
		// This activity is passed as the RefreshListener, so the helper's refresh and load-more
		// triggers come back to startRefresh and onLoadMore.
		mRefreshListViewHelper = new RefreshListViewHelper(this, this);
		mRefreshListViewHelper.init(true);
		// The activity is also the row click listener, so each row's add button reaches onClick.
		mListAdapter = new CategoryAdapter(this, this);
		mRefreshListViewHelper.mContentView.setAdapter(mListAdapter);
		mRefreshListViewHelper.mContentView.setOnItemClickListener(this);

		// Inflated against titleRightLayout only for its layout params, then added by hand with
		// wrap-content width and full height.
		View cartview = LayoutInflater.from(this).inflate(R.layout.buycartbadge, titleFrag.titleRightLayout, false);
		cartview.setOnClickListener(this);
		LinearLayout.LayoutParams lpmargin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		titleFrag.titleRightLayout.addView(cartview, lpmargin);
		buycartBadgeHelper = new BadgeViewHelper.BuycartBadgeViewHelper(cartview);

		// Shows 0 until the first response supplies totalCnt.
		mNumCountTextView.setText(YYUtil.formatOutputStr(this, R.string.count_goods_num, "0"));

		// 初始化购物车Badge
		int cartnum = LocalCartUtil.getInstance().getCartNum(this);
		// An empty cart passes null rather than "0" to the badge.
		setBuycartNum(cartnum > 0 ? cartnum + "" : null);
	}

	public void setBuycartNum(String num) {
		buycartBadgeHelper.setBadgeString(num);
	}

	@Override
	public void startRefresh() {
		// Offset reset so the first page is requested again.
		mStartNum = 0;
		NetAdapter.yykindgoods(this, mCategoryId, "" + mStartNum, new AsyncStringHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, String response) {
				// Replaces the previous list entirely rather than appending to it.
				mDoubaolist = new DuobaoList(response);
				if (mDoubaolist.gifts != null)
					mStartNum += mDoubaolist.gifts.size();

				// A null gifts list counts as an empty page; loadMoreFinish gets that flag and
				// whether NetAdapter judges the page full.
				boolean isEmpty = mDoubaolist.gifts == null ? true : mDoubaolist.gifts.isEmpty();
				boolean pageIsFull = NetAdapter.isPageFull(mDoubaolist.gifts);

				mNumCountTextView.setText(YYUtil.formatOutputStr(CategoryActivity.this, R.string.count_goods_num,
						"" + mDoubaolist.totalCnt));

				mRefreshListViewHelper.refreshComplete();
				// 更新加载状态
				mRefreshListViewHelper.loadMoreFinish(isEmpty, pageIsFull);
				// The adapter receives the same object that onLoadMore later appends to.
				mListAdapter.setDuobaoList(mDoubaolist);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mRefreshListViewHelper.refreshComplete();
				// The refresh indicator is stopped before the shared net-failure handling runs.
				onRequiredNetRequestFailed();
			}
		});
	}

	@Override
	public void retryLoadFromNet() {
		// The error view is removed before a fresh refresh from offset 0.
		removeNetErrorView();
		startRefresh();
	}

	@Override
	public void onLoadMore() {
		// Same category, starting at the current offset.
		NetAdapter.yykindgoods(this, mCategoryId, "" + mStartNum, new AsyncStringHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, String response) {
				DuobaoList list = new DuobaoList(response);
				// Relies on an earlier successful refresh having set mDoubaolist.
				mDoubaolist.appendDuobaoListBean(list);
				if (list.gifts != null)
					mStartNum += list.gifts.size();
				// Setting the list again triggers notifyDataSetChanged for the appended rows.
				mListAdapter.setDuobaoList(mDoubaolist);
				boolean isEmpty = list.gifts == null ? true : list.gifts.isEmpty();
				boolean pageIsFull = NetAdapter.isPageFull(list.gifts);
				mRefreshListViewHelper.loadMoreFinish(isEmpty, pageIsFull);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				YYUtil.toastUser(CategoryActivity.this, R.string.retry_network_connect);
				// Reports a non-empty, full page, the same flags a successful full page gives.
				mRefreshListViewHelper.loadMoreFinish(false, true);
			}
		});
	}

	/**
	 * Sends every loaded item to the cart in one request.
	 */
	protected void addAllToList() {
		DuobaoList duobao = mListAdapter.getDoubaolist();
		// The count is zero when no list or no gifts are loaded, so the user gets a toast and no
		// request is sent.
		if (mListAdapter.getCount() <= 0) {
			YYUtil.toastUser(this, R.string.no_data);
			return;
		}
		// The wait dialog is closed in both callbacks.
		WaitingTask.showWait(this, R.string.operating_please_wait);
		YYUtil.addCart(this, duobao, new AsyncStringHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, String response) {
				WaitingTask.closeDialog();
				BaseBean base = new BaseBean(response);
				// A server-side failure shows the tip carried by the response bean.
				if (base.isResultSuccess()) {
					YYUtil.toastUser(CategoryActivity.this, R.string.add_success);
				} else
					YYUtil.toastUser(CategoryActivity.this, base.getShowTip(CategoryActivity.this));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				YYUtil.toastUser(CategoryActivity.this, R.string.network_connect_failed);
				WaitingTask.closeDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int cid = v.getId();
		// Per-row add button: its plain tag is the row position set by the adapter, and its keyed
		// tag is the row's main image, used as the start of the fly animation toward the badge.
		if (cid == R.id.catitem_addlist) {
			int pos = (Integer) v.getTag();
			// Adds a single item with a null handler, so no result is reported.
			YYUtil.addCart(this, mDoubaolist.gifts.get(pos), null);
			AnimUtil.startFlyAnimation(this, (View) v.getTag(R.id.catitem_addlist), buycartBadgeHelper.layout);
		}
		switch(cid) {
		case R.id.cat_addalltolist:
			addAllToList();
			break;
		// The cart icon added to the title bar.
		case R.id.badge_layout:
			gotoBuycartPage();
			break;
		default:
			break;
		}
	}

	void gotoBuycartPage() {
		// Opens the main page on tab index 3 through the app's scheme URL.
		YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostMainpage) + "?tabidx=3");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Opens the detail page for the clicked item's period id.
		DuobaoBean bean = mDoubaolist.gifts.get(pos);
		YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid="
				+ bean.getPeriodId());
	}
	
	/**
	 * Delivered through EventBus; the same null-for-zero badge rule as onCreate applies.
	 */
	@Override
	@Subscribe
	public void onBuycartEvent(EventBusUtil.BuycartEvent event) {
		setBuycartNum(event.getBuycartNum() > 0 ? event.getBuycartNum() + "" : null);
	}

}
