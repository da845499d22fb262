/*
 * Shows one period, named by the "gid" intent extra. The screen is a pull-to-refresh list whose
 * header holds an image slider, a status badge, one of three status panels with a matching bottom
 * menu, and the user's own numbers. The list rows are participation records. A refresh sends the
 * detail request and the first record page together. Load-more asks for further records from an
 * offset equal to the count already held and appends them. Every tap goes through onClick by view
 * id, including the buttons of the quantity dialog. Event-bus callbacks reload on login changes
 * and update the cart badge.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.beans.AddCartResultBean;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.DbTakeinRecord;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.dialog.DetailDialog;
import com.peltevo.duobao.dialog.UserCodeDialog;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.DisplayUtil;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.CountdownView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;
import com.peltevo.duobao.views.slider.SliderBanner;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own refresh, click, countdown-end and list-item listener, so each of those
 * callbacks arrives at a method below.
 */
public class DetailActivity extends AbsFlatTitleActivity implements RefreshListener, View.OnClickListener, CountdownView.OnCountdownEndListener, AdapterView.OnItemClickListener {
	
	/**
	 * At most this many of the user's codes are written into the middle tip. When the user holds
	 * more, a "view all" link is added and tapping the tip opens UserCodeDialog with the full
	 * list.
	 */
	public static final int maxshow_usercode=10;
	/**
	 * Number of codes per line in the middle tip; a line break is inserted after each group of
	 * this size.
	 */
	public static final int oneline_usercode=5;

	/**
	 * Period id that every detail and record request is keyed by. If it is empty, onCreate
	 * finishes before any view is built.
	 */
	public String mPeriodid;
	
	DuobaoDetailInprogressMenuHelper mInprogressMenuHelper;
	DuobaoDetailHaveDoneMenuHelper mHaveDoneMenuHelper;
	
	RefreshListViewHelper mRefreshListViewHelper;

	ImageView mMarkImageView;
	TextView mNameDescView;
	TextView mStatusView;
	SliderBanner mSliderBanner;

	ImageSliderAdapter mSliderAdapter;
	
	DuobaoDetailTimecountViewHelper mTimecountHelper;
	DuobaoDetailInProgressViewHelper mInprogressHelper;
	DuobaoDetailHaveDoneViewHelper mHavedoneHelper;
	
	DuobaoBean mDetailbean;
	
	View mDetailBtLayout;
	View mPrevPeriodBtLayout;
	View mSharePrizeBtLayout;
	
	TextView mMidTipView;

	View mListHeader;
	
	DetailAdapter mListAdapter;
	
	
	/**
	 * Only one quantity dialog is kept at a time. Each opening branch dismisses the old dialog
	 * first, and a successful add-to-cart clears this field.
	 */
	DetailDialog mDetailDialog;
	
