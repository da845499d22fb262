/*
 * Carries a list of ChargeRecordBean entries in charges, beside the inherited ret and tip fields.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class ChargeRecordBeanWrap extends BaseBean {

	private static final long serialVersionUID = -6037528019087502761L;
	@JsonColumn
	public ArrayList<ChargeRecordBean> charges;
	public ChargeRecordBeanWrap(String jsonString) {
		super(jsonString);
	}

}
