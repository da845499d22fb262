/*
 * Shows an app-upgrade dialog. When the user accepts, it downloads the package into the cache
 * folder, reports progress in a notification, then starts installation. showUpgradeDialog builds
 * the dialog and starts the download on a worker thread. The download reports back through
 * mHandler, whose message codes drive the notification's progress, the positive button's label and
 * the final install call. A single instance is kept, so the dialog, the notification objects and
 * the first Context passed in are shared across all calls.
 */
package com.peltevo.duobao.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RemoteViews;

import com.mars.util.MNetWorkUtil;
import com.mars.util.MThreadManager;
import com.mars.util.MUtil;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.UpdateVersionBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

/**App 升级类<br>
 */
public class UpdateUtil {
	private static UpdateUtil mUpdateUtil;
	
	private Context mContext;
	
	private AlertDialog mUpdateDialog;
	
	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager mNotificationManager;
	
	private UpdateUtil(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * 得到实例<br>
	 * @param context 上下文
	 * @return UpdateUtils
	 */
	public static UpdateUtil getInstance(Context context) {
		// The instance is created once with the first caller's Context, and later callers'
		// contexts are ignored. mHandler uses that stored mContext for its toasts and for
		// installation.
		if (mUpdateUtil == null) {
			mUpdateUtil = new UpdateUtil(context);
		}
		return mUpdateUtil;
	}
	
	/**显示升级对话框，由用户点击更新
	 * @param context 上下文
	 * @param updateVersionBean 升级Bean对象
	 */
	public void showUpgradeDialog(final Context context, final UpdateVersionBean updateVersionBean) {
		if (null != mUpdateDialog) {
			mUpdateDialog.cancel();
		}
		
		int noTextId = R.string.update_dialog_text_later; 
		// When force is "1", the negative button becomes an exit that ends the whole process.
		if ("1".equals(updateVersionBean.force)) {
			noTextId = R.string.update_dialog_text_exit;
		}
		
		String cacheFold = MUtil.getCacheFolder(context);
		String fileName = "";
		try {
			// The file name is the URL's last path segment, URL-decoded; for example,
			// ".../new%20app.apk" gives "new app.apk". getName then drops any directory parts
			// exposed by decoding, and "." or ".." is discarded.
			fileName = URLDecoder.decode(updateVersionBean.url.substring(updateVersionBean.url.lastIndexOf("/") + 1), "utf-8");
			fileName = new File(fileName).getName();
			if (".".equals(fileName) || "..".equals(fileName)) {
				fileName = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// With no cache folder the path stays empty, and accepting then opens the URL in an
		// external viewer instead of downloading.
		final String path = TextUtils.isEmpty(cacheFold) ? "" : cacheFold + fileName;

		
		mUpdateDialog = new AlertDialog.Builder(context).setMessage(context.getString(R.string.update_dialog_msg, updateVersionBean.note == null ? "" : updateVersionBean.note))
		.setPositiveButton(R.string.update_dialog_text_update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Keeps the dialog on screen after this click; see setUpdateDialogCancel.
				setUpdateDialogCancel(mUpdateDialog, false);
				if (!YYUtil.isNetworkConnected(context)) {
					YYUtil.toastUser(context, R.string.network_connect_failed);
				} else {
					if (TextUtils.isEmpty(path)) {
						Uri uri = Uri.parse(updateVersionBean.url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
					} else {
						// For a forced update, or when force is null, the dialog stays up and its
						// disabled button serves as a progress label. Otherwise the dialog is
						// allowed to close.
						if (updateVersionBean.force == null || "1".equals(updateVersionBean.force)) {
							Button button = mUpdateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
							if (null != button) {
								button.setClickable(false);
								button.setText(R.string.downloading);
							}
						} else {
							setUpdateDialogCancel(mUpdateDialog, true);
						}
						
						notification(context);
						// The download runs on a worker thread from MThreadManager and reports
						// back only through messages to mHandler.
						MThreadManager.getInstant().run(new Runnable() {
							@Override
							public void run() {
								MNetWorkUtil.getInstant().downLoadFile(updateVersionBean.url, mHandler, path, "12");
							}
						});
					}
				}
			}
		}).setNegativeButton(noTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if ("1".equals(updateVersionBean.force)) {
					System.exit(0);
				}
			}
		}).create();
		
		// With cancelable false, the back key and outside touches cannot close the dialog, so only
		// the buttons decide.
		mUpdateDialog.setCancelable(false);
		
		try {
			mUpdateDialog.show();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Writes the private mShowing field declared by the dialog's direct superclass, which for an
	 * AlertDialog is Dialog. With it false, the dismiss that follows a button click sees the
	 * dialog as not showing and leaves it on screen; true lets it close. Any failure is only
	 * printed.
	 */
	@SuppressWarnings("rawtypes") 
	private void setUpdateDialogCancel(Dialog dialog, boolean cancelable){
		Class clazz = null;
		Field field;
		try {
			clazz = dialog.getClass().getSuperclass();
			field = clazz.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 自定义布局的Notification  
	public void notification(Context conText) {
		try {
			// Uses notification id 0, the same id that notification(int) and clearNotify target,
			// so one download notification is reused throughout.
			notification = new Notification(R.drawable.ic_launcher, conText.getString(R.string.app_name) + "下载中", System.currentTimeMillis());
			mNotificationManager = (NotificationManager) conText.getSystemService(Context.NOTIFICATION_SERVICE);  
			// 下载过程中通知不可被清除
			notification.flags |= Notification.FLAG_NO_CLEAR;  
			// 创建RemoteViews对象  
			remoteViews = new RemoteViews(conText.getPackageName(), R.layout.layout_notification);
			// 设置标题  
			remoteViews.setTextViewText(R.id.lay_notification_tv_content, conText.getString(R.string.app_name) + "下载中");
			// 使用自定义layout
			notification.contentView = remoteViews;  
			// 显示通知
			mNotificationManager.notify(0, notification); 
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Does nothing until notification(Context) has built remoteViews. The progress value fills a
	 * bar with a maximum of 100 and is shown by re-posting id 0.
	 */
	public void notification(int progress) {
		try {
			if (remoteViews != null) {
				remoteViews.setProgressBar(R.id.lay_notification_progress, 100, progress, false);
				mNotificationManager.notify(0, notification); 
			}
		} catch (Exception e) {
			
		}
	} 
	
	public void clearNotify() {
		if (null != mNotificationManager) {
			mNotificationManager.cancel(0);
		}
	}
	
	/**
	 * This Handler is created without a Looper, so its messages run on the thread that constructed
	 * the instance. Codes -2, -1 and -3 re-enable the button with an error label. Code 200 carries
	 * the downloaded File in obj, and any other value is treated as a progress value.
	 */
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	Button button = null;
        	if (mUpdateDialog != null) {
        		button = mUpdateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        	}
            switch (msg.what) {
            case -2:// 下载错误
            	YYUtil.toastUser(mContext, R.string.down_retry);
                clearNotify();
            	if (null != button) {
                	button.setClickable(true);
					button.setText(R.string.down_retry);
                }
            	break;
            case -1://文件操作错误
            	YYUtil.toastUser(mContext, R.string.no_memory);
            	if (null != button) {
                	button.setClickable(true);
                	button.setText(R.string.no_memory);
                }
            	break;
            case -3:// 网络连接错误
            	YYUtil.toastUser(mContext, R.string.network_err);
            	clearNotify();
            	if (null != button) {
                	button.setClickable(true);
                	button.setText(R.string.network_err);
                }
            	break;
            case 200:
				clearNotify();
				
				File file = (File) msg.obj;
				if (null != button) {
                	button.setClickable(true);
                	button.setText(R.string.download_finished);
                }
				
				// 安装apk
				YYUtil.installAPK(mContext, file);
				break;
            default:
        		notification(msg.what);
        		break; 
            }
        }
    };
}
