/*
 * Lets a user reset a password by phone: one control requests an SMS code and a button submits the
 * phone, new password and code. A code request goes out through NetAdapterC.sendCode with "reset";
 * a successful reply starts a countdown on mHandler that reschedules itself once a second, keeping
 * the code control disabled and sharing currentSendMsgSecond with onClick. Submitting checks the
 * fields locally, calls NetAdapterC.forgetPass, and on success hides the keyboard and jumps to the
 * main page with tab 0. onDestroy drops any pending countdown message so the loop ends with the
 * activity.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class FindPwdActivity extends AbsFlatTitleActivity implements
		View.OnClickListener {
	private EditText mEditName, mEditPwd;
	private TextView mTvSendMsgCode;
	private EditText mEditMsgCode;
	private EditText mEditAgainPwd;
	private Button mBtnOk;
	private static final int MSG_UPDATE_GET_MSG_CODE_STATE = 1;
	/**
	 * Seconds left before another code may be requested; onClick resets it to 60 and each
	 * countdown tick lowers it by one.
	 */
	private int currentSendMsgSecond = 60;
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_GET_MSG_CODE_STATE:
				// Once the activity is finishing the control is re-enabled and no further tick is
				// posted, which ends the loop.
				if (isFinishing()) {
					mTvSendMsgCode.setEnabled(true);
					break;
				}
				if (currentSendMsgSecond <= 0) {
					mTvSendMsgCode.setEnabled(true);
					mTvSendMsgCode.setText(R.string.get_msg_code);
				} else {
					try {
						mTvSendMsgCode.setEnabled(false);
						// The post-decrement shows the current value first: the first tick shows
						// 60 and leaves 59. After the tick that shows 1 the counter is 0, so the
						// next tick restores the normal text and enables the control, about 60
						// seconds after the start.
						mTvSendMsgCode.setText(getString(
								R.string.get_msg_code_wait,
								currentSendMsgSecond--));
						mHandler.sendEmptyMessageDelayed(
								MSG_UPDATE_GET_MSG_CODE_STATE, 1000);
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMainContentView(R.layout.activity_findpwd);
		initViews();
	}

	private void initViews() {
		titleFrag.titleTextView.setText(R.string.find_pwd);
		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditPwd = (EditText) findViewById(R.id.edit_pwd);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);
		mEditName.requestFocus();
		mTvSendMsgCode = (TextView) findViewById(R.id.tv_send_msg_code);
		mEditMsgCode = (EditText) findViewById(R.id.edit_msg_code);
		mEditAgainPwd = (EditText) findViewById(R.id.edit_pwd_again);
		mTvSendMsgCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_send_msg_code:
			// Resetting here means each new code request counts down from the full 60 seconds,
			// even if an earlier countdown ended early.
			currentSendMsgSecond =60;
			String phone = mEditName.getText() == null ? "" : mEditName
					.getText().toString();
			// The waiting dialog is shown only when the number passes the local check; both
			// callbacks close it again.
			if (isMobileNo(phone)) {
				WaitingTask.showWait(mEditName.getContext());
				NetAdapterC.sendCode(this, "reset", phone, "0",
						new AsyncStringHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String response) {
								WaitingTask.closeDialog();
								if (response != null) {
									BaseBean info = new BaseBean(response);
									if (info == null
											|| !info.isResultSuccess()) {
										YYUtil.toastUser(
												mEditPwd.getContext(),
												info.getShowTip(FindPwdActivity.this));
									} else
										mHandler.sendEmptyMessage(MSG_UPDATE_GET_MSG_CODE_STATE);
								} else {
									YYUtil.toastUser(mEditPwd.getContext(),
											getString(R.string.retry_network_connect));
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable error) {
								WaitingTask.closeDialog();
								YYUtil.toastUser(mEditPwd.getContext(),
										getString(R.string.retry_network_connect));
							}
						});
			} else {
				YYUtil.toastUser(this, R.string.edti_reg_uname_hint);
				mEditName.requestFocus();
			}
			break;
		case R.id.btn_ok:
			String uname = mEditName.getText() == null ? "" : mEditName
					.getText().toString();
			String pass = mEditPwd.getText() == null ? "" : mEditPwd.getText()
					.toString();
			String msgCode = mEditMsgCode.getText() == null ? "" : mEditMsgCode
					.getText().toString();
			String again = mEditAgainPwd.getText() == null ? "" : mEditAgainPwd
					.getText().toString();
			// Fields are checked in this order and only the first problem is reported, with focus
			// moved to that field; a mismatch between the two passwords sends focus back to the
			// first password field.
			if (TextUtils.isEmpty(uname)) {
				YYUtil.toastUser(this, R.string.pls_input_name);
				mEditName.requestFocus();
				return;
			} else if (TextUtils.isEmpty(msgCode)) {
				YYUtil.toastUser(this, R.string.pls_input_msg_code);
				mEditMsgCode.requestFocus();
				return;
			} else if (TextUtils.isEmpty(pass)) {
				YYUtil.toastUser(this, R.string.pls_input_pwd);
				mEditPwd.requestFocus();
				return;
			} else if (TextUtils.isEmpty(again)) {
				YYUtil.toastUser(this, R.string.edti_findpwd_pwd_again_hint);
				mEditAgainPwd.requestFocus();
				return;
			} else if (!pass.equals(again)) {
				YYUtil.toastUser(this, R.string.pwd_is_not_same);
				mEditPwd.requestFocus();
				return;
			}
			WaitingTask.showWait(mEditName.getContext());
			NetAdapterC.forgetPass(this, uname, pass, msgCode,
					new AsyncStringHandler() {
						@Override
						public void onSuccess(int code, Header[] header,
								String response) {
							WaitingTask.closeDialog();
							if (!TextUtils.isEmpty(response)) {
								YYUtil.err(response);
								BaseBean info = new BaseBean(response);
								if (info != null && info.isResultSuccess()) {
									YYUtil.toastUser(mEditPwd.getContext(),
											R.string.reset_succ);
									// The keyboard is hidden before jumping away so it does not
									// stay on screen over the main page.
									hideInput(FindPwdActivity.this, mEditPwd);
									YYUtil.jumpUrl(
											FindPwdActivity.this,
											YYUtil.insertScheme(YYUtil.SchemeHostMainpage)
													+ "?tabidx=0");
								} else if (info != null
										&& !info.isResultSuccess()) {
									YYUtil.toastUser(mEditPwd.getContext(),
											info.getShowTip(FindPwdActivity.this));

								} else {
									YYUtil.toastUser(mEditPwd.getContext(),
											getString(R.string.retry_network_connect));
								}
							} else {
								YYUtil.toastUser(mEditPwd.getContext(),
										getString(R.string.retry_network_connect));
							}
						}

						@Override
						public void onFailure(int code, Header[] heande,
								String response, Throwable t) {
							WaitingTask.closeDialog();
							YYUtil.toastUser(mEditPwd.getContext(),
									getString(R.string.retry_network_connect));
						}
					});

			break;

		case R.id.title_left_bt:
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the countdown from touching views after the activity is
		// destroyed.
		if (mHandler != null) {
			if (mHandler.hasMessages(MSG_UPDATE_GET_MSG_CODE_STATE)) {
				mHandler.removeMessages(MSG_UPDATE_GET_MSG_CODE_STATE);
			}
		}
	}

	/**
	 * Only the length is checked: any non-empty string of exactly 11 characters passes, and null
	 * or empty input fails.
	 */
	private boolean isMobileNo(String mobileNos) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(mobileNos) && mobileNos.length() == 11) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view; mContext must be able to
	 * supply the input method service.
	 */
	private void hideInput(Context mContext, View v) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
