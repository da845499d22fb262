/*
 * Holds the list of recent winner entries under result; construction defers to BaseBean.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class LatestWinList extends BaseBean {

	private static final long serialVersionUID = 8866152570554022729L;
	@JsonColumn
	public ArrayList<LatestWinBean> result;

	public LatestWinList(String data) {
		super(data);
	}
}
