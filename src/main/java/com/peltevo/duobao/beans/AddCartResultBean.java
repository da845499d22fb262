/*
 * Holds three integer JSON columns, rmb, num and cart_num, read and written under their field
 * names.
 */
package com.peltevo.duobao.beans;

public class AddCartResultBean extends BaseBean {
	
	private static final long serialVersionUID = 4465777689609193420L;

	public AddCartResultBean(){
		
	}
	
	public AddCartResultBean (String jsonString) {
		super(jsonString);
	}
	@JsonColumn
	public int rmb ;
	@JsonColumn
	public int num;
	@JsonColumn
	public int cart_num;
}
