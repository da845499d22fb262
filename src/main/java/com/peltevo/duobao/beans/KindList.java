/*
 * Wraps the category entries in a result list; the raw data string goes straight to BaseBean.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class KindList extends BaseBean {

	private static final long serialVersionUID = -4962548228225567437L;

	@JsonColumn
	public ArrayList<KindBean> result;

	public KindList(String data) {
		super(data);
	}
}
