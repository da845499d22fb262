/*
 * Wraps a list of ticket records in the field ticket; BaseBean receives the data.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class TicketBeanWrap extends BaseBean {

	private static final long serialVersionUID = -3298993603082678559L;
	
	@JsonColumn
	public ArrayList<TicketBean> ticket;

	public TicketBeanWrap(String data) {
		super(data);
	}
}
