/*
 * A phone number, the default_setid and the FlowChargeItemBean options offered for a flow charge.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class FlowChargeList extends BaseBean {

	private static final long serialVersionUID = 7670676684357782766L;
	@JsonColumn
	public String phone;
	@JsonColumn
	public String default_setid;
	@JsonColumn
	public ArrayList<FlowChargeItemBean> flowsets;
	public FlowChargeList(String jsonString) {
		super(jsonString);
	}

}
