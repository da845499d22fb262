/*
 * Adds an orderid string to the fields inherited from PayDataBean.
 */
package com.peltevo.duobao.beans;

public class ChargeDataBean extends PayDataBean {
	private static final long serialVersionUID = 8698354345855676215L;
	@JsonColumn
	public String orderid;
	public ChargeDataBean(String jsonString) {
		super(jsonString);
	}

}
