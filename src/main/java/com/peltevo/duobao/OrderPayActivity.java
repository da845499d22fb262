/*
 * Hosts the order payment fragment under a confirm-payment title and passes the launching intent's
 * extras to it as fragment arguments. Pressing back asks the user to confirm giving up the
 * payment. On confirmation, when the fragment holds an order, the order is reported as failed, the
 * local cart is cleared and the app jumps to a main-page tab.
 */
package com.peltevo.duobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.peltevo.duobao.frag.OrderPayFrag;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class OrderPayActivity extends AbsFlatTitleActivity {

	private OrderPayFrag mOrderPayFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrderPayFrag = new OrderPayFrag();
		// The fragment reads its order details from these arguments, so the caller must put them
		// in the intent extras.
		mOrderPayFrag.setArguments(getIntent().getExtras());
		setMainContentFrag(mOrderPayFrag, "order_pay_frag");
		titleFrag.titleTextView.setText(R.string.confirm_pay_title);
	}

	@Override
	public void onBackPressed() {
		// Back never finishes this activity directly; leaving happens only through the jump below
		// after the user confirms.
		new AlertDialog.Builder(this).setMessage(R.string.abandon_pay_msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no order loaded, OK only closes the dialog and the user stays on
						// this screen.
						if (mOrderPayFrag != null && mOrderPayFrag.getOrderPayBean() != null) {
							// The failure report is sent without waiting for it; both callbacks
							// are empty, so a failed report neither shows anything nor blocks the
							// cart clear and jump.
							NetAdapterC.payFailed(OrderPayActivity.this, mOrderPayFrag.getOrderPayBean().orderid, new AsyncStringHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String content) {
								}
								
								@Override
								public void onFailure(int statusCode,
										Header[] headers, String content,
										Throwable error) {
								}
							});
							LocalCartUtil.getInstance().clearCart(OrderPayActivity.this);
							// Opens the main page through the app's URL scheme with tabidx=3 as a
							// query parameter.
							YYUtil.jumpUrl(OrderPayActivity.this, YYUtil.insertScheme(YYUtil.SchemeHostMainpage) + "?tabidx=3");
						}
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.create().show();
		
	}

}
