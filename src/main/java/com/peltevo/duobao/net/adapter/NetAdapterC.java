/*
 * Builds and sends the user-side HTTP requests for login, registration, verification codes,
 * password reset, cart, orders, payments, recharge records and share posts. Most methods fill a
 * RequestParams with an "act" selector and post it with post_req to a path resolved by getApiPath,
 * mostly /phone/bao.php. Login with credentials, normal registration and password reset instead
 * put their fields in a map and send it through post_rsa_req under the field name "input". The
 * class also holds the current user and passport in static fields. These are filled lazily from a
 * file cache and SPUtil preferences, and setUserBean writes or clears those stores.
 */
package com.peltevo.duobao.net.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.SPUtil;
import com.peltevo.duobao.util.YYUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用户相关
 */
public class NetAdapterC extends NetAdapter {
    /**
     * In-memory current user. Null means it has not been loaded yet, or it was cleared by
     * setUserBean; getUserBean then reloads it from the "CacheUserBean" file entry.
     */
    private static UserBean mUserBean;
    /**
     * Cached passport. Null means preferences have not been read yet. setUserBean stores "" on
     * logout, so getPassport does not read preferences again until the process restarts.
     */
    private static String mPassport;

    /**
     * 自主登陆
     *
     * @param context
     * @param responseHandler
     */
    public static void login(Context context, AsyncHttpResponseHandler responseHandler) {
        // Device login sends only model and OS release. Both login overloads use
        // /phone/blogin.php; they differ in their fields and in post_req versus post_rsa_req.
        RequestParams params = new RequestParams();
        params.add("model", Build.MODEL);
        params.add("os", android.os.Build.VERSION.RELEASE);
        String url = getApiPath(context, "/phone/blogin.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 普通登录
     *
     * @param context
     * @param user
     * @param pass
     * @param checked     是否需要验证码
     * @param vcode       验证码
     * @param responseHandler
     */
    public static void login(Context context, String user, String pass, String checked, String vcode, AsyncHttpResponseHandler responseHandler) {
        // Credentials are collected in a map and sent as the single "input" field through
        // post_rsa_req, not as separate form fields.
        Map<String, String> pmt = new HashMap<>();
        pmt.put("account", user);
        pmt.put("passwd", pass);
        pmt.put("imei", YYUtil.getDeviceId(context));
        pmt.put("act", "coin");
        pmt.put("needcode", checked);
        pmt.put("code", vcode);
        pmt.put("model", Build.MODEL);
        pmt.put("os", android.os.Build.VERSION.RELEASE);
        // Concatenating with "" turns a null version name into the text "null" rather than
        // dropping the field.
        pmt.put("version", "" + YYUtil.getVersionName(context));
        String url = getApiPath(context, "/phone/blogin.php");
        post_rsa_req(context, url, pmt, "input", responseHandler);
    }

    /**
     * 一键注册
     *
     * @param context
     * @param responseHandler
     */
    public static void reg(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "coin");
        // Reuses the stored UGID so repeated quick registrations from one install send the same
        // id; a fresh random UUID is used only when none is stored.
        String ugid = SPUtil.getInstant(context).get("UGID", "").toString();
        if (TextUtils.isEmpty(ugid)) {
            ugid = UUID.randomUUID().toString();
        }
        params.add("rfid", context.getString(R.string.rfid));
        // The UGID is saved before the request is posted, so it persists even if the registration
        // call fails, and the next call reuses it.
        SPUtil.getInstant(context).save("UGID", ugid);
        params.add("ugid", ugid);
        params.add("imei", YYUtil.getDeviceId(context));
        String url = getApiPath(context, "/phone/bquick.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 普通注册
     *
     * @param context
     * @param phone
     * @param pwd
     * @param code
     * @param referfid 邀请码
     * @param responseHandler
     */
    public static void reg(Context context, String phone, String pwd, String code, String referfid, AsyncHttpResponseHandler responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "coin");
        params.put("phone", phone);
        params.put("passwd", pwd);
        params.put("code", code);
        params.put("invite", referfid);
        params.put("rfid", context.getString(R.string.rfid));
        // Unlike quick registration, a newly generated UGID is not saved here. Until quick
        // registration stores one, each call sends a different random id.
        String ugid = SPUtil.getInstant(context).get("UGID", "").toString();
        if (ugid.equals("")) {
            ugid = UUID.randomUUID().toString();
        }
        params.put("ugid", ugid);
        params.put("imei", YYUtil.getDeviceId(context));
        params.put("version", "" + YYUtil.getVersionName(context));
        String url = getApiPath(context, "/phone/breg.php");
        // Sent through post_rsa_req under "input", like the credential login, because the map
        // carries the password.
        post_rsa_req(context, url, params, "input", responseHandler);
    }

    /**
     * 发送验证码
     *
     * @param context         上下文
     * @param act
     * @param phone           手机号码
     * @param check           验证码类型
     * @param responseHandler
     */
    public static void sendCode(Context context, String act, String phone, String check, AsyncHttpResponseHandler responseHandler) {
        // Plain post; the caller's "check" value travels in the "reason" field and "act" is passed
        // through unchanged.
        RequestParams params = new RequestParams();
        params.add("act", act);
        params.add("phone", phone);
        params.add("reason", check);
        String url = getApiPath(context, "/phone/bsms.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 重置密码
     */
    public static void forgetPass(Context context, String phone, String pass, String vcode, AsyncHttpResponseHandler responseHandler) {
        // The new password and SMS code go through post_rsa_req under "input", the same as login
        // and registration.
        Map<String, String> pmt = new HashMap<>();
        pmt.put("phone", phone);
        pmt.put("passwd", pass);
        pmt.put("code", vcode);
        pmt.put("version", "" + YYUtil.getVersionName(context));
        String url = getApiPath(context, "/phone/breset.php");
        post_rsa_req(context, url, pmt, "input", responseHandler);
    }

    /**
     * Fetching the cart reuses submitCart with null data, so the request is act=submitcart with no
     * "data" field.
     */
    public static void getCart(Context context, AsyncHttpResponseHandler responseHandler) {
        submitCart(context, null, responseHandler);
    }

    /**
     * Sends exactly the same request as getCart (act=submitcart with no data); callers differ only
     * in how they read the reply.
     */
    public static void getCanPickTickets(Context context, AsyncHttpResponseHandler responseHandler) {
        submitCart(context, null, responseHandler);
    }

    /**
     * 获取我的应用宝
     */
    public static void getMyYingBao(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "myyingbao");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }


    /**
     * 结算购物车
     *
     * @param context
     * @param multiIssueIds 购物车项目标识,为空时不传
     */
    public static void submitCart(Context context, String multiIssueIds, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "submitcart");
        // Null or empty ids leave "data" out entirely. getCart and getCanPickTickets rely on this
        // to send a bare submitcart request.
        if (!TextUtils.isEmpty(multiIssueIds))
            params.add("data", multiIssueIds);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 添加购物车
     *
     * @param context         上下文
     * @param data            购物车数据
     * @param responseHandler
     */
    public static void addCart(Context context, String data, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "addcart");
        // The cart data string is forwarded unchanged; any formatting is up to the caller.
        params.add("data", data);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }


    /**
     * 下单
     *
     * @param context         上下文
     * @param ticket          标识
     * @param responseHandler
     */
    public static void addOrder(Context context, String ticket, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "addorder");
        // The ticket is optional; when it is null or empty the order request carries only
        // act=addorder.
        if (!TextUtils.isEmpty(ticket))
            params.add("ticket", ticket);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 清理部分购物车
     *
     * @param context         上下文
     * @param data            要清理的项目id
     * @param responseHandler
     */
    public static void delCart(Context context, String data, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "delcart");
        // The ids to remove are sent as one preformatted string in "data".
        params.add("data", data);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 清理购物车
     *
     * @param context
     * @param responseHandler
     */
    public static void clearCart(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "clearcart");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取应用宝列表
     *
     * @param context         上下文
     * @param page            页
     * @param type            状态
     * @param responseHandler
     */
    public static void getTickets(Context context, int page, String type, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "getticket");
        params.add("status", type);
        // The page number goes out as "start" unchanged; no offset is computed here. For example,
        // page 2 sends start=2 with size set to the shared DefaultPageSize.
        params.add("start", "" + page);
        params.add("size", "" + DefaultPageSize);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 生成定单/第三方定单标识
     *
     * @param context         上下文
     * @param orderId         定单号
     * @param pay_type        支付方式
     * @param wflag           支付渠道标识
     * @param responseHandler
     */
    public static void getPaydata(Context context, String orderId, String pay_type, String wflag, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "getpaydata");
        params.add("orderid", orderId);
        params.add("ptype", pay_type);
        // The order id, payment type and channel flag are forwarded as-is; this method does no
        // checking.
        params.add("wflag", wflag);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 支付失败,取消定单
     *
     * @param context         上下文
     * @param orderId         定单号
     * @param responseHandler
     */
    public static void payFailed(Context context, String orderId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Uses the "cancelorder" action, so a failed payment is reported by cancelling the order
        // by its id.
        params.add("act", "cancelorder");
        params.add("orderid", orderId);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 生成充值定单/第三方定单标识
     *
     * @param context
     * @param ptype           支付方式
     * @param rmb             金额
     * @param responseHandler
     */
    public static void chargeOrder(Context context, String ptype, int rmb, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "chargeorder");
        params.add("ptype", ptype);
        // The integer amount is sent as decimal text, e.g. rmb 50 becomes prmb=50.
        params.add("prmb", "" + rmb);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 生成流量充值定单/第三方定单标识
     *
     * @param context
     * @param ptype           支付方式
     * @param setid           流量商品id
     * @param phone           手机号
     * @param responseHandler
     */
    public static void flowOrder(Context context, String ptype, String setid, String phone, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "addfloworder");
        params.add("ptype", ptype);
        // The flow product id and target phone are sent together; the phone is not validated here.
        params.add("setid", setid);
        params.add("phone", phone);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取充值记录
     *
     * @param context
     * @param page
     * @param responseHandler
     */
    public static void getChargeRecord(Context context, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "chargerecord");
        // Paging works like getTickets: page as "start", DefaultPageSize as "size".
        params.add("start", "" + page);
        params.add("size", "" + DefaultPageSize);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取流量充值表
     *
     * @param context         上下文
     * @param page            页
     * @param responseHandler
     */
    public static void getFlowChargeRecord(Context context, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "floworderlist");
        params.add("start", "" + page);
        params.add("size", "" + DefaultPageSize);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取用户可以竞猜的礼品的列表
     *
     * @param context
     * @param responseHandler
     */
    public static void getGuessGifts(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "guessgiftlist");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 更新
     *
     * @param context         上下文
     * @param self            是否提示已是最新版本
     * @param responseHandler
     */
    public static void checkUpdate(Context context, String self, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Uses put instead of add with a fixed apptype value; "isself" carries the caller's flag
        // for whether to report an already current version.
        params.put("apptype", "9");
        params.put("isself", self);
        params.put("imei", YYUtil.getDeviceId(context));
        String url = getApiPath(context, "/phone/bupdate.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 发送分享结果
     *
     * @param context
     * @param msg             分享结果
     * @param responseHandler
     */
    public static void postShareResult(Context context, String msg, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "usershare");            //分享结果回调
        // The share outcome text is sent in "reason", the same field name sendCode uses for the
        // code type.
        params.add("reason", msg);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取启动页LOGO
     *
     * @param context         上下文
     * @param responseHandler
     */
    public static void getStartLogos(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "startlogo");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 自己参与的定单列表
     *
     * @param context         上下文
     * @param page            第几页
     * @param status          状态码
     * @param responseHandler
     */
    public static void myBetRecord(Context context, int page, String status, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "mybetrecord");
        // The status code filters the records; paging follows the same start/size pattern as the
        // other list calls.
        params.add("status", status);
        params.add("start", "" + page);
        params.add("size", "" + DefaultPageSize);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取最近中奖列表
     *
     * @param context
     * @param responseHandler
     */
    public static void latestWinList(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "latestwinlist");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取充值通知
     **/
    public static void flowChargeNotice(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "chargemesslist");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 充值支付结果回调
     *
     * @param context         上下文
     * @param orderid         订单号
     * @param responseHandler
     */
    public static void getChargeResult(Context context, String orderid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "chargermb");
        // Polls the result of a recharge payment by order id using the "chargermb" action.
        params.add("orderid", orderid);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 流量充值结果回调
     *
     * @param context         上下文
     * @param orderid         订单号
     * @param responseHandler
     */
    public static void getFlowChargeResult(Context context, String orderid, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "flowpayres");
        // Same shape as getChargeResult, but uses the "flowpayres" action for flow recharge
        // orders.
        params.add("orderid", orderid);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 支付结果获取
     *
     * @param context
     * @param ticket          订单号
     * @param page            页数
     * @param responseHandler
     */
    public static void getResultAfterBetPay(Context context, String ticket, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "payresult");
        // The ticket is sent under "orderid", and the results are paged with start/size.
        params.add("orderid", ticket);
        params.add("start", "" + page);
        params.add("size", "" + DefaultPageSize);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取用户充值页所有提示
     *
     * @param context         上下文
     * @param responseHandler
     */
    public static void getUserTip(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "getusertip");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取流量充值信息
     *
     * @param context
     * @param phone           手机号
     * @param responseHandler
     */
    public static void getFlowChargeInfo(Context context, String phone, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "flowlist");
        // The phone number is sent so the flow packages returned can match that number.
        params.add("phone", phone);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取我可分享的中奖列表
     *
     * @param context         上下文
     * @param page            页
     * @param responseHandler
     */
    public static void myShareOrderList(Context context, int page, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "cansharelist");
        // Lists winning orders the user can still share, paged like the other lists.
        params.add("start", "" + page);
        params.add("size", "" + DefaultPageSize);
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 获取邀请好友邀请码
     *
     * @param context         上下文
     * @param responseHandler
     */
    public static void getInviteFriendInfo(Context context, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "appshare");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    /**
     * 晒单图片上传(一次最多上传五张)
     *
     * @param context         上下文
     * @param files           晒单物图片路径
     * @param responseHandler
     */
    public static void uploadShareImages(Context context, ArrayList<String> files, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "sharepic");
        try {
            // Only the first five paths are attached, as pic1..pic5. A list of seven paths sends
            // pic1..pic5 and ignores the last two. A null list throws before anything is sent.
            for (int i = 0; i < Math.min(files.size(), 5); i++) {
                params.put("pic" + (i + 1), new File(files.get(i)));
            }
            String url = getApiPath(context, "/phone/bupload.php");
            // Upload goes to /phone/bupload.php rather than bao.php. It is posted only if every
            // attached file was found.
            post_req(context, url, params, responseHandler);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            responseHandler.onFailure(0, null, null, new Throwable("file not exist"));
        }
    }

    /**
     * 我的中奖晒单
     *
     * @param context         上下文
     * @param issueId         项目编码
     * @param imgStr          未使用
     * @param title           中奖贴标题
     * @param body            内容
     * @param imgs            上传成功后返回的图片标识
     * @param responseHandler
     */
    public static void orderShare(Context context, String issueId, String imgStr, String title, String body, String[] imgs,
                                  AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.add("act", "ordershare");
        params.add("issueid", issueId);
        params.add("title", title);
        params.add("content", body);

        // Image ids become pic1..picN with no cap, unlike uploadShareImages. A null array throws
        // here before any request is made.
        for (int i = 0; i < imgs.length; i++) {
            params.add("pic" + (i + 1), imgs[i]);
        }
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }

    public static void getTopicon(Context context, AsyncHttpResponseHandler responseHandler) {
        // Sends only act=topicon, with no paging or other fields.
        RequestParams params = new RequestParams();
        params.add("act", "topicon");
        String url = getApiPath(context, "/phone/bao.php");
        post_req(context, url, params, responseHandler);
    }


    /**
     * 设置当前用户; save为true时同时写入本地缓存, userBean为null时清除登录信息
     */
    public static void setUserBean(Context context, UserBean userBean, boolean save, String phone) {
        // Memory is updated whatever "save" is. Passing null clears the user, and the passport
        // becomes "", not null.
        mUserBean = userBean;
        mPassport = ((mUserBean == null)) ? "" : mUserBean.passport;
        // With save false or a null context only memory changes. The file cache and preferences
        // keep the previous user, which is loaded again after a restart.
        if (save && context != null) {
            if (userBean != null) {
                // Login path: caches the user object, clears the logout flag, stores the passport,
                // and syncs the online cart count from the bean.
                userBean.saveToFile(context, "CacheUserBean");
                SPUtil.getInstant(context).save("logout", false);
                SPUtil.getInstant(context).save("passport", userBean.passport);
                // The phone is overwritten only when one is given, so a refresh without a phone
                // keeps the earlier stored number and hasLogin stays true.
                if (!TextUtils.isEmpty(phone))
                    SPUtil.getInstant(context).save("phone", phone);
                LocalCartUtil.getInstance().setOnLineCartNum(userBean.cart_num);
            } else {
                // Logout path: clears the local cart and overwrites the cache with an empty
                // UserBean.
                LocalCartUtil.getInstance().clearCart(context);
                new UserBean().saveToFile(context, "CacheUserBean");

                // Blanking both passport and phone makes hasLogin return false after logout, even
                // if the process restarts.
                SPUtil.getInstant(context).save("logout", true);
                SPUtil.getInstant(context).save("passport", "");
                SPUtil.getInstant(context).save("phone", "");
            }

        }
    }

    public static UserBean getUserBean(Context context) {
        // Loads lazily from the file cache once. After a saved logout the cache holds an empty
        // UserBean, so this returns whatever loadFromFile yields for that entry rather than a
        // plain null.
        if (mUserBean == null) {
            mUserBean = (UserBean) UserBean.loadFromFile(context, "CacheUserBean");
        }
        return mUserBean;
    }

    public static void updateUserInfo(Context context, String nick, String logo) {
        // getUserBean returns the object held in mUserBean, so these edits change the in-memory
        // user as well as the file.
        UserBean userBean = getUserBean(context);
        if (userBean != null) {
            // Null arguments leave the existing field unchanged; an empty string does overwrite
            // it. Nothing happens when no user can be loaded.
            if (nick != null)
                userBean.nick = nick;
            if (logo != null)
                userBean.logo = logo;
            userBean.saveToFile(context, "CacheUserBean");
        }
    }

    public static String getPassport(Context context) {
        // Preferences are read only while the cache is null. A later save with save=false changes
        // only memory, so the stored and cached passports can differ.
        if (mPassport == null) {
            mPassport = SPUtil.getInstant(context).get("passport", "").toString();
        }
        // Never returns null, so callers can pass the result straight to string checks.
        return ((mPassport == null) ? "" : mPassport);
    }

    public static boolean hasLogin(Context context) {
        // Both a passport and a stored phone are required. For example, passport "abc" with an
        // empty stored phone reports not logged in.
        String phone = (String) SPUtil.getInstant(context).get("phone", "");
        return !TextUtils.isEmpty(getPassport(context)) && !TextUtils.isEmpty(phone);
    }

}
