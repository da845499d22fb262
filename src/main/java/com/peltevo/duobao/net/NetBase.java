/*
 * Provides the shared HTTP plumbing for the app's API calls. Each request helper first merges
 * common fields (passport, version, device id, locale, platform) into the caller's parameters,
 * then sends the request through one shared async client. Version and device values are read once
 * into static fields and reused by later calls. A separate path serializes a map, encrypts it with
 * an embedded RSA public key and posts it as a single form field.
 */
package com.peltevo.duobao.net;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.MBase64Utils;
import com.peltevo.duobao.util.MRSAUtils;
import com.peltevo.duobao.util.YYUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NetBase {





    /**
     * One client instance serves every helper except post_req_with_timeout, so its settings apply
     * to all of those requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();


    static {
        // Timeout in milliseconds, which is 25 seconds, for the shared client.
        client.setTimeout(25000);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }


    /**
     * Filled lazily by appendCommParams and reused afterwards; a value of 0 or an empty string
     * makes the next call try to read it again.
     */
    public static int appVersionCode;
    public static String appVersionName;
    public static String deviceID;

    /**
     * Adds the common fields to a RequestParams, creating one when null, and returns it, so
     * callers must use the returned object. The context is dereferenced for its resources, so it
     * must not be null.
     */
    public static RequestParams appendCommParams(RequestParams params, Context context){
        if (params == null) {
            params = new RequestParams();
        }

        // A passport supplied by the caller wins; the stored passport is added only when the key
        // is absent and the stored value is non-empty.
        if (!params.has("passport")) {
            String passport = NetAdapterC.getPassport(context);
            if (!TextUtils.isEmpty(passport)) {
                params.add("passport", passport);
            }
        }

        if (appVersionCode <= 0 && context != null){
            appVersionCode = YYUtil.getVersionCode(context);
        }
        if (TextUtils.isEmpty(appVersionName)){
            appVersionName = YYUtil.getVersionName(context);
        }
        if (TextUtils.isEmpty(deviceID)){
            deviceID = YYUtil.getDeviceId(context);
        }


        // Each field is sent only when it is known, so an unreadable version or device id is left
        // out instead of being sent as 0 or an empty value.
        if (appVersionCode > 0){
            params.put("versionCode", appVersionCode);
        }

        if (!TextUtils.isEmpty(appVersionName)){
            params.put("version", appVersionName);
        }
        if (!TextUtils.isEmpty(deviceID)){
            params.put("imei", deviceID);
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // Both parts are required: a locale with language zh and country CN yields lang=zh-CN,
        // while a locale with only a language sends no lang field.
        if (!TextUtils.isEmpty(lang)&&!TextUtils.isEmpty(country)) {
            params.put("lang", lang + "-" + country);
        }

        params.put("from","android");
        return params;
    }

    /**
     * Performs the same merge as the RequestParams overload on a plain string map, writing
     * versionCode as text; a null map is replaced by a new HashMap, which is returned.
     */
    public static Map<String, String> appendCommParams(Map<String, String> params, Context context){
        if (params == null){
            params = new HashMap<String, String>();
        }

        if (!params.containsKey("passport")){
            String passport = NetAdapterC.getPassport(context);
            if (!TextUtils.isEmpty(passport)){
                params.put("passport", passport);
            }
        }

        if (appVersionCode <= 0 && context != null){
            appVersionCode = YYUtil.getVersionCode(context);
        }
        if (TextUtils.isEmpty(appVersionName)){
            appVersionName = YYUtil.getVersionName(context);
        }
        if (TextUtils.isEmpty(deviceID)){
            deviceID = YYUtil.getDeviceId(context);
        }


        if (appVersionCode > 0){
            params.put("versionCode", ""+appVersionCode);
        }

        if (!TextUtils.isEmpty(appVersionName)){
            params.put("version", appVersionName);
        }
        if (!TextUtils.isEmpty(deviceID)){
            params.put("imei", deviceID);
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(lang)&&!TextUtils.isEmpty(country)) {
            params.put("lang", lang + "-" + country);
        }

        params.put("from","android");
        return params;
    }
    public static void get_req(Context context, String url, RequestParams params,
                               AsyncHttpResponseHandler responseHandler) {
        // The reassignment matters because appendCommParams returns a new object when params is
        // null.
        params = appendCommParams(params, context);
        YYUtil.err("get "+ url + "?" + params);
        client.get(url, params, responseHandler);
    }

    public static void post_req(Context context, String url, RequestParams params,
                                AsyncHttpResponseHandler responseHandler) {
        params = appendCommParams(params, context);
        YYUtil.err(url + "?" + params);
        client.post(url, params, responseHandler);
    }

    public static void post_req_with_timeout(Context context, String url, RequestParams params,
                                AsyncHttpResponseHandler responseHandler,int timeout) {
        // A new client carries the custom timeout, so the shared client's 25-second setting stays
        // unchanged for other requests.
        AsyncHttpClient timeoutClient = new AsyncHttpClient();
        timeoutClient.setTimeout(timeout);
        params = appendCommParams(params, context);
        timeoutClient.post(url, params, responseHandler);
    }

    public static void post_map_req(Context context, String url, Map<String, String> params,
                                AsyncHttpResponseHandler responseHandler) {
        // The map is copied into a RequestParams first so the common fields can be merged through
        // the RequestParams overload.
        RequestParams rp = appendCommParams(new RequestParams(params), context);
        client.post(url, rp, responseHandler);
    }

    /**
     * Sends the map as one encrypted form field named by encryptKey. The map is URL-encoded as
     * a=1&b=2, encrypted with the embedded public key, Base64-encoded and posted as UTF-8 form
     * data. Common parameters are not appended on this path. If the encoded data is empty or any
     * step throws, the handler's onFailure runs at once on the calling thread with status -1.
     */
    public static void post_rsa_req(Context context, String url, Map<String, String> params,String encryptKey,
                                    AsyncHttpResponseHandler responseHandler){
        boolean isSuccess = false;
        String requestData = getRequestData(params, "UTF-8");
        if (requestData != null && !requestData.equals("")){
            try {
                // getBytes uses the platform default charset, while the values inside the string
                // were already percent-encoded as UTF-8.
                String encryptVal = MBase64Utils.encode(MRSAUtils.encryptByPublicKey(requestData.getBytes(),publicKey));
                BasicNameValuePair bn = new BasicNameValuePair(encryptKey,encryptVal);
                List<NameValuePair> lnp = new ArrayList<NameValuePair>();
                lnp.add(bn);
                UrlEncodedFormEntity req = new UrlEncodedFormEntity(lnp, HTTP.UTF_8);
                client.post(context,url,req,null,responseHandler);
                isSuccess = true;
            }catch (Exception e){

            }
        }

        if (!isSuccess){
            // For an AsyncStringHandler this reaches its byte-array override, which forwards a
            // null response string when its fragment check passes.
            responseHandler.onFailure(-1,null,null,null);
        }

    }

    /**
     * Joins the entries as key=encoded value separated by &, in the map's iteration order; for
     * {name: "a b"} the result is name=a+b. An empty map makes deleteCharAt(-1) throw and a null
     * value makes the encoder throw, and both cases return an empty string.
     */
    private static String getRequestData(Map<String,String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),encode)).append("&");
            }
            // Removes the trailing & that the loop leaves behind.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            stringBuffer.setLength(0);
        }

        String response = "";
        try {
            response = stringBuffer.toString();
        }catch (Exception e){

        }
        return response;
    }

    /**
     * Base64 text of the public key that post_rsa_req passes to MRSAUtils.encryptByPublicKey.
     */
    private static final String publicKey = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAyQdVE788E38KIYxOQtZAJXDJ" +
            "XVp9otDHTJmp+tX7fooWXeBEDXEzjTXRLs8ER+nWFauhGOi3Or7u6Nn7bPCQgPRf" +
            "AsW1QxbW78/+7Wld/noYyQNyfSMILr74oMtWpsdJMfKFPrks9CfK0VpfByrcJjTS" +
            "eiQv6p+DbSJeRJceScr0+4bDHtHMw1nn3LNsZfX6PXrYVihWORSAgHCahKfuGUCl" +
            "mx+U9LpvtV6IiVwWY0VSAMmAzjPd7aPHwsUfTAVyIDvCa84sB+cn/C/CJqvuQTRp" +
            "byNfASexU77GjRzLJ4pIMeO/0J/aTzQ1fdLLuHPOYEnaspdsktPFRCDSeCcOWWY1" +
            "Lp0Wfp4M2at80r0vBIj/J6/1ZdjrxpEHDDDst1vQfFdLnxcQF2gZi01gbgFzKIHD" +
            "c6KhT7ISiuiFHfMA3a73ctHvbhHbZPt8K/i6227SVE6rVtPUk278bB3oQnhkIOG6" +
            "ca82oLW8ku+9OllZbo5XOBI2wBk6IlLzBk9W/uv5AeP2wWOq/rlMRRJ0icTRr0HE" +
            "FFVaT6teEUU8Zl733hzHGS4ySa6wth6QPeVCJ4j6kLXlbamvYpRFY+RXJcyCg1JF" +
            "YNaLLSoEDz51KLVtSdEnWf96vEO0A1tR4jzb7tholmexGri2l83sxPjpXfKAVwIo" +
            "LjmVJ+TxcOQVzUm2yWUCAwEAAQ==";

}
