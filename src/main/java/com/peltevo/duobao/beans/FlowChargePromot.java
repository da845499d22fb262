/*
 * Holds a list of picture strings and an array of word strings for a flow charge promotion.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class FlowChargePromot extends BaseBean {
	
	private static final long serialVersionUID = -2935239498458288341L;
	@JsonColumn
	public ArrayList<String> pics;
	@JsonColumn
	public String[] words;
	public FlowChargePromot(String jsonString) {
		super(jsonString);
	}

}