	/**
	 * Stays null until the first successful record response, so the adapter and onItemClick both
	 * check it for null before reading rows.
	 */
	DbTakeinRecord.DbTakeinList mRecordList;
	/**
	 * Number of records currently held. onLoadMore sends it as the offset, so it must grow
	 * together with mRecordList.
	 */
	int mRecordNum=0;
	
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		
		// onCreate tests mPeriodid straight after super.onCreate, so this read has to have run by
		// then.
		mPeriodid=getIntent().getStringExtra("gid");
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With an empty id the user sees a toast and the activity closes. The helpers and adapter
		// are never created, so no other method can work here.
		if(TextUtils.isEmpty(mPeriodid)){
			YYUtil.toastUser(DetailActivity.this, R.string.params_error);
			finish();
		}else{
			
			titleFrag.titleTextView.setText(R.string.detail_title);
			titleFrag.titleRightImageView1.setVisibility(View.VISIBLE);
			titleFrag.titleRightImageView1.setImageResource(R.drawable.ic_home_black);
			titleFrag.titleRightImageView1.setOnClickListener(this);
			
			// The content layout has to be attached first, because every findViewById call below
			// looks inside it.
			addMainContentView(R.layout.detail_layout);
	
			mRefreshListViewHelper=new RefreshListViewHelper(findViewById(R.id.refresh_ptr_frame), this);
			
			View detail_menu_layout=findViewById(R.id.dbdetail_inprogress_menu_layout);
			mInprogressMenuHelper=new DuobaoDetailInprogressMenuHelper(detail_menu_layout);
			View detail_menuhavedone_layout=findViewById(R.id.dbdetail_havedone_menu_layout);
			mHaveDoneMenuHelper=new DuobaoDetailHaveDoneMenuHelper(detail_menuhavedone_layout);
			
			mRefreshListViewHelper.setEnableRefresh(true);
			
			// The root list is passed as parent only so layout params resolve; the header is not
			// attached here but added with addHeaderView further down.
			mListHeader=LayoutInflater.from(DetailActivity.this).inflate(R.layout.dbdetail_header, mRefreshListViewHelper.mContentView, false);
	
			mSliderBanner=(SliderBanner) mListHeader.findViewById(R.id.slider_banner);
			mMarkImageView=(ImageView) mListHeader.findViewById(R.id.detailheader_imgmark);
			mNameDescView=(TextView) mListHeader.findViewById(R.id.detailheader_namedesctv);
			mStatusView=(TextView) mListHeader.findViewById(R.id.detailheader_statustv);
	
			int screen_width=DisplayUtil.getDisplayWidthPixels(DetailActivity.this);
			
			// The banner is 58% of the screen width, using integer division: a 1080 px wide screen
			// gives 1080*58/100 = 626 px.
			int img_height=screen_width*58/100;
			
			RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(screen_width, img_height);
			mSliderBanner.setLayoutParams(params);
			
			View inprogress_header_layout=mListHeader.findViewById(R.id.detailheader_inprogress_layout);
			mInprogressHelper=new DuobaoDetailInProgressViewHelper(inprogress_header_layout);
			View timecount_header_layout=mListHeader.findViewById(R.id.detailheader_timecount_layout);
			mTimecountHelper=new DuobaoDetailTimecountViewHelper(timecount_header_layout);
			View havedone_header_layout=mListHeader.findViewById(R.id.detailheader_haveopen_layout);
			mHavedoneHelper=new DuobaoDetailHaveDoneViewHelper(havedone_header_layout);
			
			mMidTipView=(TextView) mListHeader.findViewById(R.id.detailheader_midtip);
			mMidTipView.setOnClickListener(this);
	
			mSliderAdapter=new ImageSliderAdapter(this);
			mSliderAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mSliderBanner.setAdapter(mSliderAdapter);
			
			mDetailBtLayout=mListHeader.findViewById(R.id.detailheader_detaillayout);
			mDetailBtLayout.setOnClickListener(this);
			TextView tv_title=(TextView) mDetailBtLayout.findViewById(R.id.textline_title);
			TextView tv_right=(TextView) mDetailBtLayout.findViewById(R.id.textline_right);
			tv_title.setText(R.string.detailpage);
			tv_right.setText(R.string.tip_open_in_wifi);
			
			mPrevPeriodBtLayout=mListHeader.findViewById(R.id.detailheader_previousperiod);
			mPrevPeriodBtLayout.setOnClickListener(this);
			tv_title=(TextView) mPrevPeriodBtLayout.findViewById(R.id.textline_title);
			tv_right=(TextView) mPrevPeriodBtLayout.findViewById(R.id.textline_right);
			tv_title.setText(R.string.prev_periods);
			tv_right.setText("");
			
			mSharePrizeBtLayout=mListHeader.findViewById(R.id.detailheader_shareprize);
			mSharePrizeBtLayout.setOnClickListener(this);
			tv_title=(TextView) mSharePrizeBtLayout.findViewById(R.id.textline_title);
			tv_right=(TextView) mSharePrizeBtLayout.findViewById(R.id.textline_right);
			tv_title.setText(R.string.shareorder_title);
			tv_right.setText("");
			
			// The header is added before the adapter is set, because older ListView versions
			// reject headers added after setAdapter.
			mRefreshListViewHelper.mContentView.addHeaderView(mListHeader);
			mRefreshListViewHelper.init(true);
			
			mListAdapter=new DetailAdapter(DetailActivity.this);
			mRefreshListViewHelper.mContentView.setAdapter(mListAdapter);
			mRefreshListViewHelper.mContentView.setOnItemClickListener(this);
			
			// Starts the badge from the locally stored cart count. Zero becomes null, the same
			// rule onBuycartEvent applies.
			int buycartNum=LocalCartUtil.getInstance().getCartNum(this);
			setBuycartNum(buycartNum>0 ? (""+buycartNum) : null);
		}
	}
	
	@Override
	public void retryLoadFromNet() {
		// Clears the network-error view and then starts a refresh through the helper, which sends
		// both requests again.
		removeNetErrorView();
		
		mRefreshListViewHelper.autoRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}
	
	/**
	 * Does nothing until a detail has loaded. It then sets the mark, the slider images, the status
	 * panels, the name line and a middle tip that depends on login state and on the codes held.
	 */
	void updateViewsByDetailBean(){
		if(mDetailbean!=null){

			if(mDetailbean.isTenMark()){
				mMarkImageView.setImageResource(R.drawable.ic_ten_label);
				mMarkImageView.setVisibility(View.VISIBLE);
			}else{
				mMarkImageView.setVisibility(View.INVISIBLE);
			}
			mSliderAdapter.setUrlList(mDetailbean.pics);
			mSliderAdapter.notifyDataSetChanged();
			
			updateViewByDetailStatus();

			// Twelve non-breaking spaces come before the name so its first line starts indented.
			// rtip is appended in a coloured font only when it is non-empty.
			String namedesc_html="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+mDetailbean.name;
			if(!TextUtils.isEmpty(mDetailbean.rtip)){
				namedesc_html+="<font color='#eb3a19'>"+mDetailbean.rtip+"</font>";
			}
			mNameDescView.setText(Html.fromHtml(namedesc_html));
			
			if(isUserLogined()){
				if(mDetailbean.code!=null && mDetailbean.code.size()>0){
					mMidTipView.setGravity(Gravity.START);
					
					// The joined count goes into the localized sentence through formatOutputStr,
					// wrapped in a coloured font tag.
					String code_html=YYUtil.formatOutputStr(getString(R.string.you_have_takein_count), "<font color='#eb3a19'>"+mDetailbean.curunum+"</font>");
					code_html+="<br />";
					code_html+=(getString(R.string.duobao_number_colon)+"<br/>");
					// With 13 codes, this shows 10, and the check below adds "view all". With 3
					// codes, all 3 are shown on one line and no link is added.
					int show_usercout=Math.min(mDetailbean.code.size(), maxshow_usercode);
					for (int i = 0; i < show_usercout; i++) {
						code_html+=(mDetailbean.code.get(i)+"&nbsp;&nbsp;");
						// A break follows every fifth code unless it is the last shown, so with
						// 10 codes the lines hold indices 0–4 and 5–9.
						if((i+1)%oneline_usercode==0 && i+1<show_usercout){
							code_html+="<br />";
						}
					}
					// Uses the same size > maxshow_usercode test as the midtip case in onClick, so
					// the link only appears when tapping it opens the full list.
					if(mDetailbean.code.size()>maxshow_usercode){
						code_html+="<font color='#007BF3'>"+getString(R.string.view_all)+"</font>";
					}
					mMidTipView.setText(Html.fromHtml(code_html));
				}else{
					mMidTipView.setText(R.string.you_have_not_take_in);
					mMidTipView.setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}else{
				// Logged out: a login prompt. Tapping the tip in this state opens the login page
				// from onClick.
				String code_html="<font color='#007BF3'>"+getString(R.string.login)+"</font>"+getString(R.string.tosee_my_number);
				mMidTipView.setText(Html.fromHtml(code_html));
				mMidTipView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
	}
	
	/**
	 * Needs a non-null mDetailbean. The states are tested in the order opened, counting down,
	 * buying. If none matches, every panel keeps its last visibility. The countdown state reuses
	 * the have-done bottom menu, so that helper is filled in both of the first two branches.
	 */
	void updateViewByDetailStatus(){
		if(mDetailbean.isOpenedStatus()){
			mStatusView.setText(R.string.haveopen);
			mStatusView.setBackgroundResource(R.drawable.green_radius_bg);
			mStatusView.setTextColor(Color.WHITE);
			mHavedoneHelper.setByDetailBean(this, mDetailbean);
			mHavedoneHelper.layout.setVisibility(View.VISIBLE);
			mTimecountHelper.layout.setVisibility(View.GONE);
			mInprogressHelper.layout.setVisibility(View.GONE);
			mHaveDoneMenuHelper.setByDetailBean(this, mDetailbean);
			mHaveDoneMenuHelper.layout.setVisibility(View.VISIBLE);
			mInprogressMenuHelper.layout.setVisibility(View.GONE);
		}else if(mDetailbean.isOpeningStatus()){
			mStatusView.setText(R.string.timecount);
			mStatusView.setBackgroundResource(R.drawable.yellow_border_bg);
			mStatusView.setTextColor(getResources().getColor(R.color.yyyellow_bg));
			mHaveDoneMenuHelper.setByDetailBean(this, mDetailbean);
			mTimecountHelper.setByDetailBean(this, mDetailbean);
			mTimecountHelper.layout.setVisibility(View.VISIBLE);
			mInprogressHelper.layout.setVisibility(View.GONE);
			mHavedoneHelper.layout.setVisibility(View.GONE);
			mHaveDoneMenuHelper.layout.setVisibility(View.VISIBLE);
			mInprogressMenuHelper.layout.setVisibility(View.GONE);
		}else if(mDetailbean.isBuyingStatus()){
			mStatusView.setText(R.string.operating);
			mStatusView.setBackgroundResource(R.drawable.red_border_bg);
			mStatusView.setTextColor(getResources().getColor(R.color.yyred));
			mInprogressHelper.setByDetailBean(this, mDetailbean);
			mInprogressHelper.layout.setVisibility(View.VISIBLE);
			mTimecountHelper.layout.setVisibility(View.GONE);
			mHavedoneHelper.layout.setVisibility(View.GONE);
			mInprogressMenuHelper.setByDetailBean(this, mDetailbean);
			mHaveDoneMenuHelper.layout.setVisibility(View.GONE);
			mInprogressMenuHelper.layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * On a successful result the new bean replaces the old one and the header is redrawn. A failed
	 * result only shows its tip and keeps the previous bean. A network failure shows a toast and
	 * calls onRequiredNetRequestFailed, whose error view retryLoadFromNet later removes.
	 */
	void getDetailInfoFromNet(){
		NetAdapter.yydetail(this, mPeriodid, new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String content) {
				DuobaoBean result=new DuobaoBean(content);
				if(result.isResultSuccess()){
					DetailActivity.this.mDetailbean=result;
					
					updateViewsByDetailBean();
					
					// The slider dot count follows the picture count and is left unchanged when
					// pics is null.
					if(mDetailbean.pics!=null){
						mSliderBanner.setDotNum(mDetailbean.pics.size());
					}
					
				}else{
					YYUtil.toastUser(DetailActivity.this, result.getShowTip(DetailActivity.this));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content,	Throwable error) {
				YYUtil.toastUser(DetailActivity.this, getString(R.string.retry_network_connect));
				onRequiredNetRequestFailed();
			}
			
		});
	}
	
	/**
	 * Sends the detail request and the first record page at offset "0" together. Only the record
	 * callbacks call refreshComplete, so the spinner stops when the records answer, whatever the
	 * detail request does.
	 */
	@Override
	public void startRefresh() {
		
		getDetailInfoFromNet();
		
		NetAdapter.yyrecord(this, mPeriodid, "0", new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				DbTakeinRecord.DbTakeinList result=new DbTakeinRecord.DbTakeinList(content);
				if(result.isResultSuccess()){
					// A refresh restarts the count from the size of this first page; for example,
					// 20 records give an offset of 20 for the next load-more.
					mRecordNum=0;
					if(result.result!=null){
						mRecordNum+=result.result.size();
					}
					// A refresh replaces the whole record list and restarts the count of records
					// held, which is where load-more asks from. Load-more appends to it instead.
					mRecordList=result;
				}else{
					YYUtil.toastUser(DetailActivity.this, result.getShowTip(DetailActivity.this));
				}
				// The adapter is notified even on a failed result, so the list redraws from
				// whatever mRecordList still holds.
				mListAdapter.notifyDataSetChanged();
				mRefreshListViewHelper.refreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				YYUtil.toastUser(DetailActivity.this, R.string.retry_network_connect);
				
				mRefreshListViewHelper.refreshComplete();
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		// The offset is the number of records already held, sent as a string: with 20 held, the
		// request asks from "20".
		NetAdapter.yyrecord(this, mPeriodid, ""+mRecordNum, new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				DbTakeinRecord.DbTakeinList result=new DbTakeinRecord.DbTakeinList(content);
				if(result.isResultSuccess()){
					// Count and list grow by the same page, which keeps the next offset equal to
					// the number of rows held. An empty-result success adds nothing.
					if(result.result!=null){
						mRecordNum+=result.result.size();
						mRecordList.appendList(result);
					}
				}else{
					YYUtil.toastUser(DetailActivity.this, result.getShowTip(DetailActivity.this));
				}
				mListAdapter.notifyDataSetChanged();
				mRefreshListViewHelper.refreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				YYUtil.toastUser(DetailActivity.this, R.string.retry_network_connect);
				
				mRefreshListViewHelper.refreshComplete();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		int v_id=v.getId();
		
		// Every branch below reads the bean, so until the first detail arrives all taps are
		// ignored.
		if(mDetailbean==null){
			return;
		}
		
		Intent intent=new Intent();

		// The remaining count from the bean is passed to both quantity dialogs.
		int allowNum=mDetailbean.getLeftNum();
		
		switch (v_id) {
		case R.id.dbdetail_gotonextperiod:
			YYUtil.err("====================="+(YYUtil.insertScheme(YYUtil.SchemeHostDetailPage)+"?gid="+mDetailbean.nissueid));
			YYUtil.jumpUrl(DetailActivity.this, YYUtil.insertScheme(YYUtil.SchemeHostDetailPage)+"?gid="+mDetailbean.nissueid);
			break;
		case R.id.badge_layout:
			YYUtil.jumpUrl(DetailActivity.this, YYUtil.insertScheme(YYUtil.SchemeHostMainpage)+"?tabidx=3");
			break;
		case R.id.detailheader_shareprize:
			YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostShareprize)+"?gid="+mDetailbean.giftid);
			break;
		case R.id.dbdetail_addtolist:
			if(mDetailDialog!=null){
				mDetailDialog.dismiss();
				mDetailDialog=null;
			}
			// For add-to-list, the dialog gets min(10, tnum - unum): with tnum 100 and unum 95
			// that is 5. It also gets 10 for ten-marked beans and 1 otherwise.
			mDetailDialog=new DetailDialog(this, DetailDialog.TypeAddToList, Math.min(10, mDetailbean.tnum-mDetailbean.unum), allowNum, mDetailbean.isTenMark() ? 10 : 1, DetailActivity.this);
			mDetailDialog.show(getFragmentManager(), "detaildialog");
			break;
		// The dialog was given this activity as its last argument, so its confirm buttons arrive
		// here. The chosen amount is read from the view's tag as an Integer.
		case R.id.dlgdetail_addtolist:
			addCart((Integer) v.getTag());
			break;
		case R.id.dbdetail_takein:
			if(mDetailDialog!=null){
				mDetailDialog.dismiss();
				mDetailDialog=null;
			}
			// Take-in-now starts at 10 for ten-marked beans and at 1 otherwise, and uses the same
			// value for the last number argument.
			mDetailDialog=new DetailDialog(this, DetailDialog.TypeTakeInNow, mDetailbean.isTenMark() ? 10 : 1, allowNum, mDetailbean.isTenMark() ? 10 : 1, DetailActivity.this);
			mDetailDialog.show(getFragmentManager(), "detaildialog");
			break;
		case R.id.dlgdetail_takein:
			takeinNow((Integer) v.getTag());
			break;
		// Logged in with more than maxshow_usercode codes opens the full code list. Logged in with
		// fewer, the tap does nothing. Logged out, it goes to the login fragment page.
		case R.id.detailheader_midtip:
			if(isUserLogined()){
				if(mDetailbean!=null && mDetailbean.code!=null && mDetailbean.code.size()>maxshow_usercode){
					new UserCodeDialog(v.getContext(), mDetailbean.code).show(((Activity)v.getContext()).getFragmentManager(), "user_code_dlg");
				}
			}else{
				YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostFragpage)+"?fragname=login&title=登录");
			}
			break;
		case R.id.flat_title_rightimg1:
			YYUtil.jumpUrl(DetailActivity.this, YYUtil.insertScheme(YYUtil.SchemeHostMainpage));
			break;
		// Both calculation-detail views open the same rule page, keyed by issueid.
		case R.id.detailheader_timecount_calcdetail:
		case R.id.detailheader_haveopen_calcdetail:
			YYUtil.jumpUrl(this, "https://"+getString(R.string.mobile)+"/bao/ruleinfo.php?issueid="+mDetailbean.issueid);
			break;
		// The previous-periods screen receives the giftid under the "gid" key, not this screen's
		// period id.
		case R.id.detailheader_previousperiod:
			{
				intent.setClass(DetailActivity.this, PreviousPeriodActivity.class);
				intent.putExtra("gid", mDetailbean.giftid+"");
				startActivity(intent);
			}
			break;
		case R.id.detailheader_winnername:
			if(mDetailbean.win!=null){
				intent.setClass(DetailActivity.this, UserCenterActivity.class);
				intent.putExtra("uid", mDetailbean.win.uid);
				startActivity(intent);
			}
			break;
		case R.id.detailheader_detaillayout:
			YYUtil.jumpUrl(DetailActivity.this, "https://"+getString(R.string.mobile)+"/bao/giftdetail.php?giftid="+mDetailbean.giftid);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The amount is stored on the bean before the shared add-cart call sends it. Success closes
	 * the dialog; a failed result shows its tip and keeps the dialog open so the user can retry.
	 */
	void addCart(int addnum){
		mDetailbean.addcartnum=addnum;
		YYUtil.addCart(DetailActivity.this, mDetailbean, new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				
				AddCartResultBean result=new AddCartResultBean(responseString);
				if(result.isResultSuccess()){
					
					if(mDetailDialog!=null){
						mDetailDialog.dismiss();
						mDetailDialog=null;
					}
					
				}else{
					YYUtil.toastUser(DetailActivity.this, result.getShowTip(DetailActivity.this));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				YYUtil.toastUser(DetailActivity.this, R.string.network_connect_failed);
			}
		});
	}
	
	/**
	 * Sends the same add-cart request as addCart but parses only a BaseBean. On success it jumps
	 * to main-page tab 3, the same target as the badge tap, and it does not dismiss the dialog.
	 */
	void takeinNow(int takeinnum){
		mDetailbean.addcartnum=takeinnum;
		YYUtil.addCart(DetailActivity.this, mDetailbean, new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseBean result=new BaseBean(responseString);
				if(result.isResultSuccess()){
					
					YYUtil.jumpUrl(DetailActivity.this, YYUtil.insertScheme(YYUtil.SchemeHostMainpage)+"?tabidx=3");
					
				}else{
					YYUtil.toastUser(DetailActivity.this, result.getShowTip(DetailActivity.this));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				YYUtil.toastUser(DetailActivity.this, R.string.network_connect_failed);
			}
		});
	}

	@Override
	public void onEnd(CountdownView cv) {
		// First redraws the countdown panel from the current bean. A second later it starts a
		// refresh so the new state is fetched. The delay is posted through a header view, which
		// runs the callback on the UI thread.
		mTimecountHelper.setByDetailBean(this, mDetailbean);
		// countdown reached zero: reload shortly afterwards to pick up the result
		mMarkImageView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRefreshListViewHelper.autoRefresh();
			}
		}, 1000);
	}
	
	@Override
	@Subscribe
	public void onLoginStateEvent(EventBusUtil.LoginStateEvent event) {
		mRefreshListViewHelper.autoRefresh();
	}
	
	/**
	 * The badge lives on the in-progress menu's cart helper. Callers pass null when the count is
	 * zero.
	 */
	public void setBuycartNum(String numstr){
		mInprogressMenuHelper.buycartViewHelper.setBadgeString(numstr);
	}

	@Override
	@Subscribe
	public void onBuycartEvent(EventBusUtil.BuycartEvent event) {
		// A cart count of 0 or less clears the badge; any positive count is shown as its decimal
		// string.
		setBuycartNum(event.getBuycartNum()>0 ? (""+event.getBuycartNum()) : null);
	}
	
	/**
	 * Base for a header or menu panel. It keeps the panel's root view in layout, whose visibility
	 * updateViewByDetailStatus switches, and fills the panel from a bean in setByDetailBean.
	 */
	public static abstract class AbsDetailHelper{
		
		public View layout;

		public AbsDetailHelper(View view) {
			this.layout=view;
		}
		
		public abstract void setByDetailBean(DetailActivity context, DuobaoBean detail);
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// List positions include header rows. With one header, a tap at position 1 maps to record
		// 0.
		pos=pos-mRefreshListViewHelper.mContentView.getHeaderViewsCount();
		
		// header/footer rows are not records
		if(mRecordList==null || mRecordList.result==null || pos<0 || pos>=mRecordList.result.size()){
			return;
		}
		
		DbTakeinRecord record=mRecordList.result.get(pos);
		
		// Each record row opens that participant's user-centre page through the app scheme, using
		// the record's uid.
		YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostUcenterPage)+"?uid="+record.uid);
	}
	
	/**
	 * Reads mRecordList directly rather than a copy, so notifyDataSetChanged after each response
	 * is what makes new rows appear.
	 */
	class DetailAdapter extends AbsViewHolderAdapter{

		public DetailAdapter(Context context) {
			super(context, R.layout.dbdetail_listitem);
		}

		@Override
		public int getCount() {
			// Zero rows while no record response has arrived, so the list never indexes a null
			// list.
			return mRecordList!=null && mRecordList.result!=null ? mRecordList.result.size() : 0;
		}

		@Override
		public ViewHolder generateViewHolder(View view) {
			return new DetailViewHolder(view);
		}

		@Override
		public void setViewHolder(int pos, View view, ViewHolder holder, boolean isNew) {
			DetailViewHolder _holder=(DetailViewHolder)holder;
			
			// pos is always below getCount, so this index stays within the list held.
			DbTakeinRecord record=mRecordList.result.get(pos);
			
			_holder.userNameView.setText(record.getUsernick(DetailActivity.this));
			
			String userip=record.getUserip(DetailActivity.this);
			// Visibility is set in both branches because row views are reused: a row that hid the
			// IP for one record must show it again for the next.
			if(TextUtils.isEmpty(userip)){
				_holder.userIpView.setVisibility(View.GONE);
			}else{
				_holder.userIpView.setVisibility(View.VISIBLE);
				_holder.userIpView.setText(userip);
			}
			
			String takein_count=YYUtil.formatOutputStr(getString(R.string.takein_usercount), record.bnum+"");
			_holder.takeinCountView.setText(takein_count);
			
			ImageLoader imageLoader = ImgLoaderUtil.getImageLoader(DetailActivity.this);
			// Avatars use a circular display option with parameter 80 and show img_blank until the
			// image loads.
			DisplayImageOptions options=ImgLoaderUtil.getCycleDisplayOption(80, R.drawable.img_blank);
			ImgLoaderUtil.displayUrlAsThumbImage(imageLoader, _holder.headImageView, record.logo, DetailActivity.this, 8, options);
		}
		
	}
	
	/**
	 * Looks up the four row views once per inflated row, so setViewHolder only fills them in.
	 */
	public class DetailViewHolder extends AbsViewHolderAdapter.ViewHolder{
		
		ImageView headImageView;
		
		TextView userNameView;
		TextView userIpView;
		TextView takeinCountView;

		public DetailViewHolder(View view) {
			headImageView=(ImageView) view.findViewById(R.id.detailitem_userhead); 
			userNameView=(TextView) view.findViewById(R.id.detailitem_username); 
			userIpView=(TextView) view.findViewById(R.id.detailitem_userip); 
			takeinCountView=(TextView) view.findViewById(R.id.detailitem_takeindetail); 
		}
		
	}

}
