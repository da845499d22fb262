/*
 * One participation record built on UserBean, adding bnum, addr, ip, ctime and logo, plus
 * DbTakeinList, a paged list of these records that grows by appending later pages.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;

import java.util.ArrayList;

public class DbTakeinRecord extends UserBean {

	private static final long serialVersionUID = -1350682184528463124L;
	@JsonColumn
	public long bnum;
	@JsonColumn
	public String addr;
	@JsonColumn
	public String ip;
	@JsonColumn
	public String ctime;

	@JsonColumn
	public String logo;

	public DbTakeinRecord(String jsonString) {
		super(jsonString);
	}
	
	@Override
	public String getUserip(Context context){
		if(TextUtils.isEmpty(ip) && TextUtils.isEmpty(addr)){
			return "";
		}else{
			return context.getResources().getString(R.string.ip_addr_format, TextUtils.isEmpty(addr)?"":addr+" ", TextUtils.isEmpty(ip)?"":ip);
		}
	}
	
	/**
	 * Falls back to nick_default when the inherited nick is null or empty.
	 */
	public String getUsernick(Context context){
		return TextUtils.isEmpty(nick)?context.getString(R.string.nick_default):nick;
	}

	public static class DbTakeinList extends BaseBean{
		private static final long serialVersionUID = 7771458017817084956L;
		@JsonColumn
		public int pageNum;
		@JsonColumn
		public int pageSize;
		@JsonColumn
		public int totalCnt;
		@JsonColumn
		public ArrayList<DbTakeinRecord> result;
		public DbTakeinList(String jsonString) {
			super(jsonString);
		}
		/**
		 * With no records yet it takes the other bean's list object itself, so both beans then
		 * share one list; otherwise it copies the records onto the end.
		 */
		public void appendList(DbTakeinList alist){
			if(alist==null||alist.result==null){
				return ;
			}
			if(result==null){
				result = alist.result;
			}else {
				result.addAll(alist.result);
			}
		}
	}
}
