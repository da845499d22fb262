/*
 * Loads and shows one shared-prize post, identified by the issue id and user id taken from the
 * intent. onCreate binds the views of sharedetail_layout and calls refreshFromNet. That method
 * shows a waiting dialog, requests the detail and closes the dialog on either outcome; on success
 * it stores the bean and fills the views through refreshViewByBean. Several lines are built as
 * HTML snippets and passed through Html.fromHtml so only the value part is coloured. Each picture
 * URL becomes a FitWidthImageView appended to the detail container.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.duobao.beans.SharePrizeDetailBean;
import com.peltevo.duobao.frag.FlatTitleFrag;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.FitWidthImageView;

import java.util.ArrayList;

import org.apache.http.Header;

public class SharePrizeDetailActivity extends AbsFlatTitleActivity {

	SharePrizeDetailBean mDetailBean;
	
	LinearLayout mDetailContainer;
	
	TextView mDetailTitleView;
	TextView mDetailUnameView;
	TextView mDetailPublishTimeView;
	
	TextView mDetailPrizeNameView;
	TextView mDetailPrizeIssueIdView;
	TextView mDetailPrizeTakeinCountView;
	TextView mDetailPrizeLuckyNumView;
	TextView mDetailPrizeOtimeView;
	TextView mDetailPrizeDescView;
	
	/**
	 * Filled from the "issueid" and "uid" extras, the keys SharePrizeActivity.onItemClick puts;
	 * both go unchanged into the sharedetail request.
	 */
	public String mIssueId, mUid;
	
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		Intent intent = getIntent();
		mIssueId = intent.getStringExtra("issueid");
		mUid = intent.getStringExtra("uid");
	}

	static final int MaxShowImageViewCount = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleFrag = (FlatTitleFrag) getFragmentManager()
				.findFragmentById(R.id.flat_title_frag);
		titleFrag.titleTextView.setText(R.string.sharedetail_title);
		
		this.addMainContentView(R.layout.sharedetail_layout);
		
		mDetailContainer = (LinearLayout) findViewById(R.id.shareprize_detail_container);
		mDetailTitleView = (TextView) findViewById(R.id.sharedetail_title);
		mDetailUnameView = (TextView) findViewById(R.id.sharedetail_uname);
		mDetailPublishTimeView = (TextView) findViewById(R.id.sharedetail_publishtime);

		mDetailPrizeNameView = (TextView) findViewById(R.id.sharedetail_prizename);
		mDetailPrizeIssueIdView = (TextView) findViewById(R.id.sharedetail_issueid);
		mDetailPrizeTakeinCountView = (TextView) findViewById(R.id.sharedetail_takein_num);
		mDetailPrizeLuckyNumView = (TextView) findViewById(R.id.sharedetail_luckynum);
		mDetailPrizeOtimeView = (TextView) findViewById(R.id.sharedetail_otime);
		mDetailPrizeDescView = (TextView) findViewById(R.id.sharedetail_desc);
		
		refreshFromNet();
	}

	ArrayList<ImageView> mImageViews; 
	
	void addImageView(String url) {
		// Inflating against the container with attachToRoot false gives the view the container's
		// layout params, and the next lines add it explicitly.
		FitWidthImageView img = (FitWidthImageView) LayoutInflater.from(this).inflate(R.layout.shareprize_detail_imgview, mDetailContainer, false);
		ImgLoaderUtil.displayUrlAsThumbImage(ImgLoaderUtil.getImageLoader(this), img, url, this, 1);
		mDetailContainer.addView(img);
	}
	
	void refreshViewByBean(SharePrizeDetailBean bean) {
		mDetailTitleView.setText(bean.title);
		
		mDetailUnameView.setText(bean.nick);
		mDetailPublishTimeView.setText(bean.ctime);


		// Shared colour wrapper for the prize name and lucky number; the participant count uses
		// its own colour inline.
		String htmlColorStart = "<font color='#007BF3'>";
		String htmlColorEnd = "</font>";
		
		String prizeNameText = getString(R.string.winprize_name_colon) + htmlColorStart + bean.gname + htmlColorEnd;
		mDetailPrizeNameView.setText(Html.fromHtml(prizeNameText));
		
		// Issue id and open time are plain concatenations, so they are set without HTML parsing.
		String issueText = getString(R.string.period_colon) + bean.issueid;
		mDetailPrizeIssueIdView.setText(issueText);
		
		// With wnum 12 this renders the takein label, a coloured 12, then the person_count text.
		String takeinText = getString(R.string.takein_count_colon) + "<font color='#dc3c12'>" + bean.wnum + "</font>" + getString(R.string.person_count);
		mDetailPrizeTakeinCountView.setText(Html.fromHtml(takeinText));
		
		String luckyNumText = getString(R.string.lucky_number_colon) + htmlColorStart + bean.coder + htmlColorEnd;
		mDetailPrizeLuckyNumView.setText(Html.fromHtml(luckyNumText));
		
		String otimeText = getString(R.string.open_time_colon) + bean.otime;
		mDetailPrizeOtimeView.setText(otimeText);
		
		mDetailPrizeDescView.setText(bean.content);

		// Every URL is added in array order with no cap on count, unlike the three-slot list row.
		if (bean.pic != null && bean.pic.length > 0) {
			for (int i = 0; i < bean.pic.length; ++i) {
				addImageView(bean.pic[i]);
			}
		}
		
	} 
	
	void refreshFromNet() {
		WaitingTask.showWait(this);
		
		NetAdapter.sharedetail(this, mIssueId, mUid, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				
				// The response is parsed before the dialog is closed; the dialog closes on both
				// success and server-error paths.
				SharePrizeDetailBean bean = new SharePrizeDetailBean(responseBody);
				
				WaitingTask.closeDialog();
				if (bean.isResultSuccess()) {
					mDetailBean = bean;
					refreshViewByBean(bean);
				} else {
					YYUtil.toastUser(SharePrizeDetailActivity.this, bean.getShowTip(SharePrizeDetailActivity.this));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				WaitingTask.closeDialog();
				// On network failure the views keep their layout defaults and mDetailBean stays
				// unset.
				YYUtil.toastUser(SharePrizeDetailActivity.this, R.string.network_connect_failed);
			}
		});
	}
	
}
