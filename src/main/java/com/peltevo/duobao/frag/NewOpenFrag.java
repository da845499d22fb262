/*
 * Shows a paged grid of recently drawn or about-to-be-drawn items, with pull-to-refresh and
 * load-more driven by RefreshGridViewHelper, which calls back into startRefresh and onLoadMore.
 * Both network callbacks write into the shared mDoubaolist and mStartNum, and the inner adapter,
 * click handler and row binder all read that same list, so every change is followed by
 * notifyDataSetChanged. Rows for items still waiting to be drawn run a CountdownView whose end
 * triggers a full refresh. Countdowns are stopped in onPause and rebound by the adapter refresh in
 * onResume.
 */
package com.peltevo.duobao.frag;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.ImgLoaderUtil;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.CountdownView;
import com.peltevo.duobao.views.RefreshGridViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class NewOpenFrag extends BaseFragment implements RefreshListener,CountdownView.OnCountdownEndListener,
        AdapterView.OnItemClickListener{

	/**
	 * Holds every item fetched so far; a refresh replaces it and load-more appends to it. Grid
	 * positions index straight into its gifts list.
	 */
	DuobaoList mDoubaolist;
	DiscoverListAdapter mListAdapter;
	/**
	 * Offset for the next load-more request, equal to the number of items received since the last
	 * refresh; for example, a first page of 20 sets it to 20, and a following page of 20 raises it
	 * to 40.
	 */
	int mStartNum;
	
	RefreshGridViewHelper mRefreshGridViewHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.discoverfrag_layout, container, false);
        mFragRoot = root;
        // The helper is given this fragment as its RefreshListener, so its pull and load-more
        // gestures end up in startRefresh and onLoadMore.
        mRefreshGridViewHelper = new RefreshGridViewHelper(root,this);
        mRefreshGridViewHelper.init(true);
        mListAdapter = new DiscoverListAdapter(getActivity());
        mRefreshGridViewHelper.mContentView.setAdapter(mListAdapter);
        mRefreshGridViewHelper.mContentView.setOnItemClickListener(this);
        return root;
    }

	
	
	/* (non-Javadoc)
	 * @see com.peltevo.duobao.views.RefreshListener#startRefresh()
	 */
	@Override
	public void startRefresh() {		
		
		// A refresh always asks for offset 0 and replaces the whole list instead of merging with
		// it.
		NetAdapter.yynewest(getActivity(), 0, new AsyncStringHandler(this){
			
			@Override
			public void onSuccess(int code, Header[] headers, String resultstr) {
				mDoubaolist = new DuobaoList(resultstr);
				// Resets the paging offset to the size of the fresh first page, discarding any
				// offset built up by earlier load-more calls.
				if(mDoubaolist!=null&&mDoubaolist.gifts!=null)mStartNum = mDoubaolist.gifts.size();
				
				boolean emptyResult = false;
				if(mDoubaolist==null || mDoubaolist.gifts==null || mDoubaolist.gifts.isEmpty())emptyResult = true;
				// Whether another page may exist is judged from the size of this page alone.
				boolean loadMoreEnable = NetAdapter.isPageFull(mDoubaolist.gifts);
				YYUtil.err("NewOpenFrag startRefresh yylist "+emptyResult+","+loadMoreEnable);
				// The pull indicator is closed before the load-more footer is told whether the
				// result was empty and whether paging may continue.
				mRefreshGridViewHelper.refreshComplete();
				mRefreshGridViewHelper.loadMoreFinish(emptyResult, loadMoreEnable);
				
				mListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int code, Header[] headers, String respon,
					Throwable throwable) {				
				
				// A failed refresh goes through the base fragment's error handling and still
				// closes the pull indicator so it does not spin forever.
				onRequiredNetRequestFailed(mRefreshGridViewHelper.mContentView.getContext());
				mRefreshGridViewHelper.refreshComplete();
			}
		});
		
	}

	/* (non-Javadoc)
	 * @see com.peltevo.duobao.frag.BaseFragment#retryLoadFromNet(android.content.Context)
	 */
	@Override
	public void retryLoadFromNet(Context context) {
		removeNetErrorView();
		mRefreshGridViewHelper.mRefreshLayout.autoRefresh();
	}



	/* (non-Javadoc)
	 * @see com.peltevo.duobao.views.RefreshListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		NetAdapter.yynewest(getActivity(), mStartNum, new AsyncStringHandler(this){
			
			@Override
			public void onSuccess(int code, Header[] headers, String resultstr) {
				DuobaoList yylist = new DuobaoList(resultstr);
				// The new page is appended to the existing list before the offset moves, so the
				// adapter sees the grown list on the next notify.
				mDoubaolist.appendDuobaoListBean(yylist);
				if(yylist!=null&&yylist.gifts!=null)mStartNum += yylist.gifts.size();
				mListAdapter.notifyDataSetChanged();
				
				boolean emptyResult = false;
				if(yylist==null || yylist.gifts==null || yylist.gifts.isEmpty())emptyResult = true;
				boolean loadMoreEnable = NetAdapter.isPageFull(yylist.gifts);
				mRefreshGridViewHelper.loadMoreFinish(emptyResult, loadMoreEnable);
			}	
			
			@Override
			public void onFailure(int code, Header[] headers, String respon,
					Throwable throwable) {
				YYUtil.toastUser(getActivity(), R.string.retry_network_connect);	
				// On failure the footer is reset as not empty and still able to load more, so the
				// user can try the same offset again.
				mRefreshGridViewHelper.loadMoreFinish(false,true);
			}
		});
	}



	/* (non-Javadoc)
	 * @see com.peltevo.duobao.views.CountdownView.OnCountdownEndListener#onEnd(com.peltevo.duobao.views.CountdownView)
	 */
	@Override
	public void onEnd(CountdownView cv) {//如果存在定时刷新view，全部重新刷新
		YYUtil.err("NewOpenFrag time count onEnd");
		// Countdowns can finish after the fragment has been detached, in which case nothing is
		// touched.
		if(!isAdded())return;
		if(mListAdapter!=null)mListAdapter.notifyDataSetChanged();
		mRefreshGridViewHelper.mRefreshLayout.autoRefresh();
		
	}

	/**
	 * Walks the view tree depth first, recursing into each ViewGroup and stopping each
	 * CountdownView it reaches, so no timer keeps running while the page is paused.
	 */
	void stopSubTimeCountView(View v){
		if(v instanceof ViewGroup){
			ViewGroup vg = (ViewGroup)v;
			for(int i=0,clen=vg.getChildCount();i<clen;i++){
				stopSubTimeCountView(vg.getChildAt(i));
			}
		}else if(v instanceof CountdownView){
			((CountdownView)v).stop();
		}
	}
	
	@Override
	public void onPause() {	
		super.onPause();
		stopSubTimeCountView(mRefreshGridViewHelper.mContentView);
	}



	/* (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Rebinding the visible rows restarts the countdowns that onPause stopped, because
		// setViewHolder calls start again with the remaining time.
		mListAdapter.notifyDataSetChanged();
	}



	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The grid position is used directly as an index into the fetched list, matching how the
		// adapter binds rows.
		DuobaoBean doubao = mDoubaolist.gifts.get(position);
		
		String url = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage)+"?gid="+doubao.getPeriodId();
		YYUtil.jumpUrl(getActivity(), url);
	}
	
	

    /**
     * Looks up every child view of a row once, so recycled rows can be rebound without repeated
     * findViewById calls.
     */
    class NewOpenViewHolder extends AbsViewHolderAdapter.ViewHolder
    {
    	public ImageView  mainImageView;
        public ImageView markImageView;
    	public TextView nameTextView;
    	public TextView orderNumTextView;
    	
    	public View opensoonLayout;
    	public CountdownView timeCountTextView;
    	public TextView new_opening_state;
    	
    	public View prizedetailLayout;
    	public TextView usernameTextView;
    	public TextView usercountTextView;
    	public TextView luckyNumTextView;
        public TextView opentimeTextView;
    	
        public NewOpenViewHolder(View view){
            mainImageView = (ImageView)view.findViewById(R.id.newopenitem_mainimg);
            markImageView = (ImageView)view.findViewById(R.id.newopenitem_imgmark);
            nameTextView = (TextView)view.findViewById(R.id.newopenitem_name);
            orderNumTextView = (TextView)view.findViewById(R.id.newopenitem_ordernumber);
            
            opensoonLayout = view.findViewById(R.id.newopenitem_opensoon_layout);
            prizedetailLayout = view.findViewById(R.id.newopenitem_prizedetail_layout);
            
            timeCountTextView = (CountdownView)view.findViewById(R.id.newopenitem_timecount);
            
            usernameTextView = (TextView)view.findViewById(R.id.newopenitem_username);
            usercountTextView = (TextView)view.findViewById(R.id.newopenitem_usercount);
            luckyNumTextView = (TextView)view.findViewById(R.id.newopenitem_luckynumber);
            opentimeTextView = (TextView) view.findViewById(R.id.newopenitem_opentime);
            new_opening_state = (TextView)view.findViewById(R.id.new_opening_state);
        }
        
    }
	
	
	
	class DiscoverListAdapter extends AbsViewHolderAdapter{

        public DiscoverListAdapter(Context context)
        {
            super(context,R.layout.newopen_listitem);
        }
		
		@Override
		public int getCount() {
			// Reports zero rows until the first successful refresh has filled the list.
			return mDoubaolist!=null&&mDoubaolist.gifts!=null?mDoubaolist.gifts.size():0;
		}

		/* (non-Javadoc)
		 * @see com.peltevo.duobao.AbsViewHolderAdapter#generateViewHolder(android.view.View)
		 */
		@Override
		public ViewHolder generateViewHolder(View v) {
			return new NewOpenViewHolder(v);
		}

		/* (non-Javadoc)
		 * @see com.peltevo.duobao.AbsViewHolderAdapter#setViewHolder(int, android.view.View, com.peltevo.duobao.AbsViewHolderAdapter.ViewHolder, boolean)
		 */
		@Override
		public void setViewHolder(int position, View convertView, ViewHolder holder,
				boolean isNew) {
			// Rows are recycled, so every branch below sets the countdown, its listener and both
			// layouts' visibility again instead of relying on what a previous item left behind.
			NewOpenViewHolder nholder = (NewOpenViewHolder) holder;
			DuobaoBean doubao = mDoubaolist.gifts.get(position);
			
			String url = doubao.getIconImage();
			if (url != null)
            {
                ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(getActivity()),nholder.mainImageView,url,getActivity(),2);
            }else{
                // Items with no icon URL get the app placeholder, which also clears an image left
                // from a recycled row.
                nholder.mainImageView.setImageDrawable(YYUtil.getAppMainPlaceHolderDrawable(getActivity()));
            }
			nholder.nameTextView.setText(doubao.getShowName());
			if(doubao.isTenMark()){
                nholder.markImageView.setImageResource(R.drawable.ic_ten_label);
                nholder.markImageView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the mark's space in the layout, so row contents do not shift
                // between marked and unmarked items.
                nholder.markImageView.setVisibility(View.INVISIBLE);
            }
			if(doubao.isOpeningStatus()){
                long leftTime = doubao.getLeftTimeBeforeOpen();
                String sPeriod = getString(R.string.period)+ "&nbsp："+"<font color='#333'>"+doubao.getPeriodId()+"</font>";
                nholder.orderNumTextView.setText(Html.fromHtml(sPeriod));
				nholder.opensoonLayout.setVisibility(View.VISIBLE);
				nholder.prizedetailLayout.setVisibility(View.INVISIBLE); //占位
				// With time remaining the countdown runs and reports its end to this fragment; at
				// zero or below the row shows the opening state and the countdown is stopped,
				// unhooked and removed from layout.
				if(leftTime>0){
					nholder.new_opening_state.setText(R.string.open_soon);
					nholder.timeCountTextView.start(leftTime);
					nholder.timeCountTextView.setOnCountdownEndListener(NewOpenFrag.this);
                    nholder.timeCountTextView.setVisibility(View.VISIBLE);
				}else{
					nholder.new_opening_state.setText(R.string.opening);
					nholder.timeCountTextView.stop();
					nholder.timeCountTextView.setOnCountdownEndListener(null);
                    nholder.timeCountTextView.setVisibility(View.GONE);
				}
			}else{
				// An already drawn item must not keep a countdown or listener from a previous
				// binding of this row, or a stale timer could trigger a refresh.
				nholder.timeCountTextView.stop();
				nholder.timeCountTextView.setOnCountdownEndListener(null);
				nholder.opensoonLayout.setVisibility(View.INVISIBLE);
				nholder.prizedetailLayout.setVisibility(View.VISIBLE);
                String sPeriod = getString(R.string.period)+ "："+"<font color='#646464'>"+doubao.getPeriodId()+"</font>";
                nholder.orderNumTextView.setText(Html.fromHtml(sPeriod));

				String sWin = getString(R.string.winner)+ "："+"<font color='#3695F4'>"+doubao.getOwnerNickName(getActivity())+"</font>";
				nholder.usernameTextView.setText(Html.fromHtml(sWin));

				String sTakein = getString(R.string.takein_count)+ "："+"<font color='#646464'>"+doubao.wnum+"</font>";
				nholder.usercountTextView.setText(Html.fromHtml(sTakein));


				String sLucky = getString(R.string.lucky_number)+ "："+"<font color='#eb3a19'>"+doubao.coder+"</font>";
				nholder.luckyNumTextView.setText(Html.fromHtml(sLucky));

				String sOpenTime = getString(R.string.open_time)+ "："+"<font color='#646464'>"+doubao.getShowOpenTime(getActivity())+"</font>";
				nholder.opentimeTextView.setText(Html.fromHtml(sOpenTime));
			}
			
		}
		
	}




  
}
