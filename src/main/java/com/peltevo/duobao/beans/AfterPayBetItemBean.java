/*
 * Element of AfterPayBetResult's issue list, with issueid, name and issue_bnum columns; usercode's
 * JSON strings are added to the list unchanged.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class AfterPayBetItemBean extends BaseBean {
	private static final long serialVersionUID = 4520966799758160374L;
	public AfterPayBetItemBean (String jsonStr) {
		super(jsonStr);
	}
	@JsonColumn
	public String issueid;
	@JsonColumn
	public String name;
	@JsonColumn
	public int issue_bnum;
	@JsonColumn
	public ArrayList<String> usercode;
}
