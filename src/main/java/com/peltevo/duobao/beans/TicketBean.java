/*
 * One ticket record with date strings, text fields such as name, info, info_short and limit_str,
 * and integer amounts, types, status flags and ids. The constructor only forwards the data string
 * to BaseBean.
 */
package com.peltevo.duobao.beans;

public class TicketBean extends BaseBean {

	private static final long serialVersionUID = -3893400981712434149L;

	@JsonColumn
	public String edate;
	
	@JsonColumn
	public String ticket;
	
	@JsonColumn
	public String tid;
	
	@JsonColumn
	public String name;
	
	@JsonColumn
	public String info;
	
	@JsonColumn
	public String info_short;
	
	@JsonColumn
	public String action;
	
	@JsonColumn
	public int money;
	
	@JsonColumn
	public int ctype;
	
	@JsonColumn
	public int type;
	
	@JsonColumn
	public int rmb;
	
	@JsonColumn
	public String sdate;
	
	@JsonColumn
	public int status;
	
	@JsonColumn
	public String ctime;

	@JsonColumn
	public String utime;
	
	@JsonColumn
	public int isdel;
	
	@JsonColumn
	public int objid;

	@JsonColumn
	public int uid;

	@JsonColumn
	public int orderid;

	@JsonColumn
	public int reason;
	
	@JsonColumn
	public int d_status;
	
	@JsonColumn
	public String limit_str;
	
	@JsonColumn
	public int match_flag;
	
	public TicketBean(String data) {
		super(data);
	}
}
