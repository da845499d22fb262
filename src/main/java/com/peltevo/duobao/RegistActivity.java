/*
 * Registration screen that collects the name field (which also serves as the phone number), an SMS
 * code, a password and an optional invite code, then registers through NetAdapterC. Tapping the
 * send-code text checks the number's length and calls sendCode. A successful reply starts a
 * handler-driven countdown that keeps that text disabled, and onDestroy drops any pending tick.
 * After a successful registration the user bean is stored, the keyboard is hidden, and
 * addLocalCart uploads any locally held cart before posting a login event and opening the main
 * page. Every network request shows a waiting dialog, and each callback closes it before doing
 * anything else.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.duobao.beans.AddCartResultBean;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.frag.FlatTitleFrag;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	FlatTitleFrag titleFrag;
	private EditText mEditName, mEditPwd, mEditMsgCode, mEditInviteCode;
	private Button mBtnReg;
	private TextView mTvSendMsgCode;

	/**
	 * Seconds left before another code can be requested. It is reset to 60 on each send-code tap
	 * and decremented by each handler tick.
	 */
	private int currentSendMsgSecond = 60;
	private static final int MSG_UPDATE_GET_MSG_CODE_STATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		initViews();
	}

	private void initViews() {
		titleFrag = (FlatTitleFrag) getFragmentManager().findFragmentById(
				R.id.title_frag);
		titleFrag.titleTextView.setText(R.string.regist);
		titleFrag.titleRightImageView1.setVisibility(View.GONE);
		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditPwd = (EditText) findViewById(R.id.edit_pwd);

		mBtnReg = (Button) findViewById(R.id.btn_reg);
		mBtnReg.setOnClickListener(this);
		findViewById(R.id.tv_agreen_prot).setOnClickListener(this);

		// The two format arguments wrap part of the agreement text in a font tag, so Html.fromHtml
		// renders that part in a different colour.
		String protContent = getString(R.string.agree_prot,
				"<font color='#cc4532'>", "</font>");
		((TextView) findViewById(R.id.tv_agreen_prot)).setText(Html
				.fromHtml(protContent));

		mEditName.requestFocus();

		mTvSendMsgCode = (TextView) findViewById(R.id.tv_send_msg_code);
		mEditMsgCode = (EditText) findViewById(R.id.edit_msg_code);
		mEditInviteCode = (EditText) findViewById(R.id.edit_invite_code);

		mTvSendMsgCode.setOnClickListener(this);
	}

	/**
	 * Drives the countdown by re-posting itself every 1000 ms. Starting from 60, the text shows
	 * 60, 59, and so on down to 1, and the tick after that re-enables the text and restores its
	 * original label, about a minute later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_GET_MSG_CODE_STATE:
				// If the activity is finishing, the text is re-enabled and no further tick is
				// scheduled, which ends the loop.
				if (isFinishing()) {
					mTvSendMsgCode.setEnabled(true);
				} else {
					// count down once per second until the code can be requested again
					if (currentSendMsgSecond > 0) {
						try {
							mTvSendMsgCode.setEnabled(false);
							// The post-decrement displays the current value before lowering it, so
							// the first tick shows 60 and leaves 59.
							mTvSendMsgCode.setText(getString(
									R.string.get_msg_code_wait,
									currentSendMsgSecond--));
							mHandler.sendEmptyMessageDelayed(
									MSG_UPDATE_GET_MSG_CODE_STATE, 1000);
						} catch (Exception e) {
						}
					} else {
						mTvSendMsgCode.setEnabled(true);
						mTvSendMsgCode.setText(R.string.get_msg_code);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_bt:
			finish();
			break;
		case R.id.tv_agreen_prot:
			Intent intent = new Intent();
			// Opens the bundled agreement page in WebActivity, which receives its location through
			// the "url" extra.
			intent.putExtra("url", "file:///android_asset/pro.html");
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_reg:
			// Null text is read as an empty string, so the emptiness checks below treat a null
			// field and a blank field the same way.
			final String uname, pwd, msgCode, inviteCode;
			if (mEditName.getText() == null) {
				uname = "";
			} else {
				uname = mEditName.getText().toString();
			}
			if (mEditPwd.getText() == null) {
				pwd = "";
			} else {
				pwd = mEditPwd.getText().toString();
			}
			if (mEditMsgCode.getText() == null) {
				msgCode = "";
			} else {
				msgCode = mEditMsgCode.getText().toString();
			}
			if (mEditInviteCode.getText() == null) {
				inviteCode = "";
			} else {
				inviteCode = mEditInviteCode.getText().toString();
			}
			// Fields are checked in this order: name, SMS code, then password. The first empty one
			// gets a toast and focus, and the invite code may stay empty.
			if (TextUtils.isEmpty(uname)) {
				YYUtil.toastUser(this, R.string.pls_input_name);
				mEditName.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(msgCode)) {
				YYUtil.toastUser(this, R.string.pls_input_msg_code);
				mEditMsgCode.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				YYUtil.toastUser(this, R.string.pls_input_pwd);
				mEditPwd.requestFocus();
				return;
			}
			WaitingTask.showWait(mEditPwd.getContext());
			NetAdapterC.reg(mEditPwd.getContext(), uname, pwd, msgCode,
					inviteCode, new AsyncStringHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							WaitingTask.closeDialog();
							if (content != null) {
								UserBean bean = new UserBean(content);
								// When the result is unsuccessful, the tip text from the reply is
								// shown and nothing is stored.
								if (null == bean || !bean.isResultSuccess()) {
									if (null != bean
											&& !bean.isResultSuccess()) {
										YYUtil.toastUser(
												mEditPwd.getContext(),
												bean.getShowTip(RegistActivity.this));
									} else {
										YYUtil.toastUser(
												mEditPwd.getContext(),
												getString(R.string.retry_network_connect));
									}
									return;
								}
								// The user bean is stored before the cart is merged, so the cart
								// upload in addLocalCart runs after that state is set.
								NetAdapterC.setUserBean(RegistActivity.this,
										bean, true, uname);
								hideInput(RegistActivity.this, mEditInviteCode);
								addLocalCart(bean);
							} else {
								YYUtil.toastUser(mEditPwd.getContext(),
										getString(R.string.retry_network_connect));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable error) {
							WaitingTask.closeDialog();
							YYUtil.toastUser(mEditPwd.getContext(),
									getString(R.string.retry_network_connect));
						}
					});
			break;

		case R.id.tv_send_msg_code:
			// The counter is reset before the request, so a new countdown always starts at 60 even
			// after an earlier one has reached 0.
			currentSendMsgSecond = 60;
			String phoneNum = null;
			if (mEditName.getText() == null) {
				phoneNum = "";
			} else {
				phoneNum = mEditName.getText().toString();
			}
			// The countdown starts only after the server reports success. Any other reply or a
			// failure leaves the text enabled, so the user can try again.
			if (isMobileNo(phoneNum)) {
				WaitingTask.showWait(mEditName.getContext());
				NetAdapterC.sendCode(this, "reg", phoneNum, "0",
						new AsyncStringHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String content) {
								WaitingTask.closeDialog();
								if (content != null) {
									BaseBean bean = new BaseBean(content);
									if (null == bean || !bean.isResultSuccess()) {
										if (null != bean
												&& !bean.isResultSuccess()) {
											YYUtil.toastUser(
													mEditPwd.getContext(),
													bean.getShowTip(RegistActivity.this));
										} else {
											YYUtil.toastUser(
													mEditPwd.getContext(),
													getString(R.string.retry_network_connect));
										}
										return;
									}
									mHandler.sendEmptyMessage(MSG_UPDATE_GET_MSG_CODE_STATE);
								} else {
									YYUtil.toastUser(mEditPwd.getContext(),
											getString(R.string.retry_network_connect));
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String content, Throwable error) {
								WaitingTask.closeDialog();
								YYUtil.toastUser(
										mEditPwd.getContext(),
										getString(R.string.retry_network_connect));
							}
						});
			} else {
				YYUtil.toastUser(this, R.string.edti_reg_uname_hint);
				mEditName.requestFocus();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued ticks stops the handler from touching views after the activity is gone.
		if (null != mHandler && mHandler.hasMessages(MSG_UPDATE_GET_MSG_CODE_STATE)) {
			mHandler.removeMessages(MSG_UPDATE_GET_MSG_CODE_STATE);
		}
	}

	/**
	 * Only checks for a non-empty string of exactly 11 characters, whatever they are.
	 * "12345678901" passes and "1234" fails.
	 */
	private boolean isMobileNo(String mobiles) {
		if (!TextUtils.isEmpty(mobiles) && mobiles.length() == 11) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With no local cart data, the login event is posted and navigation happens at once. Otherwise
	 * both follow the addCart reply. The local cart is cleared on success and on failure alike,
	 * and the online cart count is updated only when the reply parses as a success.
	 */
	private void addLocalCart(final UserBean user) {
		String cartStr = LocalCartUtil.getInstance().getLocalCountDataForAddCart();
		if (TextUtils.isEmpty(cartStr)) {
			EventBus.getDefault().post(new EventBusUtil.LoginStateEvent(user));
			onLoginSucc();
		} else {
			AsyncStringHandler handler = new AsyncStringHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					LocalCartUtil.getInstance().clearCart(mBtnReg.getContext());
					if (!TextUtils.isEmpty(content)) {
						AddCartResultBean bean = new AddCartResultBean(content);
						if (bean.isResultSuccess()) {
							LocalCartUtil.getInstance().setOnLineCartNum(
									bean.cart_num);
						}
					}
					EventBus.getDefault().post(new EventBusUtil.LoginStateEvent(user));
					onLoginSucc();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String content, Throwable error) {
					LocalCartUtil.getInstance().clearCart(mBtnReg.getContext());
					EventBus.getDefault().post(new EventBusUtil.LoginStateEvent(user));
					onLoginSucc();
				}
			};
			NetAdapterC.addCart(mBtnReg.getContext(), cartStr, handler);
		}
	}

	/**
	 * The activity is finished first, then the main page is opened through the app scheme with
	 * tabidx=0, which selects the first tab.
	 */
	private void onLoginSucc(){
		finish();
		YYUtil.jumpUrl(this,
				YYUtil.insertScheme(YYUtil.SchemeHostMainpage)
						+ "?tabidx=0");
	}
	
	private void hideInput(Context ctx, View view) {
		InputMethodManager manager = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token identifies which window's soft keyboard to hide. The flag 0
		// means no extra hide options are applied.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
