/*
 * Shows the user's charge records in a pull-to-refresh list that pages through the server's
 * records. startRefresh fetches from offset 0 and replaces mRecords, while onLoadMore fetches from
 * mStartNum and appends. A successful page sets mStartNum to the list size, each response is
 * reported to the refresh helper, and ChargeRecordAdapter then redraws. The adapter reads mRecords
 * directly, so that list is the only data shared between the network callbacks and the rows. An
 * empty first page reveals a recommendation view in place of the list, and btn_ok opens the charge
 * screen.
 */
package com.peltevo.duobao.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.ChargeActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.ChargeRecordBean;
import com.peltevo.duobao.beans.ChargeRecordBeanWrap;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RecommendGiftView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class ChargeRecordFrag extends BaseFragment implements RefreshListener, View.OnClickListener {
    /**
     * Owns the refresh layout and the list. Its mContentView both holds the adapter and supplies
     * the Context for requests and toasts.
     */
    RefreshListViewHelper mRefreshListView;
    private ChargeRecordAdapter mChargeRecordAdapter;
    /**
     * Replaced as a whole by a successful refresh and grown by load-more. It is null until the
     * first successful refresh, which the adapter treats as zero rows.
     */
    private ArrayList<ChargeRecordBean> mRecords;
    /**
     * Offset sent with each load-more. A refresh asks for offset 0 without changing it, and it is
     * set to mRecords.size() after every successful page.
     */
    int mStartNum;
    /**
     * Made visible only when a successful refresh returns no records, and hidden again by the next
     * non-empty refresh.
     */
    private RecommendGiftView mRecommendGiftView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.charge_record_layout, container, false);
        mFragRoot = view;
        mRefreshListView = new RefreshListViewHelper(view, this);
        mRefreshListView.init(true);
        mChargeRecordAdapter = new ChargeRecordAdapter(view.getContext());
        mRefreshListView.mContentView.setAdapter(mChargeRecordAdapter);

        mRecommendGiftView = (RecommendGiftView) view.findViewById(R.id.recommend_view);
        mRecommendGiftView.setEmptyTips(R.drawable.round_no_charge, R.string.no_charge_record_tips,
                R.string.bet_now);

        // btn_ok is relabelled as the charge action. Its clicks land in onClick, which starts
        // ChargeActivity.
        Button bbtn = (Button) view.findViewById(R.id.btn_ok);
        bbtn.setOnClickListener(this);
        bbtn.setText(R.string.charge);
        return view;
    }

    public void setTitleRightTv(TextView titleRightTv) {
    }

    @Override
    public void startRefresh() {
        // Always requests offset 0, so a refresh discards any pages loaded before it.
        NetAdapterC.getChargeRecord(mRefreshListView.mContentView.getContext(), 0,
                new AsyncStringHandler(ChargeRecordFrag.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        boolean showMoreHints = false;
                        boolean errorState = false;
                        ChargeRecordBeanWrap cbw = new ChargeRecordBeanWrap(content);

                        if (cbw.isResultSuccess()) {
                            mRecords = cbw.charges;
                            // An empty but successful first page counts as an error state for the
                            // load-more footer. isPageFull on the new page decides whether more
                            // can be loaded.
                            errorState = (mRecords == null || mRecords.isEmpty());
                            showMoreHints = NetAdapter.isPageFull(cbw.charges);

                            // update next start num and list
                            if (mRecords != null) {
                                // E.g. a first page of 20 records sets mStartNum to 20, so the
                                // next load-more asks from record 20.
                                mStartNum = mRecords.size();
                            }

                            if (errorState) {
                                mRecommendGiftView.setVisibility(View.VISIBLE);
                            } else {
                                mRecommendGiftView.setVisibility(View.GONE);
                            }

                        } else {
                            // On a failed result the server's tip is shown and the previous
                            // records stay on screen.
                            YYUtil.toastUser(mRefreshListView.mContentView.getContext(), cbw.tip);
                            errorState = true;
                        }

                        // Both the pull-down indicator and the load-more footer are reset on every
                        // successful response, then the list redraws from mRecords.
                        mRefreshListView.refreshComplete();
                        mRefreshListView.loadMoreFinish(errorState, showMoreHints);
                        mChargeRecordAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        // The failure is passed to onRequiredNetRequestFailed and only the refresh
                        // indicator is stopped. retryLoadFromNet later removes the net error view
                        // and asks the refresh layout to refresh again.
                        onRequiredNetRequestFailed(mRefreshListView.mContentView.getContext());
                        mRefreshListView.refreshComplete();
                    }
                });
    }

    @Override
    public void retryLoadFromNet(Context context) {
        removeNetErrorView();
        mRefreshListView.mRefreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore() {
        // Continues from mStartNum, the number of records already held.
        NetAdapterC.getChargeRecord(mRefreshListView.mContentView.getContext(), mStartNum,
                new AsyncStringHandler(ChargeRecordFrag.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        boolean showMoreHints = false;
                        boolean errorState = false;
                        ChargeRecordBeanWrap cbw = new ChargeRecordBeanWrap(content);

                        // A successful response with no records is treated like a failure: the tip
                        // is toasted and the footer is put in its error state.
                        if (cbw.isResultSuccess() && cbw.charges != null && !cbw.charges.isEmpty()) {
                            mRecords.addAll(cbw.charges);
                            errorState = (mRecords == null || mRecords.isEmpty());
                            showMoreHints = NetAdapter.isPageFull(cbw.charges);
                            if (mRecords != null) {
                                // E.g. 20 records held plus a page of 15 gives 35 as the next
                                // offset.
                                mStartNum = mRecords.size();
                            }
                        } else {
                            YYUtil.toastUser(mRefreshListView.mContentView.getContext(), cbw.tip);
                            errorState = true;
                        }

                        mRefreshListView.refreshComplete();
                        mRefreshListView.loadMoreFinish(errorState, showMoreHints);
                        mChargeRecordAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
                        // mStartNum is left as it was, so a retried load-more asks for the same
                        // offset.
                        mRefreshListView.loadMoreFinish(false, true);
                    }
                });
    }

    class ChargeRecordAdapter extends AbsViewHolderAdapter {
        @Override
        public int getCount() {
            // Zero rows while mRecords is still null.
            return mRecords != null ? mRecords.size() : 0;
        }

        public ChargeRecordAdapter(Context context) {
            super(context, R.layout.charge_record_item);
        }

        @Override
        public ViewHolder generateViewHolder(View convertView) {
            return new ChargeRecordViewHolder(convertView);
        }

        @Override
        public void setViewHolder(int position, View convertView, ViewHolder holder,
                boolean isNew) {
            ChargeRecordViewHolder realHolder = (ChargeRecordViewHolder) holder;
            // position indexes mRecords directly, so it must stay in step with getCount.
            ChargeRecordBean crb = mRecords.get(position);

            // The amount prmb goes through YYUtil.fenToYuan and is then placed into the
            // charge_record_amount_format string.
            realHolder.charge_amount.setText(realHolder.charge_amount.getResources().getString(
                    R.string.charge_record_amount_format, "" + YYUtil.fenToYuan(crb.prmb)));

            // ptype 1 shows the ali_pay label, 2 shows the wx_pay label, and any other value shows
            // the unknow_ptype label.
            int resId = R.string.unknow_ptype;
            if (crb.ptype == 1) {
                resId = R.string.ali_pay;
            } else if (crb.ptype == 2) {
                resId = R.string.wx_pay;
            }

            realHolder.charge_type.setText(resId);
            realHolder.charge_date.setText(crb.ctime);
        }

        /**
         * Looks up the three row TextViews once per inflated row, so setViewHolder only has to set
         * text.
         */
        private class ChargeRecordViewHolder extends ViewHolder {
            TextView charge_amount;
            TextView charge_type;
            TextView charge_date;

            public ChargeRecordViewHolder(View view) {
                charge_amount = (TextView) view.findViewById(R.id.charge_amount);
                charge_type = (TextView) view.findViewById(R.id.charge_type);
                charge_date = (TextView) view.findViewById(R.id.charge_date);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is handled; other ids do nothing.
        switch (v.getId()) {
        case R.id.btn_ok:
            Intent intent = new Intent(v.getContext(), ChargeActivity.class);
            v.getContext().startActivity(intent);
            break;
        default:
            break;
        }

    }
}
