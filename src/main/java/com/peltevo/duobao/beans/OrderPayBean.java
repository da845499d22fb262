/*
 * Order payment record: two order id strings, two integer amounts, a ctime string and a numeric
 * etime, handed to BaseBean.
 */
package com.peltevo.duobao.beans;

public class OrderPayBean extends BaseBean {

	private static final long serialVersionUID = -5185738374725737352L;

	@JsonColumn
	public String orderid;

	@JsonColumn
	public String oidstr;

	@JsonColumn
	public int ormb;

	@JsonColumn
	public int wrmb;

	@JsonColumn
	public String ctime;

	@JsonColumn
	public long etime;

	public OrderPayBean(String data) {
		super(data);
	}
}
