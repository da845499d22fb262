/*
 * Describes one address as JSON columns, with a nested AddressList bean that carries a list of
 * addresses and a totalCnt.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class AddressInfo extends BaseBean {

	private static final long serialVersionUID = 9125439668036027125L;

	public AddressInfo () {}
	
	public AddressInfo (String jsonStr) {
		super(jsonStr);
	}
	/**
	 * 地址ID
	 */
	@JsonColumn
	public int addrid ;
	@JsonColumn
	public String name ;
	@JsonColumn
	public String phone;
	/**
	 * 省
	 */
	@JsonColumn
	public String province;
	/**
	 * 市
	 */
	@JsonColumn
	public String city;
	/**
	 * 区
	 */
	@JsonColumn
	public String county ;
	/**
	 * 详细地址
	 */
	@JsonColumn
	public String addr ;
	/**
	 * 1为默认地址
	 */
	@JsonColumn
	public int defaddr;
	
	public boolean isDefaultAddr() {
		// Only 1 counts as default; 0 or any other number does not.
		return defaddr == 1 ;
	}
	
	public String getFullAddr() {
		// Plain concatenation with no separators, so a null part shows up as the text "null".
		return province + city + county + addr;
	}
	
	public static class AddressList extends BaseBean {

		private static final long serialVersionUID = -6507876786518983884L;
		
		public AddressList (String jsonStr) {
			super(jsonStr);
		}
		
		@JsonColumn
		public ArrayList<AddressInfo> result;
		@JsonColumn
		public int totalCnt;
	}
	
}
