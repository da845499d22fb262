/*
 * A cart item whose constructors fill maxb from tnum when it is 0, and set priceUnit to 10 when
 * isten is 1 or to 1 otherwise.
 */
package com.peltevo.duobao.beans;

public class GiftBean extends BaseBean{

	private static final long serialVersionUID = -8349209388255334250L;

	/**
	 * Not annotated, so it starts false on every new bean.
	 */
	public boolean isNumAutoChanged;
	@JsonColumn
	public String pic;
	@JsonColumn
	public String name;
	@JsonColumn
	public String note;
	@JsonColumn
	public String issueid;
	@JsonColumn
	public String giftid;
	@JsonColumn
	public int tnum;
	@JsonColumn
	public int rnum;
	@JsonColumn
	public int num;
	@JsonColumn
	public int maxb;
	@JsonColumn
	public int priceUnit;
	@JsonColumn
	public int isten;
	@JsonColumn
	public int status;
	public GiftBean() {
		super();
		// With no JSON all fields are still 0 here, so maxb stays 0 and priceUnit ends as 1.
		if(maxb==0){
			maxb = tnum;
		}
		if(isten==1){
			priceUnit=10;
		}else{
			priceUnit=1;
		}
	}
	public GiftBean(String jsonString) {
		super(jsonString);
		if(maxb==0){
			maxb = tnum;
		}
		if(isten==1){
			priceUnit=10;
		}else{
			priceUnit=1;
		}
	}
	
	
}
