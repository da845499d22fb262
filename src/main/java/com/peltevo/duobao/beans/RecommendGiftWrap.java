/*
 * Page of recommended gifts: a totalCnt count plus the gifts list, parsed through BaseBean.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class RecommendGiftWrap extends BaseBean {

	private static final long serialVersionUID = 6154391367852868310L;
	
	@JsonColumn
	public int totalCnt;

	@JsonColumn
	public ArrayList<RecommendGiftBean> gifts;

	public RecommendGiftWrap(String data) {
		super(data);
	}
}
