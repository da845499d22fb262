/*
 * Provides a reusable title bar: onCreateView inflates the bar and keeps its title and right-side
 * views in public fields, and the setter methods later show and fill those right-side views. Every
 * setter uses a field that stays null until onCreateView has run, so setters must only be called
 * after that. Tapping the title text sends the host activity through its back handling.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;

public class FlatTitleFrag extends Fragment {
	public RelativeLayout titleLayout;
	public TextView titleTextView;

	public LinearLayout titleRightLayout;
	public ImageView titleRightImageView1;
	public ImageView titleRightImageView2;
	public TextView titleRightTextView;

	/**
	 * Takes one of the View visibility constants (VISIBLE, INVISIBLE or GONE) and applies it to
	 * the whole bar.
	 */
	public void setVisiable(int visible) {
		titleLayout.setVisibility(visible);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.flat_title_layout, container, false);
		titleLayout = (RelativeLayout) root.findViewById(R.id.flat_title_layout);
		titleTextView = (TextView) root
				.findViewById(R.id.flat_title_backtv);
		titleRightImageView1 = (ImageView) root
				.findViewById(R.id.flat_title_rightimg1);
		titleRightImageView2 = (ImageView) root
				.findViewById(R.id.flat_title_rightimg2);
		titleRightTextView = (TextView) root
				.findViewById(R.id.flat_title_righttv);
		titleRightLayout = (LinearLayout) root.findViewById(R.id.flat_title_rightlayout);

		// The title text acts as the back button, and getActivity() is read when the click
		// happens, not when the view is created.
		titleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		return root;
	}

	/**
	 * Each right-side setter makes its view visible before filling it, so a right-side view keeps
	 * the state set by the layout until its setter is called.
	 */
	public void setRightImage1(int id) {
		titleRightImageView1.setVisibility(View.VISIBLE);
		titleRightImageView1.setImageResource(id);
	}

	public void setRightImage2(int id) {
		titleRightImageView2.setVisibility(View.VISIBLE);
		titleRightImageView2.setImageResource(id);
	}

	public void setRightTextView(int strId) {
		titleRightTextView.setVisibility(View.VISIBLE);
		titleRightTextView.setText(strId);
	}
	
	public void setRightTextView(String str) {
		titleRightTextView.setVisibility(View.VISIBLE);
		titleRightTextView.setText(str);
	}
}
