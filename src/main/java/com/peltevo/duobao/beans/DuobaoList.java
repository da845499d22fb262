/*
 * A page of DuobaoBean gifts with the total count; appendDuobaoListBean adds the gifts of a later
 * page to this one.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class DuobaoList extends BaseBean {

	private static final long serialVersionUID = -8275948573947099548L;
	@JsonColumn
	public ArrayList<DuobaoBean> gifts; 
	@JsonColumn
	public int totalCnt;
	public DuobaoList(String jsonString) {
		super(jsonString);
	}
	/**
	 * Creates gifts first, so after any call, even with null, the list is non-null.
	 */
	public void appendDuobaoListBean(DuobaoList duobaoList) {
		if(gifts==null){
			gifts = new ArrayList<DuobaoBean>();
		}
		if(duobaoList==null||duobaoList.gifts==null){
			return;
		}
		int size=duobaoList.gifts.size();
		for(int i=0;i<size;i++){
			gifts.add(duobaoList.gifts.get(i));
		}
	}
	public int getGiftListSize() {
		return gifts!=null?gifts.size():0;
	}

}
