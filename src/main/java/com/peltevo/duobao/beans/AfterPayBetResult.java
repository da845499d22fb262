/*
 * Result bean with res_flg, bnum and inum integers and an issue list built element by element
 * through AfterPayBetItemBean's String constructor.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class AfterPayBetResult extends BaseBean {

	private static final long serialVersionUID = -869891101647792768L;

	public AfterPayBetResult (String jsonStr) {
		super(jsonStr);
	}
	
	@JsonColumn
	public int res_flg;
	@JsonColumn
	public ArrayList<AfterPayBetItemBean> issue;
	@JsonColumn
	public int bnum;
	@JsonColumn
	public int inum;
}
