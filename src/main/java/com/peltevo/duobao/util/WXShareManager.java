/*
 * Sends text or web-page shares to WeChat chats or Moments and passes share and payment results to
 * the registered listeners. getInstant returns the shared instance and creates the SDK handle
 * once, registered with the app id from resources. Without that handle the share methods return
 * silently. The public shareImg stores the title, description, link and scene, fetches the
 * thumbnail on a worker thread when an image URL is given, and leaves the actual send to mHandler.
 * setResult and setPayResult forward to whichever listener was set last.
 */
package com.peltevo.duobao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.mars.util.MBitmapCacheManager;
import com.mars.util.MThreadManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peltevo.duobao.R;

/**
 * 微信功能管理 *
 */
public class WXShareManager {
	private static WXShareManager mWxShareManager;

	/**
	 * This field is static and created at most once, and it stays null while the app id resource
	 * is blank.
	 */
	private static IWXAPI wxApi;
	private String mText;
	private String mContent;
	private String mUrl;

	private int mType;
	/**
	 * FRIEND sends to a single chat; any other type value, FGROUP included, posts to Moments.
	 */
	public static final int FRIEND = 0;
	public static final int FGROUP = 1;

	private OnShareEndListener mListener;
	private OnWeiXinPayListener mOnWeiXinPayListener;

	Bitmap bitmap = null;
	Context mContext;

	private WXShareManager() {

	}

	public static WXShareManager getInstant(Context context) {
		if (mWxShareManager == null) {
			mWxShareManager = new WXShareManager();
		}

		String appid = context.getString(R.string.wxkey);
		if (wxApi == null && !appid.equals("")) {
			wxApi = WXAPIFactory.createWXAPI(context, appid);
			wxApi.registerApp(appid);
		}
		return mWxShareManager;
	}

	/**
	 * 发送文本到好友或朋友圈 **
	 */
	public void shareText(Context context, String content, int type, OnShareEndListener listener) {
		if (wxApi == null) {
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			YYUtil.toastUser(context, R.string.install_weixin_first);
			return;
		}
		// The listener is replaced only when the share gets past the install check.
		this.mListener = listener;

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，也可以不设置标题和缩略图
		msg.description = content;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标示一个请求
		req.message = msg;
		req.scene = type == FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		// 向微信发送这个请求
		wxApi.sendReq(req);
	}

	// 发送小图在左的一张图
	private void shareImg(Context context) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mText;
		msg.description = mContent;

		// A failed download leaves bitmap null, so the launcher icon is used instead. A bitmap
		// recycled by an earlier share is replaced in the same way.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}

		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		// createScaledBitmap returns the source itself when it is already 150x150
		if (thumb != bitmap) {
			bitmap.recycle();
		}
		msg.thumbData = YYUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标示一个请求
		req.message = msg;
		req.scene = mType == FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
	}

	/**
	 * 发送图到好友或朋友圈 **
	 */
	public void shareImg(Context context, String text, String content, String url, final String imgUrl, int type, OnShareEndListener listener) {
		if (wxApi == null)
			return;

		// The application context is kept because mHandler needs a Context after the download
		// finishes.
		mContext = context.getApplicationContext();

		if (!wxApi.isWXAppInstalled()) {
			YYUtil.toastUser(context, R.string.install_weixin_first);
			return;
		}
		this.mListener = listener;
		this.mText = text;
		this.mContent = content;
		this.mUrl = url;
		this.mType = type;

		if (imgUrl != null && !imgUrl.equals("")) {
			final MBitmapCacheManager mBitmapCacheManager = MBitmapCacheManager.getIntant(context);
			MThreadManager.getInstant().run(new Runnable() {
				@Override
				public void run() {
					// The download runs off the calling thread, and message 1 hands the send back
					// to mHandler's thread.
					bitmap = mBitmapCacheManager.downLoadBitmapNoThread(imgUrl);
					mHandler.sendEmptyMessage(1);
				}
			});
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			shareImg(context);
		}
	}
	
	/**
	 * Bound to the thread that created the instance through getInstant. Every message, whatever
	 * its what value, triggers a share built from the stored fields.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			shareImg(mContext);
		}
	};

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type; for example, "text" and 12345 give
		// "text12345", so requests made in different milliseconds get distinct ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public interface OnWeiXinPayListener {
		public void onPayed(boolean success);
	}

	public void setOnWeiXinPayListener(OnWeiXinPayListener listener) {
		mOnWeiXinPayListener = listener;
	}

	public void setPayResult(boolean success) {
		if (mOnWeiXinPayListener != null) {
			mOnWeiXinPayListener.onPayed(success);
		}
	}

	public interface OnShareEndListener {
		public void onShareEnd(int code);
	}

	/**
	 * Forwards code to the listener from the latest share that passed the install check; if no
	 * listener was set, nothing happens.
	 */
	public void setResult(int code) {
		if (mListener != null) {
			mListener.onShareEnd(code);
		}
	}
}
