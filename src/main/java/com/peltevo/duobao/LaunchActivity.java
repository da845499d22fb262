/*
 * Shows the launch screen and signs the user in before opening MainActivity. After a logout
 * recorded in preferences it skips the network. With a stored passport it logs in; without one it
 * registers, passing either response, success or failure, to onSucc. onSucc stores or clears the
 * user and, like the logout path, posts MSG_SHOW_AD after 1.5 seconds. That message tries to show
 * a random cached start logo and waits three seconds, or goes on at once if none is shown, before
 * MSG_GOTO_MAIN starts MainActivity and finishes this screen.
 */
package com.peltevo.duobao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.mars.util.MUtil;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.SPUtil;
import com.peltevo.duobao.util.YYUtil;

import java.io.File;
import java.util.Random;

import org.apache.http.Header;

/**
 * 加载广告页
 *
 */
@SuppressLint("NewApi")
public class LaunchActivity extends BaseActivity {

    public static final String BG_KEY = "BG_KEY";
    LinearLayout lay;
    private static final int MSG_SHOW_AD = 1;
    private static final int MSG_GOTO_MAIN = 2;
    /**
     * MSG_SHOW_AD always leads to MSG_GOTO_MAIN, so every path through onCreate ends in
     * MainActivity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_AD:
                if(trySetStartLogo(lay)){
                    handler.sendEmptyMessageDelayed(MSG_GOTO_MAIN, 3000);
                }else{
                    handler.sendEmptyMessage(MSG_GOTO_MAIN);
                }

                break;
            case MSG_GOTO_MAIN:
                Intent mIntent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(mIntent);
                finish();
                break;
            }
        }

    };
    private String mNotifyFlag;
    private String mNotifyParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        lay = (LinearLayout) findViewById(R.id.launch_logo);
        if ("2".equals(SPUtil.getInstant(LaunchActivity.this).get(BG_KEY, "1").toString())) {
            lay.setBackgroundResource(R.drawable.launch_logo);
        } else {
            lay.setBackgroundResource(R.drawable.launch_logo);
        }
        String p = NetAdapterC.getPassport(this);
        // The stored logout flag defaults to false; when it is set, no login or registration
        // request is made.
        boolean mIsClickLogout = (Boolean) SPUtil.getInstant(this).get("logout", false);
        if(mIsClickLogout){
            handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 1500);
        }else if(!TextUtils.isEmpty(p)){
            NetAdapterC.login(LaunchActivity.this, new AsyncStringHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    onSucc(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    // Failures also go through onSucc, so the launch moves on even without a
                    // response.
                    onSucc(responseString);
                }

            });
        }else{
            NetAdapterC.reg(this,new AsyncStringHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    onSucc(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    onSucc(responseString);
                }

            });
        }
    }

    /**
     * 尝试设置设置StartLogo
     * @param v
     */
    private boolean trySetStartLogo(LinearLayout v) {
        // Only tried when a passport is stored. Any exception while listing or decoding leaves the
        // result false, so the caller goes to the main screen without delay.
        boolean isSucc = false;
        String p = NetAdapterC.getPassport(getApplicationContext());
        if(!TextUtils.isEmpty(p)){
            try {
                String folderPath = getStartLogCacheFolder();
                File file = new File(folderPath);
                if(null != file){
                    File[] files = file.listFiles();
                    if(null != files && files.length > 0){
                        Random random = new Random();
                        // Picks one cached file uniformly; with three files nextInt(3) returns 0,
                        // 1 or 2.
                        File mFile = files[random.nextInt(files.length)];
                        @SuppressWarnings("deprecation")
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), mFile.getAbsolutePath());
                        v.setBackgroundDrawable(drawable);
                        isSucc = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return isSucc;
    }

    private String getStartLogCacheFolder(){
        String folderPath = MUtil.getCacheFolder(this) + "startLogo";
        MUtil.createFolder(folderPath);
        return folderPath;
    }

    protected boolean statisticsMe() {
        return false;
    }

    /**
     * An empty result leaves the stored user unchanged. A parsed success is saved, and a ret of
     * fail in any letter case clears the user with an empty string. Any other ret keeps the stored
     * user.
     */
    public void onSucc(String result) {
        YYUtil.err("=========result  " + result);
        UserBean mData = null;
        if (!TextUtils.isEmpty(result)) {
            mData = new UserBean(result);
        }
        if (!TextUtils.isEmpty(result)) {
            if (mData != null && mData.isResultSuccess()) {
                NetAdapterC.setUserBean(this, mData, true, null);
            } else if (mData != null && "fail".equalsIgnoreCase(mData.ret)) {
                NetAdapterC.setUserBean(this, null, true, "");
            }
        }
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 1500);
    }


}
