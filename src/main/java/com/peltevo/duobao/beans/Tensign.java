/*
 * Holds seven string fields of a signed pay request, appid through timestamp, including prepayid
 * and sign; the data string goes to BaseBean.
 */
package com.peltevo.duobao.beans;

public class Tensign extends BaseBean {

	private static final long serialVersionUID = -2527940323939683458L;

	@JsonColumn
	public String appid;

	@JsonColumn
	public String noncestr;

	@JsonColumn
	public String pkg;

	@JsonColumn
	public String prepayid;

	@JsonColumn
	public String sign;

	@JsonColumn
	public String partnerid;

	@JsonColumn
	public String timestamp;

	public Tensign(String data) {
		super(data);
	}
}
