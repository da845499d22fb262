package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's API object. No WeChat app is here: it reports WeChat as not
 * installed, sends nothing, and hands on only a response that an intent carries.
 */
public class IWXAPI {

    /** The intent extra under which a response's error code travels to an entry activity. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private final String appId;

    IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        return this.appId.equals(appId);
    }

    public boolean isWXAppInstalled() {
        return false;
    }

    public boolean isWXAppSupportAPI() {
        return false;
    }

    public boolean sendReq(BaseReq req) {
        return false;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }
}
