/*
 * Holds one user's id, name and logo together with a list of DuobaoBean records and a total count.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;

import java.util.ArrayList;

public class BetRecordListBean extends BaseBean {

	private static final long serialVersionUID = 8522699127674386610L;

	@JsonColumn
	public int uid;
	@JsonColumn
	public String uname;
	@JsonColumn
	public String ulogo;
	@JsonColumn
	public ArrayList<DuobaoBean> record; 
	@JsonColumn
	public int totalCnt;
	
	public BetRecordListBean(String jsonString) {
		super(jsonString);
	}
	/**
	 * Uses the app name string when uname is null or empty.
	 */
	public String getUname(Context context) {
		return TextUtils.isEmpty(uname)?context.getString(R.string.app_name):uname;
	}
	
}
