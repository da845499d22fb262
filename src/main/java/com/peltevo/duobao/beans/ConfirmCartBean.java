/*
 * Extends the cart bean with a list of TicketBean entries and the default_ticket string.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class ConfirmCartBean extends BuyCartBean {
	@JsonColumn
	public ArrayList<TicketBean> ticket;
	@JsonColumn
	public String default_ticket;
	public ConfirmCartBean(String jsonString) {
		super(jsonString);
	}
}
