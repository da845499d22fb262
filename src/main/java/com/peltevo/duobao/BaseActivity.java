/*
 * Base activity for the app. It registers with EventBus for the activity's lifetime and forwards
 * login and buy-cart events to hooks that subclasses can override. It reports resume and pause to
 * Umeng analytics and offers an optional double-press-to-exit back button. It also provides a
 * lazily built network-error overlay whose tap calls retryLoadFromNet when connected, and it
 * forwards activity results to QQShareManager. Subclasses call onRequiredNetRequestFailed on a
 * failed load and override retryLoadFromNet to reload.
 */
package com.peltevo.duobao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.QQShareManager;
import com.peltevo.duobao.util.YYUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends Activity {

    public static final String DkJsInterface = "DkJs";
    public static final String DkJsScheme = "DkJsScheme";

    // android与JS交互相关操作

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity and keeps delivering events to it.
        EventBus.getDefault().register(this);

        firstBackPressTime = 0;
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHappenLoginStateEvent(EventBusUtil.LoginStateEvent event) {
        // The annotated methods only delegate, so subclasses override the plain hooks without
        // redeclaring @Subscribe.
        onLoginStateEvent(event);
    }

    public void onLoginStateEvent(EventBusUtil.LoginStateEvent event) {
        UserBean user = event.getUserBean();
        if (user != null) {
            YYUtil.err("login event " + user.nick);
        }
    }

    @Subscribe
    public void onHappenBuycartEvent(EventBusUtil.BuycartEvent event) {
        onBuycartEvent(event);
    }

    public void onBuycartEvent(EventBusUtil.BuycartEvent event) {
        YYUtil.err("buycart number " + event.getBuycartNum());
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 当调用方法enableBackConfirm(true)启用退出确认后，当用户连续两次点击返回键才退出当前Activity，
     * 第一次点击时会提醒用户再次点击一次确认退出。
     */
    private boolean enableBackConfirm = false;
    private long firstBackPressTime; // 点击返回键（后退按钮）的时间

    public void enableBackConfirm(boolean enable) {
        enableBackConfirm = enable;
    }

    /**
     * 实现enableBackConfirm(true)后，子类可以重载onBackPressed(),但必须调用对应的
     * super.onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // Trace with confirm enabled: the first press stores the time, shows a toast and schedules
        // a reset after 2000 ms. A second press within those 2 s finds a nonzero time and exits,
        // while a press after the reset counts as a first press again.
        if (enableBackConfirm && (firstBackPressTime) <= 0) {
            firstBackPressTime = System.currentTimeMillis();
            YYUtil.toastUser(this, R.string.press_again_to_exit);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstBackPressTime = 0;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    protected View mNetErrorView;

    public boolean isShowingNetErrorLayoutView() {
        return (mNetErrorView != null && mNetErrorView.getParent() != null && mNetErrorView.getVisibility() == View.VISIBLE);
    }

    @SuppressLint("InflateParams")
    public View getNetErrorLayoutView() {
        // Built once and reused; the error image reflects connectivity only when the view is first
        // created.
        if (mNetErrorView == null) {
            View root = LayoutInflater.from(this).inflate(R.layout.network_error_layout, null, false);
            ImageView imgView = (ImageView) root.findViewById(R.id.network_error_imageview);
            if (YYUtil.isNetworkConnected(this)) {
                imgView.setImageResource(R.drawable.webview_error);
            } else {
                imgView.setImageResource(R.drawable.webview_error_nonet);
            }
            root.setOnClickListener(netretryLoadListener);
            mNetErrorView = root;
        }
        mNetErrorView.setVisibility(View.VISIBLE);
        return mNetErrorView;
    }

    protected View.OnClickListener netretryLoadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a connection the tap only shows a toast, so retryLoadFromNet runs only when
            // a request can succeed.
            if (YYUtil.isNetworkConnected(BaseActivity.this)) {
                retryLoadFromNet();
            } else {
                YYUtil.toastUser(BaseActivity.this, R.string.network_connect_failed);
            }
        }

    };

    /**
     * Default fallback for subclasses that don't reload in place: it just tells the user to
     * re-enter the page.
     */
    public void retryLoadFromNet() {
        YYUtil.toastUser(this, R.string.re_enter_page_tip);
    }

    public void removeNetErrorView() {
        // Detaching rather than hiding lets onRequiredNetRequestFailed re-add the same view on the
        // next failure.
        if (mNetErrorView != null) {
            ((ViewGroup) mNetErrorView.getParent()).removeView(mNetErrorView);
        }
    }

    public void onRequiredNetRequestFailed() {
        // Prevents stacking a second overlay on a visible one. A detached overlay from an earlier
        // failure is reused and made visible again.
        if (!isShowingNetErrorLayoutView()) {
            addContentView(getNetErrorLayoutView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on so QQ sharing gets its callback; subclasses overriding this
        // method must call super, as AddressListActivity does.
        QQShareManager.getInstant(this).onActivityResult(requestCode, resultCode, data);
    }
}
