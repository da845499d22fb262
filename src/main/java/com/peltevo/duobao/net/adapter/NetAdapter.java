/*
 * Builds the app's API calls as static helpers. Each helper fills a RequestParams with an act
 * value naming the server operation plus its arguments, resolves the endpoint with getApiPath, and
 * hands off to NetBase, which merges the common fields and sends the request asynchronously. The
 * earlier list, search, nickname and address helpers use GET, while the record, confirmation,
 * upload and sharing helpers use POST. Paged calls send a start value and, in most cases,
 * DefaultPageSize as the size. Results arrive only through the supplied handler.
 */
package com.peltevo.duobao.net.adapter;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.net.NetBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class NetAdapter extends NetBase {

    public static int SearchHistorySaveSize = 10;
    /**
     * The page size that paged helpers send as size, and the length that isPageFull compares
     * against.
     */
    public static int DefaultPageSize = 10;

    public static String getApiPath(Context context, String path){
        return  "https://" + context.getString(R.string.domain) + path;
    }



    /**
     * Requests the product list from offset start; type is sent as od and filter as new, and the
     * size is fixed at DefaultPageSize.
     */
    public static void yylist(Context context, int start, int type, int filter, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "giftlist");
        rp.add("start", start + "");
        rp.add("size", DefaultPageSize + "");
        rp.add("od", type + "");
        rp.add("new", filter + "");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * The page argument is sent unchanged as the start field, without being converted to an item
     * offset.
     */
    public static void yynewest(Context context, int page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "latestbetlist");
        rp.add("start", page + "");
        rp.add("size", DefaultPageSize + "");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Only the act field is set here; every other field comes from the common parameters.
     */
    public static void yypromot(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context,"/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.put("act", "topbanner");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }
    
    /**
     * Has the same request shape as yypromot with a different act value.
     */
    public static void flowChargePromot(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler){
    	String url = getApiPath(context,"/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.put("act", "chargebanner");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    public static void yykind(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.put("act", "gifttype");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Requests the products of one category: typeid selects the category and page is sent as
     * start.
     */
    public static void yykindgoods(Context context, String typeID, String page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.put("act", "typeofgift");
        rp.put("typeid", typeID);
        rp.put("start", page);
        rp.put("size", DefaultPageSize);
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Sends the same giftlist request as yylist, with the new filter fixed at 0 and isten=1 added.
     */
    public static void yykindten(Context context, int type, String page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "giftlist");
        rp.add("start", page + "");
        rp.add("size", DefaultPageSize + "");
        rp.add("od", type + "");
        rp.add("new", 0 + "");
        rp.add("isten", 1 + "");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Requests one issue, keyed by the issueid string as given.
     */
    public static void yydetail(Context context, String issueid, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "issuegift");
        rp.add("issueid", issueid);
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Paged by start only; unlike the other list calls, no size field is sent.
     */
    public static void yyrecord(Context context, String issueid, String page, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "issueuserlist");
        rp.add("issueid", issueid);
        rp.add("start", page);
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * No search input is sent, only the act.
     */
    public static void yyhotsearch(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "searchhotgifts");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * The keyword is sent as skey exactly as given; no trimming or empty check happens here.
     */
    public static void yysearch(Context context, String keyword, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "searchgifts");
        rp.add("skey", keyword);
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * The nickname change goes out as a GET through get_req, like the read calls above.
     */
    public static void changenick(Context context, String nickStr, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "updatenick");
        rp.add("nick", nickStr);
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    public static void addrlist(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "uaddrlist");
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * defaddr and addrid are turned into strings by concatenation. addrid is included only when it
     * is non-zero, so an AddressInfo with addrid 0 sends no addrid field.
     */
    public static void addaddr(Context context, AddressInfo addressInfo, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "uaddradd");
        rp.add("name", addressInfo.name);
        rp.add("phone", addressInfo.phone);
        rp.add("province", addressInfo.province);
        rp.add("city", addressInfo.city);
        rp.add("county", addressInfo.county);
        rp.add("addr", addressInfo.addr);
        rp.add("defaddr", addressInfo.defaddr + "");
        if (addressInfo.addrid != 0) {
            rp.add("addrid", addressInfo.addrid + "");
        }
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Deletion also goes through GET, with the id passed as a string.
     */
    public static void deladdr(Context context, String addrID, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "uaddrdel");
        rp.add("addrid", addrID);
        get_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * From here on, the record, confirmation and sharing calls use post_req, so their parameters
     * travel in the request body.
     */
    public static void userVentureRecord(Context context, int index, String userID,
                                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "userbetrecord");
        rp.add("start", index + "");
        rp.add("size", DefaultPageSize + "");
        rp.add("userid", userID);
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Uses the same paging and userid field as userVentureRecord with a different act.
     */
    public static void venturesuccRecord(Context context, int index, String userID,
                                         AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "userwinrecord");
        rp.add("start", index + "");
        rp.add("size", DefaultPageSize + "");
        rp.add("userid", userID);
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Uses the same paging as venturesuccRecord but sends no userid field.
     */
    public static void myventuresuccRecord(Context context, int index,
                                           AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "mywrlist");
        rp.add("start", index + "");
        rp.add("size", DefaultPageSize + "");
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    public static void ventureDetail(Context context, String issueid,
                                     AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "mywrdetail");
        rp.add("issueid", issueid);
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Pairs an issue with a chosen address id in one POST.
     */
    public static void confirmaddr(Context context, String issueid, String addrID,
                                   AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "confirmaddr");
        rp.add("issueid", issueid);
        rp.add("addrid", addrID);
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Only the issueid is sent besides the act and the common fields.
     */
    public static void confirmreceive(Context context, String issueid,
                                      AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "confirmreceipt");
        rp.add("issueid", issueid);
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Posts to the upload endpoint rather than bao.php. RequestParams.put throws
     * FileNotFoundException when the file cannot be read; in that case no request is sent and
     * onFailure runs at once on the calling thread with status 0 and a null body.
     */
    public static void setuserhead(Context context, File file, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bupload.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "setlogo");
        try {
            rp.put("logo", file);

            post_req(context, url, rp, asyncHttpResponseHandler);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            asyncHttpResponseHandler.onFailure(0, null, null, new Throwable("file not exist"));
        }
    }

    /**
     * Lists the shares for one gift, filtered by giftid; userSharelist sends the same act filtered
     * by uid instead.
     */
    public static void sharelist(Context context, String giftid, int index,
                                 AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("giftid", giftid);
        rp.add("start", index + "");
        rp.add("size", DefaultPageSize + "");
        rp.add("act", "ordersharelist");
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    public static void userSharelist(Context context, String userID, int index,
                                     AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("uid", userID);
        rp.add("start", index + "");
        rp.add("size", DefaultPageSize + "");
        rp.add("act", "ordersharelist");
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Sends both issueid and uid to pick out one share.
     */
    public static void sharedetail(Context context, String issueid, String userID,
                                   AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("issueid", issueid);
        rp.add("uid", userID);
        rp.add("act", "shareinfo");
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Lists earlier rounds for a gift id sent as gid, paged by start and DefaultPageSize.
     */
    public static void previousperiodlist(Context context, String gid, int index,
                                          AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = getApiPath(context, "/phone/bao.php");
        RequestParams rp = new RequestParams();
        rp.add("act", "beforebetlist");
        rp.add("gid", gid);
        rp.add("start", index + "");
        rp.add("size", DefaultPageSize + "");
        post_req(context, url, rp, asyncHttpResponseHandler);
    }

    /**
     * Returns true only when the list holds exactly DefaultPageSize items. With a page size of 10,
     * a 10-item list gives true, while 7 items, an empty list or null give false.
     */
    public static boolean isPageFull(List list) {
        if (list != null && list.size() == DefaultPageSize) {
            return true;
        }
        return false;
    }

}
