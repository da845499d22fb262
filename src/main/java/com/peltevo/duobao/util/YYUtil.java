package com.peltevo.duobao.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.peltevo.duobao.AllCategoryActivity;
import com.peltevo.duobao.CategoryActivity;
import com.peltevo.duobao.ChargeActivity;
import com.peltevo.duobao.DetailActivity;
import com.peltevo.duobao.FlowChargeActivity;
import com.peltevo.duobao.InviteFriendsActivity;
import com.peltevo.duobao.MainActivity;
import com.peltevo.duobao.PayResultActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.SearchActivity;
import com.peltevo.duobao.SharePrizeActivity;
import com.peltevo.duobao.SharePrizeDetailActivity;
import com.peltevo.duobao.ShowFragActivity;
import com.peltevo.duobao.TenCategoryActivity;
import com.peltevo.duobao.UserCenterActivity;
import com.peltevo.duobao.WebActivity;
import com.peltevo.duobao.beans.AddCartResultBean;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class YYUtil {

	/** 首页 */
	public static String SchemeHostMainpage = "mainpage";
	/** 按总需求排序的所有商品 */
	public static String SchemeHostAllcatpage = "allcatpage";
	/** 分类商品 */
	public static String SchemeHostCatpage = "catpage";
	/** 搜索页面 */
	public static String SchemeHostSearchpage = "searchpage";
	/** 十元购商品 */
	public static String SchemeHostTencategory = "tencategory";
	/** 详情页面 */
	public static String SchemeHostDetailPage = "detailpage";
	/** 晒单流页 */
	public static String SchemeHostShareprize = "shareprize";
	/** 晒单详情 */
	public static String SchemeHostShareDetail = "sharedetail";
	/** 福利播报 */
	public static String SchemeHostFragpage = "fragpage";
	/** 个人中心 */
	public static String SchemeHostUcenterPage = "usercenter";
	/** 流量充值 */
	public static String SchemeHostFlowChargePage = "flowcharge";
	/** 话费充值 */
	public static String SchemeHostChargePage = "charge";
	/** 邀请有奖 */
	public static String SchemeHostInvite = "invite";

	/**
	 * Index i here pairs with index i of SchemeClassList, so a new host needs its activity at the
	 * same position in both arrays; for example "detailpage" sits at index 5 and maps to
	 * DetailActivity.
	 */
	public static String[] SchemeHostList = { YYUtil.SchemeHostMainpage,
			YYUtil.SchemeHostAllcatpage, YYUtil.SchemeHostCatpage,
			YYUtil.SchemeHostSearchpage, YYUtil.SchemeHostTencategory,
			YYUtil.SchemeHostDetailPage, YYUtil.SchemeHostShareprize,
			YYUtil.SchemeHostShareDetail, YYUtil.SchemeHostFragpage,
			YYUtil.SchemeHostUcenterPage, YYUtil.SchemeHostFlowChargePage,
			YYUtil.SchemeHostChargePage, YYUtil.SchemeHostInvite };

	public static Class[] SchemeClassList = { MainActivity.class,
			AllCategoryActivity.class, CategoryActivity.class,
			SearchActivity.class, TenCategoryActivity.class,
			DetailActivity.class, SharePrizeActivity.class,
			SharePrizeDetailActivity.class, ShowFragActivity.class,
			UserCenterActivity.class, FlowChargeActivity.class,
			ChargeActivity.class, InviteFriendsActivity.class };

	public static void toastUser(Context c, String tip) {
		Toast.makeText(c, tip, Toast.LENGTH_LONG).show();
	}

	/**
	 * Resolves the string resource first, so an unknown id throws Resources.NotFoundException
	 * before any toast appears.
	 */
	public static void toastUser(Context c, int tipRes) {
		Toast.makeText(c, c.getString(tipRes), Toast.LENGTH_LONG).show();
	}

	public static void err(String msg) {
	}

	public static String getDeviceId(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives an empty string instead of null when the telephony service reports no device id,
		// so callers can concatenate the result directly.
		return tm.getDeviceId() == null ? "" : tm.getDeviceId();
	}

	public static String getVersionName(Context context) {
		// Stays empty when the lookup throws, since every exception is swallowed below.
		String version = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;

			pi = pm.getPackageInfo(context.getPackageName(), 0);

			version = pi.versionName;

		} catch (Exception e) {
		}
		return version;
	}

	public static String getAndroidId(Context c) {
		return Settings.System.getString(c.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		// An empty result means the package is not installed, because NameNotFoundException leaves
		// this value unchanged; otherwise it holds the installed version name.
		String version = "";
		try {

			PackageInfo pi = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static Map<String, String> getQueryOfUrl(URL url) {
		// Returns null, not an empty map, when the URL is null or has no query. Only pairs with
		// exactly one "=" and a non-empty key and value are kept, so "a=1&b=&c=2=3" yields just
		// {a=1}. Values are not URL-decoded, and a repeated key keeps its last value.
		Map<String, String> ret = null;
		if (url == null || TextUtils.isEmpty(url.getQuery())) {
			ret = null;
		} else {
			ret = new HashMap<String, String>();
			String[] qs = url.getQuery().split("&");
			for (int i = 0; i < qs.length; i++) {
				String[] kv = qs[i].split("=");
				if (kv.length == 2 && !TextUtils.isEmpty(kv[0])
						&& !TextUtils.isEmpty(kv[1])) {
					ret.put(kv[0], kv[1]);
				}
			}
		}
		return ret;

	}

	public static String queryToUrlString(Map<String, String> queryMap) {
		// Joins entries as k=v separated by "&" with no encoding. The order follows the map's key
		// iteration, so a HashMap may reorder parameters. Null or empty input gives "".
		String ret = "";
		if (queryMap == null || queryMap.isEmpty()) {
			ret = "";
		} else {
			Iterator<String> it = queryMap.keySet().iterator();
			boolean isFirst = true;
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				String k = it.next();
				String v = queryMap.get(k);
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append("&");
				}
				sb.append(k);
				sb.append("=");
				sb.append(v);
			}

			ret = sb.toString();

		}
		return ret;
	}

	public static String getUrlRemoveQuery(String u) {
		String ret = u;
		if (!TextUtils.isEmpty(u)) {
			ret = u.split("\\?")[0];
		}
		return ret;
	}

	public static String setUrlAssignQueryValue(String u, String k, String v) {
		String ret = u;
		try {
			URL url = new URL(u);
			String hostStr = url.getProtocol() + "://" + url.getHost();
			int port = url.getPort();
			// getPort returns -1 when the URL names no port, so only an explicit port is appended.
			if (port >= 0) {
				hostStr += ":" + url.getPort();
			}
			String pathStr = url.getPath();
			if (!pathStr.startsWith("/")) {
				hostStr += "/";
			}
			hostStr += pathStr;
			Map<String, String> qMap = getQueryOfUrl(url);
			if (qMap == null) {
				qMap = new HashMap<String, String>();
			}
			qMap.put(k, v);
			String qStr = queryToUrlString(qMap);
			ret = hostStr;
			if (!TextUtils.isEmpty(qStr)) {
				ret += "?" + qStr;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 安装应用
	 * 
	 * @param context
	 * @param file
	 */
	public static void installAPK(Context context, File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String currentMillionSecondToString() {
		// Second precision in the default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HH.mm.ss");
		Date date = new Date();
		String str = format.format(date);
		return str;
	}

	private static Drawable appMainDefaultDrawable = null;

	/**
	 * 应用默认的占位图
	 * 
	 * @param context
	 * @return
	 */
	public static Drawable getAppMainPlaceHolderDrawable(Context context) {
		// Loaded once into a static field, so every caller shares one Drawable instance for the
		// life of the process, loaded through the first caller's context.
		if (appMainDefaultDrawable == null) {
			appMainDefaultDrawable = context.getResources().getDrawable(
					R.drawable.img_blank);
		}
		return appMainDefaultDrawable;
	}

	public static Class urlPathMapToActivityName(String path) {
		Class ret = null;
		if (!TextUtils.isEmpty(path)) {
			int l = SchemeHostList.length;
			// Linear scan in which the first matching host returns the class at the same index. An
			// empty or unknown path gives null, and jumpUrl then starts nothing.
			for (int i = 0; i < l; i += 1) {
				String p = SchemeHostList[i];
				if (TextUtils.equals(path, p)) {
					return SchemeClassList[i];
				}
			}
		}
		return ret;
	}

	@SuppressLint("DefaultLocale")
	public static void jumpUrl(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!TextUtils.isEmpty(scheme)) {
			if (scheme != null && "DkJsScheme".equalsIgnoreCase(scheme)) {
				String host = uri.getHost();
				Class cls = urlPathMapToActivityName(host);

				if (cls != null) {
					Intent intent = new Intent();
					intent.setClass(activity, cls);
					Set<String> keys = uri.getQueryParameterNames();
					for (String k : keys) {
						String v = uri.getQueryParameter(k);
						intent.putExtra(k, v);
					}
					// setFlags replaces any other flags, so CLEAR_TOP alone applies, and
					// activities above an existing MainActivity in the task are finished.
					if (cls == MainActivity.class) {
						// 首页单独处理
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					activity.startActivity(intent);
				}
			} else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				// Only http or https links reach here. They open in WebActivity with the full
				// original URL in the "url" extra; any other scheme starts nothing.
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(activity, WebActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 支付结果页
	 * 
	 * @param type
	 * @param id
	 */
	public static void jumpPaySucc(Activity a, int type, String id) {
		Intent intent = new Intent();
		intent.setClass(a, PayResultActivity.class);
		// The order type goes as an int extra and the id as a String extra, and the title comes
		// from resources.
		intent.putExtra("order_type", type);
		intent.putExtra("order_id", id);
		intent.putExtra("title", a.getString(R.string.pay_result_title));
		a.startActivity(intent);
	}

	public static String insertScheme(String url) {
		return "DkJsScheme" + "://" + url;
	}

	/**
	 * 是否昨天
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isYesterday(Calendar c) {
		Calendar today = Calendar.getInstance();
		// Truncating a fresh Calendar gives today's midnight in the default time zone. The window
		// is [midnight - 86,400,000 ms, midnight), a product that fits in an int. So 23:59
		// yesterday returns true and exactly midnight today returns false.
		today.set(Calendar.HOUR_OF_DAY, 00);
		today.set(Calendar.MINUTE, 00);
		today.set(Calendar.SECOND, 00);
		today.set(Calendar.MILLISECOND, 00);
		long now = c.getTimeInMillis();
		if (now < today.getTimeInMillis()
				&& now >= today.getTimeInMillis() - (24 * 3600 * 1000)) {
			return true;
		}
		return false;
	}

	/**
	 * 是否今天
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isToday(Calendar c) {
		Calendar today = Calendar.getInstance();
		// Uses the same midnight start as isYesterday, with the half-open window [midnight,
		// midnight + 24 h), so the next midnight already counts as not today.
		today.set(Calendar.HOUR_OF_DAY, 00);
		today.set(Calendar.MINUTE, 00);
		today.set(Calendar.SECOND, 00);
		today.set(Calendar.MILLISECOND, 00);
		long now = c.getTimeInMillis();
		if (now >= today.getTimeInMillis()
				&& now < today.getTimeInMillis() + (24 * 3600 * 1000)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据pattern规则格式化c
	 * 
	 * @param c
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeString(Calendar c, String pattern) {

		Date d = c.getTime();
		// A new formatter is made per call, so no SimpleDateFormat state is shared between
		// threads; an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String ret = format.format(d);
		return ret;
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// False for a null context or when there is no active network; otherwise it reports
		// whether the active network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 获取当前应用程序的版本号
	 * 
	 * @param context
	 *            上下文对象
	 * @return 当前版本号
	 */
	public static int getVersionCode(Context context) {
		// 获取packagemanager的实例
		int mversionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// Stays 0 when the app's own package lookup fails.
			mversionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mversionCode;
	}

	/**
	 * 格式串化
	 * 
	 * @param context
	 * @param id
	 * @param params
	 * @return
	 */
	public static String formatOutputStr(Context context, int id,
			String... params) {
		String ret = context.getString(id);
		return formatOutputStr(ret, params);
	}

	/**
	 * 格式串化
	 * 
	 * @param ret
	 * @param params
	 * @return
	 */
	public static String formatOutputStr(String ret, String... params) {
		int index = 1;
		// Placeholders are numbered from 1 in argument order, so "$$1 of $$2" with "3" and "10"
		// gives "3 of 10". Each replace covers every occurrence of its placeholder, and a null
		// argument makes replace throw.
		for (String arg : params) {
			ret = ret.replace("$$" + index, arg);
			index += 1;
		}
		return ret;
	}

	/**
	 * 数据缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public static File getDataSaveDir(Context context) {
		// getDir creates the directory if needed, so mkdirs is only a fallback; the folder is
		// private to the app.
		File f = context.getDir("yydb", Context.MODE_PRIVATE);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * 分转元
	 * 
	 * @param fen
	 * @return
	 */
	public static double fenToYuan(int fen) {
		// The double literal 100. avoids integer division, so 1999 fen gives 19.99, not 19. As a
		// binary double, the result may need rounding for display.
		double ret = fen / 100.;
		return ret;
	}

	/**
	 * 位图data
	 * 
	 * @param b
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap b, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output. Recycling
		// happens only after compress has written the pixels, and after that the caller must not
		// use b.
		b.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			b.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public final static File appMiddleDir(Context c) {
		File ret = null;
		// Returns null unless external storage is mounted; otherwise it returns a yunhuiyy folder
		// at the storage root, created if missing.
		String state = Environment.getExternalStorageState();
		if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
			File ed = Environment.getExternalStorageDirectory();
			ret = new File(ed, "yunhuiyy");
			if (!ret.exists()) {
				ret.mkdirs();
			}
		}
		return ret;
	}

	public final static File appDataDir(Context c) {
		File ret = null;
		// A private internal folder, separate from the yydb folder that getDataSaveDir returns.
		ret = c.getDir("yunhuiyy", Context.MODE_PRIVATE);
		if (!ret.exists()) {
			ret.mkdirs();
		}
		return ret;
	}

	private static void computeAddCartNum(DuobaoBean bean) {
		if (bean != null) {
			// Clamps the quantity to the stock left: a request of 15 with 12 left becomes 12. With
			// no positive request the default is 10, also capped, so 7 left gives 7. A null bean
			// is left untouched.
			if (bean.addcartnum > 0) {
				bean.addcartnum = bean.getLeftNum() < bean.addcartnum ? bean
						.getLeftNum() : bean.addcartnum;
			} else {
				bean.addcartnum = bean.getLeftNum() < 10 ? bean.getLeftNum()
						: 10;
			}
		}
	}

	/**
	 * 添加单个商品到购物车
	 * 
	 * @param context
	 * @param bean
	 */
	public static void addCart(final Activity context, final DuobaoBean bean,
			final AsyncStringHandler handler) {
		// Fixes the quantity before either branch reads bean.addcartnum.
		computeAddCartNum(bean);
		// The completion path for both branches. On a successful result it toasts and records the
		// returned cart count. Only when logged in does it also add the item to the local cart,
		// because the logged-out branch has already added it there. Empty content and network
		// failures show a retry toast. The caller's handler, which may be null, runs last in every
		// case.
		AsyncStringHandler h = new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				err(" content " + content);
				if (!TextUtils.isEmpty(content)) {
					AddCartResultBean b = new AddCartResultBean(content);
					if (b.isResultSuccess()) {
						toastUser(context, R.string.add_cart_succ);
						// 更新购物车提示数
						LocalCartUtil.getInstance().setOnLineCartNum(
								b.cart_num);
						// 未登陆时已在下方加入本地购物车
						if (!TextUtils.isEmpty(NetAdapterC.getPassport(context))) {
							try {
								LocalCartUtil.getInstance().addCart(context, bean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						toastUser(context, b.getShowTip(context));
					}
				} else {
					toastUser(context, R.string.retry_network_connect);
				}

				if (handler != null) {
					handler.onSuccess(statusCode, headers, content);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content,
					Throwable error) {
				err(" onFailure content " + content);
				toastUser(context, R.string.retry_network_connect);
				if (handler != null) {
					handler.onFailure(statusCode, headers, content, error);
				}
			}
		};
		// Without a passport the item goes only to the local cart. A result bean built in memory
		// is passed synchronously to h.onSuccess with status 200 and a one-element header array
		// holding null. A failed local add sets ret "fail" plus a tip, which h toasts. With a
		// passport the server instead gets one "issueid*count" item, such as "88*3".
		if (TextUtils.isEmpty(NetAdapterC.getPassport(context))) {
			// 没有登陆添加到本地购物车
			String ret = "fail";
			try {
				LocalCartUtil.getInstance().addCart(context, bean);
				ret = "succ";
			} catch (Exception e) {
				e.printStackTrace();
			}
			AddCartResultBean ab = new AddCartResultBean();
			ab.ret = ret;
			ab.cart_num = LocalCartUtil.getInstance().getCartNum(context);
			if ("fail".equals(ret)) {
				ab.tip = context.getString(R.string.add_cart_failed_unknown);
			}
			h.onSuccess(200, new Header[1], ab.toString());
		} else {
			// 登陆了添加到网络购物车
			NetAdapterC.addCart(context, bean.issueid + "*" + bean.addcartnum,
					h);
		}
	}

	/**
	 * 下单界面批量添加到购物车
	 * 
	 * @param context
	 * @param listBean
	 * @param handler
	 */
	public static void addCart(final Activity context,
			final DuobaoList listBean, final AsyncStringHandler handler) {
		// Same completion logic as the single-item overload, except that the local copy adds the
		// whole list.
		AsyncStringHandler h = new AsyncStringHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				err(" content " + content);
				if (!TextUtils.isEmpty(content)) {
					AddCartResultBean b = new AddCartResultBean(content);
					if (b.isResultSuccess()) {
						toastUser(context, R.string.add_cart_succ);
						// 更新购物车提示数
						LocalCartUtil.getInstance().setOnLineCartNum(
								b.cart_num);
						// 未登陆时已在下方加入本地购物车
						if (!TextUtils.isEmpty(NetAdapterC.getPassport(context))) {
							try {
								LocalCartUtil.getInstance().addCart(context,
										listBean);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						toastUser(context, b.getShowTip(context));
					}
				} else {
					toastUser(context, R.string.retry_network_connect);
				}

				if (handler != null) {
					handler.onSuccess(statusCode, headers, content);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content,
					Throwable error) {
				err(" onFailure content " + content);
				toastUser(context, R.string.retry_network_connect);
				if (handler != null) {
					handler.onFailure(statusCode, headers, content, error);
				}
			}
		};
		if (listBean.gifts != null && !listBean.gifts.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			// Each gift is clamped first and then written as issueid*count plus a comma, so two
			// gifts give "11*3,12*10,".
			for (DuobaoBean b : listBean.gifts) {
				err("===bean.addcartnum  " + b.addcartnum);
				computeAddCartNum(b);
				err("---bean.addcartnum  " + b.addcartnum);
				sb.append(b.issueid).append("*").append(b.addcartnum)
						.append(",");
			}
			String sm = sb.toString();
			// Drops the trailing comma, so "11*3,12*10," becomes "11*3,12*10".
			if (sb.length() > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
				sm = sb.substring(0, sb.length() - 1);
			}
			// When logged out, the whole list goes to the local cart and h gets a synthetic
			// result, as in the single-item path; the joined string is sent only when a passport
			// exists.
			if (TextUtils.isEmpty(NetAdapterC.getPassport(context))) {
				// 没有登陆添加到本地购物车
				String ret = "fail";
				try {
					LocalCartUtil.getInstance().addCart(context, listBean);
					ret = "succ";
				} catch (Exception e) {
					e.printStackTrace();
				}
				AddCartResultBean ab = new AddCartResultBean();
				ab.ret = ret;
				ab.cart_num = LocalCartUtil.getInstance().getCartNum(context);
				if ("fail".equals(ret)) {
					ab.tip = context
							.getString(R.string.add_cart_failed_unknown);
				}
				h.onSuccess(200, new Header[1], ab.toString());
			} else {
				// 登陆了添加到网络购物车
				NetAdapterC.addCart(context, sm, h);
			}
		} else {
			// A null or empty gift list never touches either cart. h.onFailure gets status 400, a
			// fail bean with a tip and a null Throwable, and it passes that null error on to the
			// caller's onFailure.
			BaseBean b = new BaseBean();
			b.ret = "fail";
			b.tip = context.getString(R.string.add_cart_failed_unknown);
			h.onFailure(400, new Header[1], b.toString(), null);
		}
	}

	/**
	 * 从passport中获取uid
	 * 
	 * @param passport
	 * @return
	 */
	public static String getUidFromPassPort(String passport) {
		String ret = "";
		if (!TextUtils.isEmpty(passport)) {
			// The uid is the text before the first dot, so "123.abcd" gives "123". A passport with
			// no dot, or one starting with a dot, gives "".
			if (passport.indexOf(".") > 0) {
				ret = passport.substring(0, passport.indexOf("."));
			}
		}
		return ret;
	}

	/**
	 * 取得一个html页面
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static final String htmlUrl(Context context, String path) {
		return "https://"
				+ context.getString(R.string.mobile)
				+ path;
	}

	/**
	 * Both callbacks are empty. As a non-static inner class, it can only be created through a
	 * YYUtil instance.
	 */
	private class AddCartAsyncStringHandler extends AsyncStringHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers, String content,
				Throwable error) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {

		}
	}

	/***
	 * 追加passort
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static String appendPassport(Context context, String url) {
		String u = url;
		if (!TextUtils.isEmpty(u)) {
			String pp = NetAdapterC.getPassport(context);
			// Both values are appended unencoded, and the passport may be empty. A URL without "?"
			// gets "?version=V&passport=P", and one with a query gets "&version=V&passport=P". The
			// endsWith checks stop a repeat call, and the first branch's own result, from adding
			// the pair again.
			String pa = "version=" + getVersionName(context) + "&" + "passport=" + pp;
			if (!u.contains("?")) {
				u += "?" + pa;
			}
			if (!u.endsWith("&" + pa) && !u.endsWith("?" + pa)) {
				u += "&" + pa;
			}
		}
		return u;
	}

	@SuppressWarnings("deprecation")
	public static boolean copyToClipBoard(Context context, String txt) {
		// Uses the deprecated text-only clipboard API, and true is returned on every path that
		// does not throw.
		ClipboardManager cb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cb.setText(txt);
		return true;
	}
}
