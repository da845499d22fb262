/*
 * Carries a list of FlowChargeRecordBean entries in charges.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class FlowChargeRecordBeanWrap extends BaseBean {

	private static final long serialVersionUID = 5251054322022883884L;
	@JsonColumn
	public ArrayList<FlowChargeRecordBean> charges;
	public FlowChargeRecordBeanWrap(String jsonString) {
		super(jsonString);
	}

}
