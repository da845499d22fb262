/*
 * Builds a settings screen of four rows plus a logout item, all sent to one onClick that
 * dispatches by view id. The targets are an FAQ web page, an update check, an about page, clearing
 * the image loader's disk cache, and logout. On create it walks the disk cache directory and shows
 * the total size in the cache row. A string resource supplies the title when the base class found
 * none in the intent.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltevo.duobao.beans.UpdateVersionBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.UpdateUtil;
import com.peltevo.duobao.util.YYUtil;

import java.io.File;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * 设置页面
 *
 */
public class SettingActivity extends AbsFlatTitleActivity implements View.OnClickListener {
	ProfileLineHelper mQaLayout, mUpdateLayout, mAboutLayout, mClearCacheLayout;
	TextView mLogoutView, mUpdateMarkView;
	
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		
		// The fallback applies only when the base class left mTitle empty.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.setting);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addMainContentView(R.layout.setting_layout);
		
		mQaLayout = new ProfileLineHelper(this, R.id.setting_qa_layout);
		mUpdateLayout = new ProfileLineHelper(this, R.id.setting_update_layout);
		mAboutLayout = new ProfileLineHelper(this, R.id.setting_about_layout);
		mClearCacheLayout = new ProfileLineHelper(this, R.id.setting_clearcache_layout);
		mLogoutView = (TextView) findViewById(R.id.setting_logout);
		mUpdateMarkView = (TextView) findViewById(R.id.setting_update_mark);
		mUpdateMarkView.setVisibility(View.INVISIBLE);
		
		mQaLayout.layout.setOnClickListener(this);
		mQaLayout.layout.setBackgroundResource(R.drawable.normal_white_bg);
		mUpdateLayout.layout.setOnClickListener(this);
		mUpdateLayout.layout.setBackgroundResource(R.drawable.normal_white_bg);
		mAboutLayout.layout.setOnClickListener(this);
		mAboutLayout.layout.setBackgroundResource(R.drawable.normal_white_bg);
		mClearCacheLayout.layout.setOnClickListener(this);
		mClearCacheLayout.layout.setBackgroundResource(R.drawable.normal_white_bg);
		mLogoutView.setOnClickListener(this);
		mLogoutView.setBackgroundResource(R.drawable.normal_white_bg);
		
		//setText
		mQaLayout.titleView.setText(R.string.q_and_a);
		mUpdateLayout.titleView.setText(R.string.check_update);
		mAboutLayout.titleView.setText(R.string.about_app);
		mClearCacheLayout.titleView.setText(R.string.clear_cache);
		mQaLayout.descView.setText("");
		mUpdateLayout.descView.setText(YYUtil.getVersionName(this));
		mAboutLayout.descView.setText("");
		
		// The arrow is hidden on the cache and update rows.
		mClearCacheLayout.moreView.setVisibility(View.INVISIBLE);
		mUpdateLayout.moreView.setVisibility(View.INVISIBLE);
		
		countDiskCacheSize();
	}
	
	//响应点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_qa_layout:
			{
				//问与答
				String url = YYUtil.htmlUrl(this, "/bao/question.php");
				YYUtil.jumpUrl(this, url);
			}
			break;
		case R.id.setting_update_layout:
			{
				//版本更新
				WaitingTask.showWait(this);
				// The wait dialog is closed in both callbacks. An empty response or an
				// unsuccessful result ends silently. An isnew value of "1" opens the upgrade
				// dialog, and any other value shows a toast.
				NetAdapterC.checkUpdate(this, "1", new AsyncStringHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						WaitingTask.closeDialog();
						if (!TextUtils.isEmpty(response)) {
							UpdateVersionBean bean = new UpdateVersionBean(response);
							if (bean != null && bean.isResultSuccess()) {
								if ("1".equals(bean.isnew))
									UpdateUtil.getInstance(SettingActivity.this).showUpgradeDialog(SettingActivity.this, bean);
								else
									YYUtil.toastUser(SettingActivity.this, R.string.no_new_version);
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						WaitingTask.closeDialog();
					}
					
				});
			}
			break;
		case R.id.setting_about_layout:
			{
				//关于
				Intent intent = new Intent();
				intent.putExtra("title", getString(R.string.about_app));
				intent.setClass(SettingActivity.this, ActivityAbout.class);
				startActivity(intent);
			}
			break;
		case R.id.setting_clearcache_layout:
			{
				//清空缓存
				ImgLoaderUtil.getImageLoader(this).clearDiskCache();
				// The size label is set to "0" directly instead of being counted again.
				mClearCacheLayout.descView.setText("0");
			}
			break;
		case R.id.setting_logout:
			{
				//登出 - 清空用户信息
				NetAdapterC.setUserBean(this, null, true, "");
				EventBus.getDefault().post(new EventBusUtil.LoginStateEvent(null));
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds file lengths recursively through subdirectories; a path that is neither a file nor a
	 * directory counts as 0.
	 */
	long countFileSize(File file) {
		long size = 0;
		if (file.isFile()) {
			size += file.length();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i ++) {
				size += countFileSize(files[i]);
			}
		}
		return size;
	}
	
	void countDiskCacheSize() {
		File file = ImgLoaderUtil.getImageLoader(this).getDiskCache().getDirectory();
		long size = countFileSize(file);
		String sizeStr = "0";
		// Sizes over 500 MB show a capped label. Over 1 MB they show whole MB, truncated
		// (3,500,000 bytes gives "3MB"). Over 1 KB they show whole KB. Anything up to 1024 bytes
		// shows "0".
		if (size > 500 * 1024 * 1024) {
			sizeStr = "> 500MB";
		} else if (size > 1024 * 1024) {
			sizeStr = (size / (1024 * 1024)) + "MB"; 
		} else if (size > 1024) {
			sizeStr = (size / 1024) + "KB";
		}
		mClearCacheLayout.descView.setText(sizeStr);
	}
}
