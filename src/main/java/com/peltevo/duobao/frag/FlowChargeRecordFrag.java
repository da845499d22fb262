/*
 * Shows the user's flow-charge records as a pull-to-refresh list that loads page by page.
 * startRefresh fetches from offset 0 and replaces mRecords, while onLoadMore fetches from
 * mStartNum and appends to it. Both report back to the refresh helper and then call
 * notifyDataSetChanged on ChargeRecordAdapter, which reads mRecords directly for its count and
 * rows. An empty first page reveals RecommendGiftView as the empty-state prompt. Once a title view
 * is attached through setTitleRightTv, tapping it opens FlowChargeActivity.
 */
package com.peltevo.duobao.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.FlowChargeActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.FlowChargeRecordBean;
import com.peltevo.duobao.beans.FlowChargeRecordBeanWrap;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RecommendGiftView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class FlowChargeRecordFrag extends BaseFragment implements
		RefreshListener, View.OnClickListener {
	private ChargeRecordAdapter mChargeRecordAdapter;
	private TextView mTitleRightTv;
	/**
	 * One list shared by both network callbacks and the adapter: refresh replaces it with the
	 * response's list, and load-more appends to it.
	 */
	private ArrayList<FlowChargeRecordBean> mRecords;
	private RecommendGiftView mRecommendGiftView;
	/**
	 * Wraps the list (mContentView) and its refresh container (mRefreshLayout), with this fragment
	 * acting as the RefreshListener.
	 */
	RefreshListViewHelper mRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.normal_list_frag_layout,
				container, false);
		mFragRoot = root;
		mRefreshListView = new RefreshListViewHelper(root, this);
		mRefreshListView.init(true);

		mChargeRecordAdapter = new ChargeRecordAdapter(root.getContext());
		mRefreshListView.mContentView.setAdapter(mChargeRecordAdapter);
		mRecommendGiftView = (RecommendGiftView) root
				.findViewById(R.id.recommend_view);
		// The empty-state view is set up here, but its visibility is switched only by
		// startRefresh, depending on whether the first page came back empty.
		mRecommendGiftView.setEmptyTips(R.drawable.round_no_charge,
				R.string.no_flow_charge_record_tips, R.string.bet_now);
		return root;
	}

	/**
	 * onClick only reacts to the id flat_title_righttv, which is the id of FlatTitleFrag's right
	 * text view, so the view passed here must carry that id for the tap to open
	 * FlowChargeActivity.
	 */
	public void setTitleRightTv(TextView titleRightTv) {
		this.mTitleRightTv = titleRightTv;

		this.mTitleRightTv.setOnClickListener(this);
		this.mTitleRightTv.setText(R.string.chongzhi);
		this.mTitleRightTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Offset for the next page request. It is reset to 0 on refresh and set to mRecords.size()
	 * after each successful page, so after a first page of 20 rows, load-more asks from 20.
	 */
	int mStartNum;

	@Override
	public void startRefresh() {
		mStartNum = 0;
		NetAdapterC.getFlowChargeRecord(
				mRefreshListView.mContentView.getContext(), mStartNum,
				new AsyncStringHandler(FlowChargeRecordFrag.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						// These defaults are what loadMoreFinish receives when the result is not
						// successful: empty and not full.
						boolean isEmpty = true;
						boolean isFull = false;
						FlowChargeRecordBeanWrap wrap = new FlowChargeRecordBeanWrap(
								content);
						if (wrap.isResultSuccess()) {
							mRecords = wrap.charges;

							// A null list counts as empty, and mStartNum then stays at 0.
							isEmpty = mRecords == null || mRecords.isEmpty();
							isFull = NetAdapter.isPageFull(wrap.charges);
							if (mRecords != null) {
								mStartNum = mRecords.size();
							}
							if (isEmpty) {
								mRecommendGiftView.setVisibility(View.VISIBLE);
							} else {
								mRecommendGiftView.setVisibility(View.GONE);
							}
						} else {

							YYUtil.toastUser(
									mRefreshListView.mContentView.getContext(),
									wrap.tip);
						}
						// Both helper calls run on a successful and on a failed result, so the
						// helper is told that loading ended in either case.
						mRefreshListView.refreshComplete();
						mRefreshListView.loadMoreFinish(isEmpty, isFull);
						mChargeRecordAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						onRequiredNetRequestFailed(mRefreshListView.mContentView
								.getContext());
						mRefreshListView.refreshComplete();
					}
				});
	}

	@Override
	public void retryLoadFromNet(Context context) {
		// Clears the network error view and calls autoRefresh on the refresh layout, which starts
		// the first-page load over.
		removeNetErrorView();
		mRefreshListView.mRefreshLayout.autoRefresh();
	}

	@Override
	public void onLoadMore() {
		NetAdapterC.getFlowChargeRecord(
				mRefreshListView.mContentView.getContext(), mStartNum,
				new AsyncStringHandler(FlowChargeRecordFrag.this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						boolean isEmpty = true;
						boolean isFull = false;
						FlowChargeRecordBeanWrap wrap = new FlowChargeRecordBeanWrap(
								content);
						// Rows are appended only when the result succeeds and carries at least one
						// record. Otherwise wrap.tip is shown, and loadMoreFinish receives empty
						// true and full false.
						if (wrap.isResultSuccess() && wrap.charges != null
								&& !wrap.charges.isEmpty()) {
							mRecords.addAll(wrap.charges);
							isEmpty = mRecords == null || mRecords.isEmpty();
							// Fullness is judged on the new page alone, not on the combined list;
							// with 40 rows held after appending a page of 20, only those 20 are
							// checked.
							isFull = NetAdapter.isPageFull(wrap.charges);
							if (mRecords != null) {
								mStartNum = mRecords.size();
							}
						} else {

							YYUtil.toastUser(
									mRefreshListView.mContentView.getContext(),
									wrap.tip);
						}
						mRefreshListView.refreshComplete();
						mRefreshListView.loadMoreFinish(isEmpty, isFull);
						mChargeRecordAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						YYUtil.toastUser(getActivity(),
								R.string.retry_network_connect);
						// On network failure the list is left as it is, and loadMoreFinish is told
						// the page is not empty and is full, without calling refreshComplete.
						mRefreshListView.loadMoreFinish(false, true);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flat_title_righttv:
			Intent intent = new Intent(v.getContext(), FlowChargeActivity.class);
			v.getContext().startActivity(intent);
			break;
		}
	}

	class ChargeRecordAdapter extends AbsViewHolderAdapter {

		public ChargeRecordAdapter(Context context) {
			super(context, R.layout.flow_charge_record_item);
		}

		@Override
		public int getCount() {
			// Returns 0 until the first successful refresh, because mRecords stays null until
			// then.
			return mRecords != null ? mRecords.size() : 0;
		}

		@Override
		public ViewHolder generateViewHolder(View root) {
			return new ChargeRecordViewHolder(root);
		}

		@Override
		public void setViewHolder(int position, View convertView,
				ViewHolder viewHolder, boolean isNew) {
			ChargeRecordViewHolder holder = (ChargeRecordViewHolder) viewHolder;

			// position indexes mRecords directly, so this lookup matches getCount only if
			// notifyDataSetChanged follows every change to mRecords.
			FlowChargeRecordBean bean = mRecords.get(position);

			// The amount is shown as the bean's prmb value followed by the yuan string resource.
			holder.charge_amount.setText(bean.prmb
					+ holder.charge_amount.getResources().getString(R.string.yuan));

			holder.charge_date.setText(bean.getPayTime());
			holder.charge_flow_phone.setText(bean.phone);

			// flow_charge_title is a format string, filled with the record's fsize.
			holder.charge_flow_title.setText(getString(R.string.flow_charge_title, bean.fsize));
		}

		/**
		 * Holds the four text views found once in a row's layout; generateViewHolder builds one
		 * for each new row view.
		 */
		private class ChargeRecordViewHolder extends ViewHolder {

			TextView charge_date;
			TextView charge_amount;
			TextView charge_flow_title;
			TextView charge_flow_phone;

			public ChargeRecordViewHolder(View convertView) {
				charge_amount = (TextView) convertView
						.findViewById(R.id.charge_amount);
				charge_date = (TextView) convertView
						.findViewById(R.id.charge_date);
				charge_flow_phone = (TextView) convertView
						.findViewById(R.id.charge_flow_phone);
				charge_flow_title = (TextView) convertView
						.findViewById(R.id.charge_flow_title);
			}
		}
	}
}
