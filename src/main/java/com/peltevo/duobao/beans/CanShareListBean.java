/*
 * Wraps a list of DuobaoBean items in its data field.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class CanShareListBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	@JsonColumn
	public ArrayList<DuobaoBean> data; 
	public CanShareListBean(String jsonString) {
		super(jsonString);
	}

}
