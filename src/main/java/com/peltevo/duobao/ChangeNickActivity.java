/*
 * Lets a logged-in user edit their nickname and closes at once for a user who is not logged in.
 * The field is prefilled from the stored UserBean. The Save text in the title bar calls
 * saveNickName, which rejects an empty value and sends it to the server. On success the new nick
 * goes back to the caller as the "nick" extra with RESULT_OK, and the activity finishes 200 ms
 * later.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class ChangeNickActivity extends AbsFlatTitleActivity implements View.OnClickListener {

	EditText mInputView;
	View mClearView;
	
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		// The default title is used only when the intent supplied none.
		if (TextUtils.isEmpty(mTitle))
			mTitle = getString(R.string.change_nickname);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before any content view is built; the return skips all setup.
		if (!isUserLogined()) {
			YYUtil.toastUser(this, R.string.user_not_login);
			finish();
			return;
		}
		
		addMainContentView(R.layout.changenick_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// The shared edit-line layout's title row is hidden on this screen.
		findViewById(R.id.edittext_line_title).setVisibility(View.GONE);
		mInputView = (EditText) findViewById(R.id.edittext_line_input);
		mInputView.setSingleLine(true);
		mClearView = findViewById(R.id.edittext_line_clear);
		mClearView.setOnClickListener(this);
		
		UserBean user = NetAdapterC.getUserBean(this);
		// The field stays empty when no user is stored.
		if (user != null)
			mInputView.setText(user.nick);
		
		titleFrag.setRightTextView(R.string.save);
		titleFrag.titleRightTextView.setOnClickListener(this);
	}
	
	public void saveNickName() {
		final String nick = mInputView.getText().toString();
		// TextUtils.isEmpty is true only for null or zero length, so a blank-only nick is still
		// sent.
		if (TextUtils.isEmpty(nick)) {
			YYUtil.toastUser(this, R.string.please_input_nick);
			return;
		}
		WaitingTask.showWait(this, R.string.operating_please_wait);
		NetAdapter.changenick(this, nick, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int code, Header[] heads, String resp) {
				WaitingTask.closeDialog();
				BaseBean base = new BaseBean(resp);
				if (base.isResultSuccess()) {
					YYUtil.toastUser(ChangeNickActivity.this, R.string.operate_succ);
					// Posted on the input view, so the result and finish run 200 ms after the
					// success toast.
					mInputView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent it = new Intent();
							// Returns the string that was sent, not a value read from the
							// response.
							it.putExtra("nick", nick);
							setResult(RESULT_OK, it);
							finish();
						}
					}, 200);
				} else {
					WaitingTask.closeDialog();
					YYUtil.toastUser(ChangeNickActivity.this, base.getShowTip(ChangeNickActivity.this));
				}
			}
			
			@Override
			public void onFailure(int code, Header[] head, String resp, Throwable tx) {
				WaitingTask.closeDialog();
				YYUtil.toastUser(ChangeNickActivity.this, R.string.network_connect_failed);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The Save text view set up in onCreate.
		case R.id.flat_title_righttv:
			saveNickName();
			break;
		case R.id.edittext_line_clear:
			mInputView.setText("");
			break;
		}
	}
	
}
