/*
 * Inflates a row holding a title, a description and a "more" image. The three public fields let
 * callers set text or visibility directly. They are null until onFinishInflate has run.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;

public class TitleDescHorLine extends FrameLayout {

	public TextView mTitleView;
	public TextView mDescView;
	public View mImgMore;
	
	public TitleDescHorLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.about_hor_line, TitleDescHorLine.this);	
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews(this);
	}

	/**
	 * Looks the three children up under the given root. Because it is protected, a subclass can
	 * override it to bind extra views.
	 */
	protected void initViews(View baseView) {
		mTitleView = (TextView) baseView.findViewById(R.id.hor_line_title);
		mDescView = (TextView) baseView.findViewById(R.id.hor_line_desc);
		mImgMore = baseView.findViewById(R.id.hor_line_more_img);
	}

}
