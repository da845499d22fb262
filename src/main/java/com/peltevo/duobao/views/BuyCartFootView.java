package com.peltevo.duobao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;

/**
 * The cart's footer bar: "check all", two lines of summary and the buy button.
 */
public class BuyCartFootView extends LinearLayout {

	public CheckBox mCheckAll;
	public Button mBtnBuy;
	public TextView mTv1, mTv2;

	public BuyCartFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.buycart_foot, this);
		mCheckAll = (CheckBox) findViewById(R.id.check_all);
		mBtnBuy = (Button) findViewById(R.id.btn_buy);
		mTv1 = (TextView) findViewById(R.id.cart_foot_tv1);
		mTv2 = (TextView) findViewById(R.id.cart_foot_tv2);
		changeMode(false);
	}

	/**
	 * In edit mode the bar selects all and deletes; otherwise it checks out.
	 */
	public void changeMode(boolean editMode) {
		mCheckAll.setVisibility(editMode ? VISIBLE : GONE);
		mBtnBuy.setText(editMode ? R.string.del : R.string.jiesuan);
	}
}
