/*
 * One draw item: ids, name and pictures, the total tnum and sold unum counts, a status code and
 * opening-time data, plus winner and code details. Getters turn these into display values:
 * progress percent, left count, open-time strings and a countdown. The constructor turns the ofs
 * offset into localopentime, which getLeftTimeBeforeOpen prefers over otime.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;
import com.peltevo.duobao.util.YYUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class DuobaoBean extends BaseBean {

	private static final long serialVersionUID = 8936127043591081035L;
	@JsonColumn
	public int addcartnum;
	@JsonColumn
	public int nissueid;
	@JsonColumn
	public String name;
	@JsonColumn
	public int giftid;
	@JsonColumn
	public int issueid;
	@JsonColumn
	public String curunum;
	@JsonColumn
	public int tnum;
	@JsonColumn
	public int unum;
	@JsonColumn
	public int status;
	@JsonColumn
	public long otime;
	@JsonColumn
	public long ofs;
	@JsonColumn
	public String pic;
	@JsonColumn
	public ArrayList<String> pics; 
	/**
	 * Not a JSON field; stays 0 unless ofs was positive, in which case the countdown is based on
	 * it rather than on otime.
	 */
	public long localopentime;
	
	@JsonColumn
	public int coder;
	@JsonColumn
	public ArrayList<String> code;
	@JsonColumn
	public UserBean win;
	@JsonColumn
	public int wnum;
	@JsonColumn
	public int istop;
	@JsonColumn
	public int codeconut;
	@JsonColumn
	public int isten;
	@JsonColumn
	public int iswmy;
	@JsonColumn
	public String rtip;

	public DuobaoBean(String jsonString) {
		super(jsonString);
		// ofs is the remaining time until opening; convert it to a local timestamp
		if(ofs>0){
			// The extra 1000 ms puts the local deadline one second past the offset.
			localopentime = System.currentTimeMillis()+ofs + 1000;
		}
	}

	/**
	 * Prefers pic, otherwise the last entry of pics; null when neither is set.
	 */
	public String getIconImage() {
		if(!TextUtils.isEmpty(pic)){
			return pic;
		}else if(pics!=null&&pics.size()>0){
			return pics.get(pics.size()-1);
		}
		return null;
	}

	public String getShowName() {
		return name!=null?name:null;
	}
	
	/**
	 * Integer percent of sold over total, truncated and capped at 100; e.g. unum 37 and tnum 50
	 * give 3700 / 50 = 74, and tnum 0 gives 0.
	 */
	public int getProgress() {
		int progress;
		if (tnum <= 0) {
			progress = 0;
		} else {
			progress = unum * 100 / tnum;
			if (progress > 100) {
				progress = 100;
			}
		}
		return progress;
	}

	public String getProgressText(){
		return "开奖进度 <font color='#4189C9'>"+getProgress()+"%</font>";
	}
	
	public boolean isOpeningStatus(){
		return status == 1;
	}
	
	public boolean isOpenedStatus(){
		return status == 2;
	}
	
	public boolean isBuyingStatus(){
		return status == 0;
	}
	public String getOwnerNickName(Context context) {
		return win!=null?win.getNick(context):context.getString(R.string.nick_default);
	}
	/**
	 * otime is in seconds; today and yesterday get a label before the time, other days show month
	 * and day.
	 */
	public String getShowOpenTime(Context context) {
		String str="";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(otime * 1000l);
		if(YYUtil.isToday(cal)){
			str = context.getString(R.string.today)+" "+YYUtil.getTimeString(cal, "HH:mm");
		} else if(YYUtil.isYesterday(cal)){
			str = context.getString(R.string.yestoday)+" "+YYUtil.getTimeString(cal, "HH:mm");
		} else{
			str = YYUtil.getTimeString(cal, "MM-dd HH:mm");
		}
		return str;
	}

	public String getLongShowOpenTime(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(otime * 1000l);
		return YYUtil.getTimeString(cal, "yyyy-MM-dd HH:mm");
	}
	
	/**
	 * Milliseconds until opening, negative once that time has passed.
	 */
	public long getLeftTimeBeforeOpen(){
		long time;
		if(localopentime>0){
			time = localopentime-System.currentTimeMillis();
		}else{
			Calendar cal = Calendar.getInstance();
			time = otime * 1000l-cal.getTimeInMillis();
		}
		return time;
	}
	
	public String getPeriodId(){
		return ""+issueid;
	}
	
	/**
	 * Never below zero, even when unum exceeds tnum.
	 */
	public int getLeftNum(){
		int left = tnum - unum;
		left = left<0?0:left;
		return left;
	}
	public boolean isTenMark(){
		return isten == 1;
	}


}
