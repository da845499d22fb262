/*
 * Carries a single mess string beside the inherited ret and tip.
 */
package com.peltevo.duobao.beans;

public class FlowChargeMessageBean extends BaseBean {

	private static final long serialVersionUID = 5099107177598085663L;
	@JsonColumn
	public String mess;
	public FlowChargeMessageBean(String jsonString) {
		super(jsonString);
	}

}
