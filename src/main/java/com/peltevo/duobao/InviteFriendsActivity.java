/*
 * Shows the invite-friends screen. Without a login it toasts, opens the login page through an app
 * URL and finishes. Otherwise it fetches the share text, link and picture into
 * mInviteFriendInfoBean and hands them to FriendView. Clicks on FriendView's buttons or the
 * matching dialog buttons share that data to a WeChat chat, WeChat moments, QQ or Qzone. WeChat
 * shares show a waiting dialog that closes when onShareEnd reports back or, at the latest, when
 * message 0 fires three seconds later.
 */
package com.peltevo.duobao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.peltevo.duobao.beans.InviteFriendInfoBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.QQShareManager;
import com.peltevo.duobao.util.WXShareManager;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.FriendView;

import org.apache.http.Header;

/**
 * 邀请好友一起
 */
public class InviteFriendsActivity extends AbsFlatTitleActivity implements View.OnClickListener,
        WXShareManager.OnShareEndListener, IUiListener {
    private FriendView mFriendView;
    InviteFriendInfoBean mInviteFriendInfoBean;
    /**
     * Message 0 is the timeout for the waiting dialog shown before a WeChat share.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                WaitingTask.closeDialog();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMainContentView(R.layout.activity_invitefriends);
        if (!NetAdapterC.hasLogin(this)) {
            YYUtil.toastUser(this, R.string.toast_need_login);

            String url = YYUtil.insertScheme(YYUtil.SchemeHostFragpage);

            // Builds the fragment-page URL with fragname=login and the localized login string as
            // the title query value.
            url += "?fragname=login&title=" + getString(R.string.login);

            YYUtil.jumpUrl(this, url);
            // The activity closes right after starting the jump, so the title and FriendView are
            // set up only in the logged-in branch.
            finish();
        } else {
            titleFrag.titleTextView.setText(R.string.invite_friend_title);
            mFriendView = (FriendView) findViewById(R.id.activity_latombola_friend);
            mFriendView.setOnClickListener(this);
            requestShareInfo();
        }
    }

    /***
     * 获取分享信息
     */
    private void requestShareInfo() {
        NetAdapterC.getInviteFriendInfo(this, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A response counts as success only when the body is non-empty and the parsed bean
                // reports success. An empty body, a failed result and a transport failure all end
                // in onRequiredNetRequestFailed. The bean is kept even when its result is not
                // success.
                boolean success = false;
                if (!TextUtils.isEmpty(responseString)) {
                    mInviteFriendInfoBean = new InviteFriendInfoBean(responseString);
                    if (mInviteFriendInfoBean.isResultSuccess()) {
                        mFriendView.setShareInfo(mInviteFriendInfoBean);
                        success = true;
                    }
                }
                if (!success) {
                    onRequiredNetRequestFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                onRequiredNetRequestFailed();
            }
        });
    }

    @Override
    public void retryLoadFromNet() {
        // Clears the error view before repeating the share-info request.
        removeNetErrorView();
        requestShareInfo();
    }

    /**
     * Each share reads mInviteFriendInfoBean, which is assigned only when the share-info request
     * returns a non-empty body.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.friend_share_weixin_friend:
        case R.id.dialog_share_weixin_friend:
            WaitingTask.showWait(this);
            // Closes the waiting dialog after three seconds in case the WeChat callback never
            // comes.
            mHandler.sendEmptyMessageDelayed(0, 3000);
            WXShareManager.getInstant(InviteFriendsActivity.this).shareImg(InviteFriendsActivity.this,
                    mInviteFriendInfoBean.title, mInviteFriendInfoBean.word, mInviteFriendInfoBean.url,
                    mInviteFriendInfoBean.pic, WXShareManager.FRIEND, InviteFriendsActivity.this);
            break;
        case R.id.friend_share_weixin_group:
        case R.id.dialog_share_weixin_group:
            WaitingTask.showWait(this);
            mHandler.sendEmptyMessageDelayed(0, 3000);
            WXShareManager.getInstant(InviteFriendsActivity.this).shareImg(InviteFriendsActivity.this,
                    mInviteFriendInfoBean.word, mInviteFriendInfoBean.word, mInviteFriendInfoBean.url,
                    mInviteFriendInfoBean.pic, WXShareManager.FGROUP, InviteFriendsActivity.this);
            break;
        case R.id.friend_share_qq:
        case R.id.dialog_share_qq:
            // QQ and Qzone shares show no waiting dialog. Their results come back through
            // onComplete, onError and onCancel, which take no action.
            QQShareManager.getInstant(InviteFriendsActivity.this).shareToQQ(InviteFriendsActivity.this,
                    mInviteFriendInfoBean.title, mInviteFriendInfoBean.pic, mInviteFriendInfoBean.url,
                    mInviteFriendInfoBean.word, getString(R.string.app_name), InviteFriendsActivity.this);
            break;
        case R.id.friend_share_qzone:
        case R.id.dialog_share_qzone:
            QQShareManager.getInstant(InviteFriendsActivity.this).shareQzone(InviteFriendsActivity.this,
                    mInviteFriendInfoBean.title, mInviteFriendInfoBean.pic, mInviteFriendInfoBean.url,
                    mInviteFriendInfoBean.word, getString(R.string.app_name), InviteFriendsActivity.this);
            break;
        }
    }

    /**
     * 微信的回调
     */
    @Override
    public void onShareEnd(int errCode) {
        // The pending timeout is removed so it cannot fire later; the dialog is then closed
        // directly.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        WaitingTask.closeDialog();
        switch (errCode) {
        case -4:
            // 分享拒绝
            YYUtil.toastUser(InviteFriendsActivity.this, "分享拒绝");
            break;
        case -2:
            // 分享失败
            YYUtil.toastUser(InviteFriendsActivity.this, "分享失败");
            break;
        case 0:
            // 微信分享成功
            shareSucc();
            break;
        // Other result codes close the dialog without a toast.
        default:

            break;
        }
    }

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError e) {

    }

    @Override
    public void onCancel() {
    }

    private void shareSucc() {
        YYUtil.toastUser(this, "分享成功");
    }
}
