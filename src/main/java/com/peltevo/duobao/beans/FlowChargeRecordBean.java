/*
 * A charge record extended with phone, fsize and ptime, where getPayTime reduces ptime to its
 * date.
 */
package com.peltevo.duobao.beans;

import com.peltevo.duobao.util.YYUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FlowChargeRecordBean extends ChargeRecordBean {

	private static final long serialVersionUID = 5037051599748276814L;
	@JsonColumn
	public String phone;
	@JsonColumn
	public String fsize;
	@JsonColumn
	public String ptime;
	public FlowChargeRecordBean(String jsonString) {
		super(jsonString);
	}
	/**
	 * Parses ptime as yyyy-MM-dd HH:mm:ss and reformats only the date part; a value that fails to
	 * parse yields an empty string.
	 */
	public String getPayTime() {
		String timeString = "";
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date data = df.parse(ptime);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(data.getTime());
			timeString = YYUtil.getTimeString(cal, "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeString;
	}

}
