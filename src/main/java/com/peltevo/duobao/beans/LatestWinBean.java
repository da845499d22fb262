/*
 * Describes a recent winner and turns its open time into a relative label. getOpendTimeStr calls
 * getOpendTime, which parses otime as a yyyy-MM-dd HH:mm:ss string in the device zone and returns
 * the milliseconds elapsed since then. getOpendTimeStr then picks a just-now, minute, hour or day
 * string resource from the size of that span.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LatestWinBean extends BaseBean {
	private static final long serialVersionUID = 6801098421835296275L;

	@JsonColumn
	public String nick;
	@JsonColumn
	public int giftid;
	@JsonColumn
	public String name;
	@JsonColumn
	public int issueid;
	@JsonColumn
	public String otime;

	public LatestWinBean(String data) {
		super(data);
	}

	public String getNick(Context c) {
		// A null or empty nick falls back to the nick_default string resource.
		return TextUtils.isEmpty(nick) ? c.getString(R.string.nick_default)
				: nick;
	}

	public long getOpendTime() {
		long between = 0;
		Date last = null;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			last = sdf.parse(otime);
			between = c.getTimeInMillis() - last.getTime();
		} catch (ParseException e) {
			// On a parse error between stays 0, so the caller shows the just-now label.
			e.printStackTrace();
		}
		return between;
	}

	public String getOpendTimeStr(Context c) {
		try {
			long diff = this.getOpendTime();
			String r;
			if (diff < 60000L) { // 小于(60*1000)毫秒 为刚刚
				r = c.getString(R.string.before_default);
			} else {
				String fm;
				if (diff < 3600000L) { // 小于(60*60*1000)小时为分钟
					fm = c.getString(R.string.before_format_minite);
				} else if (diff < 86400000L) { // 小于(24*60*60*1000)天为小时
					fm = c.getString(R.string.before_format_hour);
				} else {
					// The day of month at the epoch is 1, so one day is taken off first: 3 days
					// elapsed becomes epoch plus 2 days, whose day of month is 3, when the pattern
					// reads that field.
					fm = c.getString(R.string.before_format_day);
					diff -= 86400000L; // 天要减一天
				}
				SimpleDateFormat sdf = new SimpleDateFormat(fm);
				// Formatting the span as a GMT instant lets the pattern read elapsed minutes,
				// hours or days as fields counted from the epoch, with no local offset added.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				r = sdf.format(diff);
			}
			return r;
		} catch (Exception e) {
			// Any exception while measuring or formatting falls back to the just-now label.
			return c.getString(R.string.before_default);
		}
	}
}
