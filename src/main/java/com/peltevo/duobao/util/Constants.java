/*
 * Holds shared string values: server paths for the phone and bao endpoints, in-memory cache file
 * names, the "0" and "1" flag values, and request keys such as act, passport, phone, version, imei
 * and data. The fields are static final, so callers read them directly and never create an
 * instance.
 */
package com.peltevo.duobao.util;

public class Constants {

	//服务器URL
	public static final String PATH_BAO = "/phone/bao.php";
	//注册
	public static final String PATH_REGISTER="/phone/breg.php";
	//一键注册
	public static final String PATH_REGISTER_QUKELY="/phone/bquick.php";
	//密码找回
	public static final String PATH_FORGET="/phone/breset.php";
	//登录
	public static final String PATH_LOGIN="/phone/blogin.php";
	//短信
	public static final String PATH_SENDMSG="/phone/bsms.php";
	//软件升级
	public static final String PATH_UPDATE="/phone/bupdate.php";
	//上传
	public static final String PATH_Upload="/phone/bupload.php";
	//计算详情
	public static final String PATH_CalcDetail="/bao/ruleinfo.php";
	//商品详情
	public static final String PATH_GoodsDetail="/bao/giftdetail.php";
	//发现
	public static final String PATH_DISCOVER="/bao/discover.php";
	/**
	 * This holds the same path as PATH_GoodsDetail, so both constants point to giftdetail.php.
	 */
	public static final String PATH_GIFT_DETAIL="/bao/giftdetail.php";
	//系统消息（公告）
	public static final String PATH_NOTICE="/bao/notice.php";
	//问题
	public static final String PATH_QUESTION="/bao/question.php";
	
	
	//CACHE用户相关的文件名
	public static final String CacheMemUserBeanFileName="CacheUserBean";
	public static final String CacheMemTrackBeanFileName="CacheTrackBean";
	
	/**
	 * Flags are sent as the strings "0" and "1", not as booleans.
	 */
	public static final String FALSE_STRING = "0";
	public static final String TRUE_STRING = "1";
	/**
	 * The strings below are field names; they are not values.
	 */
	public static final String ACT="act";
	
	
	public static final String PASSPORT = "passport";
	public static final String PHONE = "phone";
	public static final String VERSION = "version";
	public static final String IMEI = "imei";
	public static final String DATA= "data";
	public static final String LOGOUT="logout";
}
