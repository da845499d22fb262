/*
 * Holds references to the views of a shared title bar and offers setters that fill it. These cover
 * a back button that forwards to the activity's back handling, optional right-side text and three
 * image slots, and a middle area that shows either the title text or one custom view. Two colour
 * schemes restyle the background, title text and divider together. The fields are assigned in
 * onCreateView, so callers must wait until the view exists before using any setter.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;

public class TitleFrag extends Fragment {

	public RelativeLayout titleLayout;
	public FrameLayout titleMiddleLayout;
	public ImageView titleLeftImageView;
	public TextView titleRightTextView;
	public ImageView titleRightImageView0;
	public ImageView titleRightImageView;
	public ImageView titleRightImageView2;
	public TextView titleTextView;
	
	public android.widget.LinearLayout titleRightLayout;
	private View title_divider;
	
	/**
	 * Hides or shows the whole bar, not just its contents.
	 */
	public void setVisiable(int visibility){
		titleLayout.setVisibility(visibility);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflating with a parent and no attach flag adds the layout to the container and returns
		// the container, so the lookups below search it.
		View v = inflater.inflate(R.layout.title_layout, container);
		titleLayout = (RelativeLayout) v.findViewById(R.id.top_title_layout);
		titleMiddleLayout = (FrameLayout) v.findViewById(R.id.title_middle_layout);
		titleLeftImageView = (ImageView) v.findViewById(R.id.title_left_bt);
		titleTextView = (TextView) v.findViewById(R.id.title_text);
		titleRightTextView = (TextView) v.findViewById(R.id.title_right_tv);
		titleRightImageView0 = (ImageView) v.findViewById(R.id.title_right_iv0);
		titleRightImageView = (ImageView) v.findViewById(R.id.title_right_iv);
		titleRightImageView2 = (ImageView) v.findViewById(R.id.title_right_iv2);
		titleRightLayout = (LinearLayout) v.findViewById(R.id.title_right_layout);
		
		title_divider = v.findViewById(R.id.title_divider);
		
		// The left button always acts as back, through the activity's onBackPressed.
		titleLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		return v;
	}
	
	/**
	 * Each right-side setter only makes its view visible and sets it; nothing here hides it again.
	 */
	public void setRightText(String text){
		titleRightTextView.setVisibility(View.VISIBLE);
		titleRightTextView.setText(text);
	}
	
	public void setRightImage0(int icon){
		titleRightImageView0.setVisibility(View.VISIBLE);
		titleRightImageView0.setImageResource(icon);
	}

	public void setRightImage(int icon){
		titleRightImageView.setVisibility(View.VISIBLE);
		titleRightImageView.setImageResource(icon);
	}
	
	public void setRightImage2(int icon){
		titleRightImageView2.setVisibility(View.VISIBLE);
		titleRightImageView2.setImageResource(icon);
	}
	
	public void setCustomTitleView(View titleView) {
		boolean isChild = false;
		int childCount = titleMiddleLayout.getChildCount();
		// Show the given view and hide every other child, including any earlier custom view.
		for(int i=0;i<childCount;i++){
			View child = titleMiddleLayout.getChildAt(i);
			if(titleView == child){
				child.setVisibility(View.VISIBLE);
				isChild = true;
			}else{
				child.setVisibility(View.GONE);
			}
		}
		// A view not yet in the middle area is added once, full height and wrapped width; later
		// calls with the same view only toggle visibility.
		if(!isChild){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			titleMiddleLayout.addView(titleView,lp);
		}
	}
	
	public void showTitleTextView(){
		int childCount = titleMiddleLayout.getChildCount();
		for(int i=0;i<childCount;i++){
			titleMiddleLayout.getChildAt(i).setVisibility(View.GONE);
		}
		// Shown after the loop so the title ends visible even if it is one of the children just
		// hidden.
		titleTextView.setVisibility(View.VISIBLE);
	}
	
	public void setAppTintColorTitleFrag(int titleResId) {
		setAppTintColorTitleFrag(getString(titleResId));
	}
	
	public void setAppTintColorTitleFrag(String titletext) {
		// The divider takes the same colour as the background, so no line separates the bar from
		// the content.
		int appTintColorInt = getResources().getColor(R.color.app_tint_color);
		titleLayout.setBackgroundColor(appTintColorInt);
		titleTextView.setTextColor(Color.parseColor("#ffffff"));
		titleTextView.setText(titletext);

		title_divider.setBackgroundColor(appTintColorInt);
		
		// Both schemes end by showing the title text, which hides any custom middle view.
		showTitleTextView();
	}
	
	public void setAppNormalColorTitleFrag(int titleResId) {
		setAppNormalColorTitleFrag(getString(titleResId));
	}
	
	public void setAppNormalColorTitleFrag(String titletext) {
		titleLayout.setBackgroundColor(Color.WHITE);
		titleTextView.setTextColor(Color.parseColor("#333333"));
		titleTextView.setText(titletext);

		// A light grey divider against the white bar.
		title_divider.setBackgroundColor(0xffdddddd);
		showTitleTextView();
	}
}
