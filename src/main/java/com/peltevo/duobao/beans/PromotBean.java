/*
 * One promotion entry of url, name, title and statistics strings; BaseBean receives the raw data.
 */
package com.peltevo.duobao.beans;

public class PromotBean extends BaseBean {

	private static final long serialVersionUID = -1402750094043931685L;

	@JsonColumn
	public String url;
	@JsonColumn
	public String name;
	@JsonColumn
	public String title;
	@JsonColumn
	public String statistics;

	public PromotBean(String data) {
		super(data);
	}
}
