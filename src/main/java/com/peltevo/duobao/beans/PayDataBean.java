/*
 * Payment data: an integer amount prmb and a paystr string, parsed via BaseBean.
 */
package com.peltevo.duobao.beans;

public class PayDataBean extends BaseBean {

	private static final long serialVersionUID = 5449237192484297857L;

	@JsonColumn
	public int prmb;

	@JsonColumn
	public String paystr;

	public PayDataBean(String data) {
		super(data);
	}
}
