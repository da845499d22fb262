/*
 * About screen that places its layout in the flat-title content area and fills info rows with
 * version and support-contact strings. Tapping the support rows either copies the QQ text or opens
 * the dialer. The version row runs an update check, which shows a wait dialog and then either an
 * upgrade dialog or a toast. Tapping the icon enough times within a time window opens a web page.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.beans.UpdateVersionBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.QRCodeUtil;
import com.peltevo.duobao.util.UpdateUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.TitleDescHorLine;

import org.apache.http.Header;

/**
 * 关于
 */
public class ActivityAbout extends AbsFlatTitleActivity implements
	View.OnClickListener {

	private TextView about_version_tv;
	private TitleDescHorLine about_lay_qq_group;// qq群
	private TitleDescHorLine about_version_line;
	private TitleDescHorLine about_copyright_line;
	private TitleDescHorLine about_lay_phone;
    private TitleDescHorLine about_lay_tips;

	private ImageView about_erweima;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // super.onCreate must come first because it sets the flat-title layout that owns the
        // content frame. initView then needs this content to be in place for its findViewById
        // calls.
        addMainContentView(R.layout.about);
        
	    initView();
    }

	private void initView() {
		about_version_tv = (TextView) findViewById(R.id.about_version_tv);
		about_version_line = (TitleDescHorLine) findViewById(R.id.about_version_line);
		about_copyright_line = (TitleDescHorLine) findViewById(R.id.about_copyright_line);
		about_lay_qq_group = (TitleDescHorLine) findViewById(R.id.about_lay_qq_group);
		about_lay_phone = (TitleDescHorLine) findViewById(R.id.about_lay_phone);
		about_lay_tips = (TitleDescHorLine) findViewById(R.id.about_lay_tips);
		findViewById(R.id.about_icon).setOnClickListener(this);
		about_version_tv.setText(YYUtil.getVersionName(this));
		// Each TitleDescHorLine row exposes title, description and arrow views; rows that only
		// show information hide the arrow.
		about_version_line.mTitleView.setText(R.string.check_update);
		about_copyright_line.mTitleView.setText(R.string.version_title);
		about_copyright_line.mImgMore.setVisibility(View.INVISIBLE);
		about_copyright_line.mDescView.setText(YYUtil.getVersionName(this));

		about_lay_qq_group.mTitleView.setText(R.string.kefu_qq_title);
		about_lay_qq_group.mImgMore.setVisibility(View.INVISIBLE);
		about_lay_qq_group.mDescView.setText(R.string.kefu_qq_msg);

		about_lay_phone.mTitleView.setText(R.string.kefu_phone_title);
		about_lay_phone.mImgMore.setVisibility(View.INVISIBLE);
		about_lay_phone.mDescView.setText(R.string.kefu_phone_msg);
		
		about_lay_tips.mTitleView.setText(R.string.kefu_info_more);
		about_lay_tips.mImgMore.setVisibility(View.INVISIBLE);
		
		about_lay_phone.setOnClickListener(this);
		about_lay_qq_group.setOnClickListener(this);
        about_erweima = (ImageView) findViewById(R.id.about_erweima);
		about_version_line.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wait dialog is closed in both onSuccess and onFailure, so it comes down
				// however the request ends.
				WaitingTask.showWait(ActivityAbout.this);
				NetAdapterC.checkUpdate(ActivityAbout.this, "1", new AsyncStringHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						WaitingTask.closeDialog();
		                // Empty content, or a result that is not successful, closes the dialog
		                // with no message.
		                if (!TextUtils.isEmpty(content)) {
		                	UpdateVersionBean updateVersionBean = new UpdateVersionBean(content);
		                	// 数据获取成功
		                	if (updateVersionBean != null
		                			&& updateVersionBean.isResultSuccess()) {
		                		// isnew is compared as the string "1"; any other value, including
		                		// null, is reported as no new version.
		                		if ("1".equals(updateVersionBean.isnew)) {
									UpdateUtil.getInstance(
											ActivityAbout.this).showUpgradeDialog(
											ActivityAbout.this, updateVersionBean);
		                		}else {
		                			// 不需要更新
									YYUtil.toastUser(ActivityAbout.this, R.string.no_new_version);
		                		}
		                	}
		                }
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
						WaitingTask.closeDialog();
					}
				});
			}
		});
	}

	/**
	 * Tap counter for the icon. The reset runnable and the click handler both run on the main
	 * thread, so no locking is needed.
	 */
	int clickCount=0;
	
	void aboutClick(){
	    // The 30-second reset is scheduled only on the first tap of a round, so the window is
	    // measured from that tap.
	    if(clickCount==0){
	        about_version_tv.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    clickCount=0;
                }
            }, 30000);
	    }
	    // Taps 1 to 50 raise the count to 50. The 51st tap within the window, and every tap after
	    // it until the reset, starts WebActivity with a local asset URL.
	    if(clickCount<50){
	        clickCount++;
	    }else{
	        Intent intent=new Intent();
	        intent.putExtra("url", "file:///android_asset/test.html");
	        intent.setClass(this, WebActivity.class);
	        startActivity(intent);
	    }
	}
	
	@Override
	public void onClick(View v) {
		// The version row is missing here because it has its own listener, set in initView.
		switch (v.getId()) {
			case R.id.about_icon:
				aboutClick();
				break;
			case R.id.about_lay_qq_group:
				copyQQGroup();
				break;
			case R.id.about_lay_phone:
				callPhone(getString(R.string.kefu_phone_msg));
				break;
			default:
				break;
		}
	}

	/**
	 * The toast is shown before the copy; the copied text is the same string shown in the QQ row.
	 */
	void copyQQGroup() {
		YYUtil.toastUser(this, getString(R.string.qq_have_copy));
		YYUtil.copyToClipBoard(this, getString(R.string.kefu_qq_msg));
	}

	void callPhone(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void createQr(){
		final String filePath = Environment.getExternalStorageDirectory() + "/yhyyyb.jpg" ;
		YYUtil.err("filePath " + filePath);
		new Thread(new Runnable() {
            public void run() {
            	final boolean success =QRCodeUtil.createQRImage("http://img.example/i/bao/bqr_" + getString(R.string.rfid) + ".png", 800, 800,
            			BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),filePath) ;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (success) {
                        	about_erweima.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    }
                });
            }
        }).start();
	}
}
