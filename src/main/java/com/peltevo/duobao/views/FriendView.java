/*
 * Shows an invite panel with the invite code spread over equal-width cells, a QR image for the
 * download address and five share buttons. setShareInfo fills the code row at once. It then builds
 * the QR on a background thread, which writes an image file and posts the file's path to the
 * handler; the handler decodes that file into the image view. Every constructor calls init, which
 * looks up all child views once.
 */
package com.peltevo.duobao.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.InviteFriendInfoBean;
import com.peltevo.duobao.util.QRCodeUtil;
import com.peltevo.duobao.util.YYUtil;

import java.io.File;

@SuppressLint("NewApi")
public class FriendView extends LinearLayout {

	private ImageView img_qr_code;
	private LinearLayout layout_code;
	private LinearLayout lay_friend;
	private LinearLayout lay_group;
	private LinearLayout lay_qq;
	private LinearLayout lay_qzone;
	private LinearLayout lay_msg;
	/**
	 * Bound to the looper of the thread that constructs the view. The background thread's message
	 * carries the written file path in obj, and any other payload is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj instanceof String) {
				img_qr_code.setImageBitmap(BitmapFactory
						.decodeFile((String) msg.obj));
			}
		}

	};

	public FriendView(Context context) {
		super(context);
		init();
	}

	public FriendView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public FriendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflated without a parent, so the layout's own root params are dropped; the explicit
		// match-parent params added below make it fill this view.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.firend,
				null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		img_qr_code = (ImageView) view.findViewById(R.id.firend_qr_code);
		layout_code = (LinearLayout) view.findViewById(R.id.friend_tv_code);
		lay_friend = (LinearLayout) view
				.findViewById(R.id.friend_share_weixin_friend);
		lay_group = (LinearLayout) view
				.findViewById(R.id.friend_share_weixin_group);
		lay_qq = (LinearLayout) view.findViewById(R.id.friend_share_qq);
		lay_qzone = (LinearLayout) view.findViewById(R.id.friend_share_qzone);
		lay_msg = (LinearLayout) view.findViewById(R.id.friend_share_msg);

	}

	public void setShareInfo(InviteFriendInfoBean bean) {
		initCode(bean.code);
		createQr(bean.download_url);
	}

	private void createQr(final String downUrl) {
		// Every call targets the same file path in the app's external cache directory.
		final String filePath = img_qr_code.getContext().getExternalCacheDir()
				+ File.separator + "yhyyyb.jpg";
		YYUtil.err("filePath " + filePath);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread and draws a 400 by 400 QR with the launcher icon. Only a
				// successful write posts a message, so a failure leaves the image view as it was.
				boolean created = QRCodeUtil.createQRImage(downUrl, 400, 400,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher), filePath);
				if (created) {
					Message m = handler.obtainMessage(0);
					m.obj = filePath;
					handler.sendMessage(m);
				}
			}
		});
		thread.start();
	}

	/**
	 * Removing the old cells first keeps repeated calls from stacking up, and a null or empty code
	 * leaves the row empty. Each character gets a cell of width 0 and weight 1, so "A7K2" yields
	 * four cells, each a quarter of the row wide.
	 */
	private void initCode(String code) {
		layout_code.removeAllViews();
		if (!TextUtils.isEmpty(code)) {
			for (int i = 0; i < code.length(); i++) {
				TextView view = new TextView(getContext());
				view.setText(code.substring(i, i + 1));
				view.setTextColor(Color.WHITE);
				view.setBackgroundResource(R.drawable.invite_code_bg);
				view.setGravity(Gravity.CENTER);
				// In pixels: for example, scaledDensity 2.0 gives (int)(10 * 2.0 + 0.5) = 20 px.
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10 * getContext().getResources()
						.getDisplayMetrics().scaledDensity + 0.5f));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				layout_code.addView(view, params);
			}
		}
	}

	/**
	 * No listener is set on this view itself. The one listener goes to all five share buttons, and
	 * callers tell them apart by the clicked view's id.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		lay_friend.setOnClickListener(l);
		lay_group.setOnClickListener(l);
		lay_qq.setOnClickListener(l);
		lay_qzone.setOnClickListener(l);
		lay_msg.setOnClickListener(l);
	}
}
