/*
 * A won-prize record built on DuobaoBean that adds a delivery flag, logistics info, a default
 * address and several second-based timestamps, each formatted by getTimeStrByServerSecond.
 * VentureSuccList pages these records via appendList, and LogisticsBean carries carrier name,
 * tracking number and phone.
 */
package com.peltevo.duobao.beans;

import com.peltevo.duobao.util.YYUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class VentureSuccBean extends DuobaoBean {

	private static final long serialVersionUID = 8283747471625315633L;

	public static class VentureSuccList extends BaseBean {
		private static final long serialVersionUID = -7142144159808908790L;

		@JsonColumn
		public int uid;

		@JsonColumn
		public String uname;

		@JsonColumn
		public String ulogo;

		@JsonColumn
		public ArrayList<VentureSuccBean> record;

		public VentureSuccList(String data) {
			super(data);
		}

		public int getRecordSize() {
			// A null record counts as 0.
			return record == null ? 0 : record.size();
		}

		/**
		 * 分页链接数据
		 */
		public void appendList(VentureSuccList sp) {
			// Null pages or pages lacking record are ignored.
			if (sp == null) {
				return;
			}
			if (sp.record == null) {
				return;
			}

			// With no records yet, the incoming list is adopted by reference, so later appends
			// also change sp.record.
			if (record == null) {
				record = sp.record;
			} else {
				record.addAll(sp.record);
			}
		}
	}

	public static class LogisticsBean extends BaseBean {

		private static final long serialVersionUID = -6169598625468824795L;

		@JsonColumn
		public String name; // 物流公司名字

		@JsonColumn
		public String postid; // 快递单号

		@JsonColumn
		public String poster; // 联系电话

		public LogisticsBean(String data) {
			super(data);
		}
	}

	@JsonColumn
	public int flag;

	@JsonColumn
	public LogisticsBean logistics;

	@JsonColumn
	public int stime;

	@JsonColumn
	public int confirmtime;

	@JsonColumn
	public int sendtime;

	@JsonColumn
	public int rtime;

	@JsonColumn
	public AddressInfo defaddr;

	public VentureSuccBean(String data) {
		super(data);
	}

	// 服务器时间以秒为单位
	public static String getTimeStrByServerSecond(long second) {
		Calendar c = Calendar.getInstance();
		// Seconds are multiplied by 1000L in long arithmetic, e.g. 90 becomes 90000 ms, before
		// formatting as yyyy-MM-dd HH:mm.
		c.setTimeInMillis(second * 1000L);
		String yyyyMMdd = YYUtil.getTimeString(c, "yyyy-MM-dd HH:mm");
		return yyyyMMdd;
	}

	public String getGetPrizeTimeStr() {
		return getTimeStrByServerSecond(otime);
	}

	public String getConfirmAddressStr() {
		return getTimeStrByServerSecond(confirmtime);
	}

	public String getSendPrizeStr() {
		return getTimeStrByServerSecond(sendtime);
	}

	public String getConfirmReceiveStr() {
		return getTimeStrByServerSecond(rtime);
	}
}
