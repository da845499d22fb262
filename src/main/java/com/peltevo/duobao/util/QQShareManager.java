/*
 * Sends web-link shares to QQ and Qzone through the Tencent SDK, using one shared instance and one
 * static Tencent client. Each share call remembers its listener so that onActivityResult, which
 * the host activity must forward, can hand the returned data to that same listener.
 */
package com.peltevo.duobao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QQShareManager {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static QQShareManager manager;
	private static Tencent mTencent;
	private IUiListener mCurrentIUiListener;

	/**
	 * The Tencent client is created once, with the context of the first call; contexts passed
	 * later are not used.
	 */
	public static QQShareManager getInstant(Context c) {
		if (manager == null) {
			manager = new QQShareManager();
		}
		if (mTencent == null)
			mTencent = Tencent.createInstance(APP_ID, c);
		return manager;
	}

	private QQShareManager() {

	}

	public void shareToQQ(Activity activity, String title, String imageUrl,
			String targetUrl, String summary, String appName,
			IUiListener listener) {
		Bundle params = new Bundle();
		// Both share methods send the same req_type value.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("imageUrl", imageUrl);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("appName", appName);
		mCurrentIUiListener = listener;
		YYUtil.err(activity + "------------" + params + "=====listener==="
				+ listener);
		mTencent.shareToQQ(activity, params, listener);
	}

	public void shareQzone(Activity activity, String title, String imageUrl,
			String targetUrl, String summary, String appName,
			IUiListener listener) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		ArrayList<String> imgUrlList = new ArrayList<String>();
		imgUrlList.add(imageUrl);
		// Qzone takes images as a list of URLs, so the single URL is wrapped; shareToQQ passes it
		// as a plain string.
		params.putStringArrayList("imageUrl", imgUrlList);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("appName", appName);
		mCurrentIUiListener = listener;
		mTencent.shareToQzone(activity, params, listener);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Does nothing until a share call has set a listener.
		if (mTencent != null && mCurrentIUiListener != null) {
			com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, mCurrentIUiListener);
		} 
	}
}
