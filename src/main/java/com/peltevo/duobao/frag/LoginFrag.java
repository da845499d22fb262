/*
 * Runs the login screen. onClick checks that name and password are non-empty, shows a wait dialog
 * and sends the login request; on success it stores the user, clears both fields and hides the
 * keyboard. addLocalCart then decides how the login finishes. With no locally saved cart items it
 * posts the login event at once; otherwise it first uploads those items to the online cart and
 * posts the event after the upload, whether the upload succeeds or fails. Inside MainActivity, the
 * first path selects tab index 4 and the upload path leaves the screen as is; any other host
 * activity is finished.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.peltevo.duobao.FindPwdActivity;
import com.peltevo.duobao.MainActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.RegistActivity;
import com.peltevo.duobao.WaitingTask;
import com.peltevo.duobao.beans.AddCartResultBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * 登录fragment
 * 
 */
public class LoginFrag extends Fragment implements View.OnClickListener {

	private EditText mEditName;
	private EditText mEditPwd;
	private Button mBtnLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_login, container, false);
		initViews(root);
		return root;
	}

	private void initViews(View parent) {
		mEditName = (EditText) parent.findViewById(R.id.edit_name);
		mEditPwd = (EditText) parent.findViewById(R.id.edit_pwd);
		mBtnLogin = (Button) parent.findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
		parent.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		parent.findViewById(R.id.tv_to_reg).setOnClickListener(this);
		mEditName.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd:
			Intent i = new Intent();
			i.setClass(getActivity(), FindPwdActivity.class);
			startActivity(i);
			break;
		case R.id.btn_login:
			// A null Editable is treated as an empty string, so the isEmpty checks below cover
			// both cases.
			String name = mEditName.getText() == null ? ""
					: mEditName.getText().toString();
			String pwd = mEditPwd.getText() == null ? "" : mEditPwd.getText()
					.toString();
			// Validation stops at the first empty field and moves focus to it, and no request is
			// sent.
			if (TextUtils.isEmpty(name)) {
				YYUtil.toastUser(mEditPwd.getContext(), R.string.pls_input_name);
				mEditName.requestFocus();
				break;
			}

			if (TextUtils.isEmpty(pwd)) {
				YYUtil.toastUser(mEditPwd.getContext(), R.string.pls_input_pwd);
				mEditPwd.requestFocus();
				break;
			}
			WaitingTask.showWait(mEditPwd.getContext());
			NetAdapterC.login(mEditPwd.getContext(), name, pwd, "0", "", new AsyncStringHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String content, Throwable error) {
							// The wait dialog is closed first in both callbacks, so every response
							// path dismisses it.
							WaitingTask.closeDialog();
							YYUtil.toastUser(mEditPwd.getContext(),
									R.string.retry_network_connect);
							YYUtil.err("onFailed " + content);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							WaitingTask.closeDialog();
							UserBean bean = new UserBean(content);
							if (bean != null && bean.isResultSuccess()) {
								// The user is saved under the typed name before the fields are
								// cleared. addLocalCart runs last because it may finish the
								// activity.
								NetAdapterC.setUserBean(mEditPwd.getContext(), bean, true, name);
								mEditName.setText("");
								mEditPwd.setText("");
								hideInput(mEditName.getContext(), mEditPwd);
								addLocalCart(bean);
							} else if (bean != null
									&& !bean.isResultSuccess()) {
								// A failed result shows the tip carried by the bean itself.
								YYUtil.toastUser(mEditPwd.getContext(),
										bean.getShowTip(getActivity()));
							} else {
								YYUtil.toastUser(mEditPwd.getContext(),
										R.string.retry_network_connect);
							}
						}
					});
			break;
		case R.id.tv_to_reg:
			Intent it = new Intent();
			it.setClass(getActivity(), RegistActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 */
	private void hideInput(Context context, View v) {
		// The given view's window token identifies which window's keyboard to hide, and flag 0
		// asks for no special behaviour.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Adds any items saved locally before login to the new account's cart, then posts
	 * LoginStateEvent carrying the user.
	 */
	private void addLocalCart(final UserBean user) {
		String addData = LocalCartUtil.getInstance().getLocalCountDataForAddCart();
		if (TextUtils.isEmpty(addData)) {
			EventBusUtil.LoginStateEvent event = new EventBusUtil.LoginStateEvent(user);
			EventBus.getDefault().post(event);
			if (getActivity() != null) {
				// Inside MainActivity the tab at index 4 is selected instead of finishing the
				// activity.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).clickTabIndex(4);
				} else {
					getActivity().finish();
				}
			}
		} else {
			AsyncStringHandler handler = new AsyncStringHandler() {

				@Override
				public void onSuccess(int status, Header[] headers,
						String response) {
					//清除本地商品
					LocalCartUtil.getInstance().clearCart(mBtnLogin.getContext());
					if (!TextUtils.isEmpty(response)) {
						AddCartResultBean bean = new AddCartResultBean(response);
                        if (bean.isResultSuccess()) {
                        	// The online cart count is updated only when the response is non-empty
                        	// and reports success, and clearCart has already run by this point in
                        	// either case.
                        	LocalCartUtil.getInstance().setOnLineCartNum(bean.cart_num);
                        }
					}
					
					
					EventBusUtil.LoginStateEvent event = new EventBusUtil.LoginStateEvent(user);
					EventBus.getDefault().post(event);
					if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
						getActivity().finish();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String content, Throwable error) {
					
					// clearCart runs on failure as well as on success, and the login event is
					// still posted, so a failed upload does not block the login.
					LocalCartUtil.getInstance().clearCart(mBtnLogin.getContext());
					
					EventBusUtil.LoginStateEvent event = new EventBusUtil.LoginStateEvent(user);
					EventBus.getDefault().post(event);
					if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
						getActivity().finish();
					}
				}
			};
			NetAdapterC.addCart(mBtnLogin.getContext(), addData, handler);
		}
	}
}
