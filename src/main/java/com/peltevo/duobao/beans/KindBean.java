/*
 * Category record holding a numeric typeid plus name, icon and goodsSort strings, built from a
 * data string by BaseBean.
 */
package com.peltevo.duobao.beans;

public class KindBean extends BaseBean {

	private static final long serialVersionUID = -7267111686571111666L;

	@JsonColumn
	public int typeid;

	@JsonColumn
	public String name;

	@JsonColumn
	public String icon;

	@JsonColumn
	public String goodsSort;

	public KindBean(String data) {
		super(data);
	}
}
