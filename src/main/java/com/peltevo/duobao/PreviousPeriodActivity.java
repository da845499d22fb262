/*
 * Shows a paged, pull-to-refresh list of earlier periods for the one item whose id arrives as the
 * "gid" extra. Each row shows either a drawn result with winner details or a still-drawing state.
 * startRefresh requests from offset 0 and replaces mDuobaolist. onLoadMore requests from
 * mStartNum, appends the page and advances mStartNum by the number of rows received. The inner
 * adapter reads mDuobaolist straight from the activity, and each clickable row view carries its
 * list position as a tag, so onClick can find the same bean and open the winner's user page or the
 * period's detail page.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class PreviousPeriodActivity extends AbsFlatTitleActivity implements RefreshListener,
        View.OnClickListener {

    /**
     * Item id read from the "gid" extra; both requests send it, and onCreate closes the screen
     * when it is empty.
     */
    public String mPeriodid;
    RefreshListViewHelper mRefreshListHelper;
    PreviousPeriodAdapter mListAdapter;
    /**
     * Offset for the next load-more request. A refresh sets it to the first page's size and each
     * appended page adds its own size, e.g. a refresh of 10 rows then a page of 10 gives 20.
     */
    int mStartNum;
    /**
     * Backing data for the adapter, shared by the network callbacks and onClick; it stays null
     * until the first successful response, and until then getCount reports 0.
     */
    DuobaoList mDuobaolist;

    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        mPeriodid = getIntent().getStringExtra("gid");
        // Default title applies only when the superclass left mTitle empty.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.prev_periods);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an item id there is nothing to request, so the screen finishes instead of
        // building the list.
        if (TextUtils.isEmpty(mPeriodid)) {
            YYUtil.toastUser(this, R.string.params_error);
            finish();
        } else {
            titleFrag.titleTextView.setText(R.string.prev_periods);
            addMainContentView(R.layout.refresh_listview);
            mRefreshListHelper = new RefreshListViewHelper(this, this);
            mRefreshListHelper.init(true);
            mListAdapter = new PreviousPeriodAdapter(this);
            // The adapter is attached before any data exists, which is why getCount has to handle
            // a null list.
            mRefreshListHelper.mContentView.setAdapter(mListAdapter);
            mRefreshListHelper.mContentView.setDividerHeight(0);
        }
    }

    @Override
    public void startRefresh() {
        NetAdapter.previousperiodlist(this, mPeriodid, 0, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                DuobaoList currDuobaoList = new DuobaoList(content);
                // The dialog and refresh indicator are cleared before the result is checked, so
                // they end on both a success and a server-reported error.
                WaitingTask.closeDialog();
                mRefreshListHelper.refreshComplete();
                if (currDuobaoList.isResultSuccess()) {
                    // A refresh replaces the list rather than appending to it, so rows from
                    // earlier pages are dropped and the offset restarts at this page's size.
                    mDuobaolist = currDuobaoList;
                    mListAdapter.notifyDataSetChanged();
                    mStartNum = currDuobaoList.getGiftListSize();
                    // An empty first page means the item has no earlier periods, so the helper is
                    // told there is no more and the user gets a tip.
                    boolean noMore = mStartNum > 0 ? false : true;
                    // Whether the returned page counts as full, as judged by
                    // NetAdapter.isPageFull; the helper receives it together with noMore.
                    boolean loadfull = NetAdapter.isPageFull(currDuobaoList.gifts);
                    mRefreshListHelper.loadMoreFinish(noMore, loadfull);
                    if (noMore) {
                        YYUtil.toastUser(PreviousPeriodActivity.this, R.string.have_not_open_ever_tip);
                    }
                } else {
                    YYUtil.toastUser(PreviousPeriodActivity.this, currDuobaoList
                            .getShowTip(PreviousPeriodActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                WaitingTask.closeDialog();
                mRefreshListHelper.refreshComplete();
                // A failed refresh is handed to onRequiredNetRequestFailed; retryLoadFromNet below
                // removes the error view and asks the helper to refresh again.
                onRequiredNetRequestFailed();
            }
        });
    }

    @Override
    public void retryLoadFromNet() {
        removeNetErrorView();
        mRefreshListHelper.autoRefresh();
    }

    @Override
    public void onLoadMore() {
        NetAdapter.previousperiodlist(this, mPeriodid, mStartNum, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // These defaults mean a server-reported error still ends the load-more state, with
                // no further pages offered.
                boolean noMore = true;
                boolean loadfull = false;
                DuobaoList currDuobaoList = new DuobaoList(content);
                WaitingTask.closeDialog();
                mRefreshListHelper.refreshComplete();
                if (currDuobaoList.isResultSuccess()) {
                    // If a load-more succeeds before any refresh has stored data, this page
                    // becomes the whole list.
                    if (mDuobaolist != null) {
                        mDuobaolist.appendDuobaoListBean(currDuobaoList);
                    } else {
                        mDuobaolist = currDuobaoList;
                    }
                    mListAdapter.notifyDataSetChanged();
                    // The offset moves on by exactly what arrived, e.g. 20 plus a page of 7 gives
                    // 27, and an empty page leaves it unchanged.
                    mStartNum += currDuobaoList.getGiftListSize();
                    noMore = currDuobaoList.getGiftListSize() > 0 ? false : true;
                    loadfull = NetAdapter.isPageFull(currDuobaoList.gifts);
                } else {
                    YYUtil.toastUser(PreviousPeriodActivity.this, currDuobaoList
                            .getShowTip(PreviousPeriodActivity.this));
                }
                mRefreshListHelper.loadMoreFinish(noMore, loadfull);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                YYUtil.toastUser(PreviousPeriodActivity.this, R.string.network_connect_failed);
                WaitingTask.closeDialog();
                mRefreshListHelper.refreshComplete();
            }
        });
    }

    public class PreviousPeriodAdapter extends AbsViewHolderAdapter {

        public PreviousPeriodAdapter(Context context) {
            super(context, R.layout.previousperiod_listitem);
        }

        @Override
        public int getCount() {
            // Null-safe count, so the list shows nothing before the first response or when the
            // response has no gifts.
            return mDuobaolist != null && mDuobaolist.gifts != null ? mDuobaolist.gifts.size() : 0;
        }

        @Override
        public AbsViewHolderAdapter.ViewHolder generateViewHolder(View convertView) {
            return new PreviousPeriodViewHolder(convertView);
        }

        @Override
        public DuobaoBean getItem(int position) {
            // Relies on getCount: positions are only requested once mDuobaolist and its gifts
            // exist.
            return mDuobaolist.gifts.get(position);
        }

        @Override
        public void setViewHolder(int position, View convertView, AbsViewHolderAdapter.ViewHolder data,
                boolean isNew) {
            PreviousPeriodViewHolder viewHolder = (PreviousPeriodViewHolder) data;
            DuobaoBean bean = getItem(position);
            // Each bind rewrites the position tags and listener on the four clickable views,
            // because recycled rows would otherwise point at an old position.
            viewHolder.haveopenPeriodLayout.setTag(Integer.valueOf(position));
            viewHolder.openingLayout.setTag(Integer.valueOf(position));
            viewHolder.haveopenInfoLayout.setTag(Integer.valueOf(position));
            viewHolder.headimageView.setTag(Integer.valueOf(position));
            viewHolder.haveopenPeriodLayout.setOnClickListener(PreviousPeriodActivity.this);
            viewHolder.openingLayout.setOnClickListener(PreviousPeriodActivity.this);
            viewHolder.haveopenInfoLayout.setOnClickListener(PreviousPeriodActivity.this);
            viewHolder.headimageView.setOnClickListener(PreviousPeriodActivity.this);
            // Drawn periods show haveopenLayout with the period, time, winner, lucky number and
            // participant count. Other periods show only openingLayout with the period.
            if (bean.isOpenedStatus()) {
                // 已开奖
                viewHolder.haveopenLayout.setVisibility(View.VISIBLE);
                viewHolder.openingLayout.setVisibility(View.GONE);
                String periodstr = getString(R.string.period_colon) + bean.getPeriodId();
                // These strings go through Html.fromHtml so that the inline font tags render as
                // coloured spans.
                viewHolder.haveopenPeriodView.setText(Html.fromHtml(periodstr));
                String openTimestr = "(" + getString(R.string.open_time_colon)
                        + bean.getLongShowOpenTime(PreviousPeriodActivity.this) + ")";
                viewHolder.haveopenOpentimeView.setText(Html.fromHtml(openTimestr));
                String winnerstr = getString(R.string.winner_colon) + "<font color='#007BF3'>"
                        + bean.getOwnerNickName(PreviousPeriodActivity.this) + "</font>";
                viewHolder.haveopenWinnerNameView.setText(Html.fromHtml(winnerstr));
                // The IP line appears in parentheses only when there is a winner with a non-empty
                // IP. Visibility is set in both branches because the row may be recycled.
                if (bean.win != null
                        && !TextUtils.isEmpty(bean.win
                                .getUserip(viewHolder.haveopenWinnerIPView.getContext()))) {
                    String winneripstr = "("
                            + bean.win.getUserip(viewHolder.haveopenWinnerIPView.getContext()) + ")";
                    viewHolder.haveopenWinnerIPView.setText(winneripstr);
                    viewHolder.haveopenWinnerIPView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.haveopenWinnerIPView.setVisibility(View.GONE);
                }
                // With no winner, the uid part is empty but the label and the unchanging-id mark
                // still show.
                String winneridstr = getString(R.string.userid_colon)
                        + (bean.win != null ? bean.win.uid : "") + "("
                        + getString(R.string.only_unchange_mark) + ")";
                viewHolder.haveopenWinnerIDView.setText(winneridstr);
                String luckynumstr = getString(R.string.lucky_number_colon) + "<font color='#eb3a19'>"
                        + bean.coder + "</font>";
                viewHolder.haveopenLuckyNumView.setText(Html.fromHtml(luckynumstr));
                String takeinstr = getString(R.string.takein_curperiod_colon)
                        + "<font color='#eb3a19'>" + bean.wnum + "</font>"
                        + getString(R.string.person_count);
                viewHolder.haveopenTakeinView.setText(Html.fromHtml(takeinstr));
                ImageLoader imageLoader = ImgLoaderUtil.getImageLoader(PreviousPeriodActivity.this);
                DisplayImageOptions options = ImgLoaderUtil.getCycleDisplayOption(
                        6, R.drawable.img_blank);
                // When there is no winner, null is passed as the image URL.
                ImgLoaderUtil.displayUrlAsThumbImage(imageLoader, viewHolder.headimageView,
                        bean.win != null ? bean.win.logo : null,
                        PreviousPeriodActivity.this, 6, options);
            } else {
                // 正在开奖
                viewHolder.haveopenLayout.setVisibility(View.GONE);
                viewHolder.openingLayout.setVisibility(View.VISIBLE);
                String periodstr = getString(R.string.period_colon) + bean.getPeriodId();
                viewHolder.openingPeriodView.setText(periodstr);
            }
        }

    }

    public class PreviousPeriodViewHolder extends AbsViewHolderAdapter.ViewHolder {
        /**
         * Shown for periods that are still being drawn; haveopenLayout below is shown for drawn
         * ones, and the adapter toggles the two.
         */
        View openingLayout;
        View haveopenLayout;
        View haveopenPeriodLayout;// 期号等信息显示区域
        View haveopenInfoLayout;// 中奖者信息显示区域

        TextView openingPeriodView;
        TextView haveopenPeriodView;
        TextView haveopenOpentimeView;
        TextView haveopenWinnerNameView;
        TextView haveopenWinnerIPView;
        TextView haveopenWinnerIDView;
        TextView haveopenLuckyNumView;
        TextView haveopenTakeinView;

        ImageView headimageView;

        /**
         * Looks up every child view once per inflated row, so later binds reuse the references.
         */
        public PreviousPeriodViewHolder(View baseView) {
            super();

            openingLayout = baseView.findViewById(R.id.previousp_openinglayout);
            haveopenLayout = baseView.findViewById(R.id.previousp_haveopenlayout);
            haveopenPeriodLayout = baseView.findViewById(R.id.previousp_haveopen_periodlayout);
            haveopenInfoLayout = baseView.findViewById(R.id.previoussp_infolayout);
            openingPeriodView = (TextView) baseView.findViewById(R.id.previousp_opening_period);
            haveopenPeriodView = (TextView) baseView.findViewById(R.id.previousp_haveopen_period);
            haveopenOpentimeView = (TextView) baseView
                    .findViewById(R.id.previousp_haveopen_opentime);
            haveopenWinnerNameView = (TextView) baseView.findViewById(R.id.previousp_winnername);
            haveopenWinnerIPView = (TextView) baseView.findViewById(R.id.previousp_winnerip);
            haveopenWinnerIDView = (TextView) baseView.findViewById(R.id.previousp_winnerid);
            haveopenLuckyNumView = (TextView) baseView.findViewById(R.id.previousp_luckynum);
            haveopenTakeinView = (TextView) baseView.findViewById(R.id.previousp_takein);
            headimageView = (ImageView) baseView.findViewById(R.id.previousp_headimg);
        }
    }

    /**
     * Both the head image and the info area open the winner's user page, if there is a winner.
     * Both period areas open that period's detail page by issueid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previousp_headimg:
            case R.id.previoussp_infolayout: {
                // 查看中奖的用户
                int position = (Integer) v.getTag();
                DuobaoBean bean = mDuobaolist.gifts.get(position);
                // With no winner, a tap on the head image or info area does nothing.
                if (bean.win != null) {
                    YYUtil.jumpUrl(PreviousPeriodActivity.this,
                            YYUtil.insertScheme(YYUtil.SchemeHostUcenterPage) + "?uid=" + bean.win.uid);
                }
            }
                break;
            case R.id.previousp_haveopen_periodlayout:
            case R.id.previousp_openinglayout: {
                // 进入当前商品的单独页面
                int position = (Integer) v.getTag();
                DuobaoBean bean = mDuobaolist.gifts.get(position);
                // Opens the detail page, passing the bean's issueid as the gid query parameter.
                YYUtil.jumpUrl(PreviousPeriodActivity.this,
                        YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid=" + bean.issueid);
            }
                break;

            default:
                break;
        }
    }
}
