/*
 * Share content: summary, target and title strings plus a list of image URLs, with parsing left to
 * BaseBean.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class ShareInfoBean extends BaseBean {

	private static final long serialVersionUID = 1676875271364714367L;

	@JsonColumn
	public String summary;

	@JsonColumn
	public ArrayList<String> imgUrl;

	@JsonColumn
	public String target;

	@JsonColumn
	public String title;

	public ShareInfoBean(String data) {
		super(data);
	}
}
