/*
 * Update check result with version, url, note and two string flags.
 */
package com.peltevo.duobao.beans;

public class UpdateVersionBean extends BaseBean {

	private static final long serialVersionUID = 5836568108110267853L;

	@JsonColumn
	public String ver;

	@JsonColumn
	public String url;

	@JsonColumn
	public String note;

	/**
	 * new is a Java keyword, so the annotation names the key and the field is isnew.
	 */
	@JsonColumn(name = "new")
	public String isnew;

	@JsonColumn
	public String force;

	public UpdateVersionBean(String data) {
		super(data);
	}
}
