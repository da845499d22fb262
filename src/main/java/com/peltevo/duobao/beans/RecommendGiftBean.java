/*
 * Recommended gift issue whose getProgress turns unum against tnum into a percentage.
 */
package com.peltevo.duobao.beans;

public class RecommendGiftBean extends BaseBean {

	private static final long serialVersionUID = 6350132050584807823L;
	
	@JsonColumn
	public String issueid;
	@JsonColumn
	public String name;
	@JsonColumn
	public String pic; // url
	@JsonColumn
	public int unum;
	@JsonColumn
	public int tnum; // 应该是该期奖品的总需要人次
	
	public RecommendGiftBean(String data) {
		super(data);
	}
	
	/**
	 * 需要的进度
	 */
	public int getProgress(){
		int progress = 0;
		// Guards the division below; a zero or negative total yields 0.
		if(tnum <= 0){
			progress = 0;
		}else{
			// Truncating integer percent, capped at 100: unum 30 of tnum 120 gives 25, and 150 of
			// 100 gives 100.
			progress = unum * 100 / tnum;
			progress = progress > 100 ? 100 : progress;
		}
		return progress;
	}
}
