/*
 * One charge entry with an orderid, the prmb and ptype integers and a ctime string;
 * FlowChargeRecordBean builds on it.
 */
package com.peltevo.duobao.beans;

public class ChargeRecordBean extends BaseBean {

	private static final long serialVersionUID = 8221920333684205472L;
	@JsonColumn
	public String orderid;
	@JsonColumn
	public int prmb;
	@JsonColumn
	public int ptype;
	@JsonColumn
	public String ctime;
	public ChargeRecordBean(String jsonString) {
		super(jsonString);
	}

}
