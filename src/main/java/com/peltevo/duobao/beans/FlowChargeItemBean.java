/*
 * One flow charge option with its setid, name, frmb value and two note strings, as listed by
 * FlowChargeList.
 */
package com.peltevo.duobao.beans;

public class FlowChargeItemBean extends BaseBean {

	private static final long serialVersionUID = -8257328355541011948L;
	@JsonColumn
	public String setid;
	@JsonColumn
	public String name;
	@JsonColumn
	public int frmb;
	@JsonColumn
	public String fnote;
	@JsonColumn
	public String snote;
	
	public FlowChargeItemBean(String jsonString) {
		super(jsonString);
	}

}
