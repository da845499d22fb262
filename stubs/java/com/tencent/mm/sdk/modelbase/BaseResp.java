package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base: what the WeChat app hands back. errCode 0 is
 * success, -2 cancelled by the user.
 */
public class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
