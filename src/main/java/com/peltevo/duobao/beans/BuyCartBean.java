/*
 * Cart contents as GiftBean items plus cart_num and cart_price; the no-arg constructor builds an
 * empty cart without JSON.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class BuyCartBean extends BaseBean {

	private static final long serialVersionUID = -7076960106305453411L;
	@JsonColumn
	public ArrayList<GiftBean> cart;
	@JsonColumn
	public int cart_num;
	@JsonColumn
	public int cart_price;
	
	public BuyCartBean(){
		super();
	}
	public BuyCartBean(String jsonString) {
		super(jsonString);
	}
}
