/*
 * Carries the prmb and status integers of a charge result.
 */
package com.peltevo.duobao.beans;

public class ChargeResultBean extends BaseBean {

	private static final long serialVersionUID = 6847587870781477720L;
	@JsonColumn
	public int prmb;
	@JsonColumn
	public int status;
	public ChargeResultBean(String jsonString) {
		super(jsonString);
	}
}
