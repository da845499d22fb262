/*
 * Hosts one fragment, chosen by the "fragname" intent extra, as the main content under the flat
 * title bar. getDataFromIntent builds the fragment and its tag, and onCreate checks them. An
 * unknown name closes the screen with an error toast. For the buy cart fragment, the title's right
 * text becomes a red edit button that toggles the fragment's edit mode.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltevo.duobao.frag.BuyCartFrag;
import com.peltevo.duobao.frag.HomeFrag;
import com.peltevo.duobao.frag.LoginFrag;
import com.peltevo.duobao.frag.NewOpenFrag;
import com.peltevo.duobao.util.YYUtil;

public class ShowFragActivity extends AbsFlatTitleActivity implements
		View.OnClickListener {
	Fragment mContentFrag;
	protected String mContentFragTag;

	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		String fragName = getIntent().getStringExtra("fragname");
		mContentFrag = createContentFrag(fragName);

	}

	/**
	 * A null or unmatched name returns null and leaves the tag unchanged. For example, "cart"
	 * returns null, so onCreate finishes the activity.
	 */
	Fragment createContentFrag(String fragName) {
		Fragment fragment = null;
		if (TextUtils.equals(fragName, "login")) {
			fragment = new LoginFrag();
			mContentFragTag = "loginFrag";
		} else if (TextUtils.equals(fragName, "buycart")) {
			fragment = new BuyCartFrag();
			mContentFragTag = "buyCartFrag";
		} else if (TextUtils.equals(fragName, "newopen")) {
			fragment = new NewOpenFrag();
			mContentFragTag = "newopenFrag";
		} else if (TextUtils.equals(fragName, "home")) {
			fragment = new HomeFrag();
			mContentFragTag = "homeFrag";
		}
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContentFrag == null) {
			YYUtil.toastUser(this, getString(R.string.page_open_param_error));
			finish();
			return;
		}
		// This is a fallback tag for a fragment created without one, for example by a subclass
		// that overrides createContentFrag.
		if(TextUtils.isEmpty(mContentFragTag)){
			mContentFragTag = "showFragContentFrag";
		}
		if(mContentFrag instanceof BuyCartFrag){
			titleFrag.titleRightTextView.setText(R.string.edit);
			titleFrag.titleRightTextView.setTextColor(getResources().getColor(R.color.yyred));
			((BuyCartFrag)mContentFrag).setTitleRight(titleFrag.titleRightTextView);
			titleFrag.titleRightTextView.setOnClickListener(this);
		}
		setMainContentFrag(mContentFrag, mContentFragTag);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the buy cart screen registers this listener, but the instanceof check protects the
		// cast in buycartRightTitleClick.
		case R.id.flat_title_righttv:
			if(mContentFrag instanceof BuyCartFrag){
				buycartRightTitleClick();
			}
			break;
		}
	}
	void buycartRightTitleClick(){
		((BuyCartFrag)mContentFrag).changeEditMode();
	}
}
