/*
 * One shared prize post with author, issue, text, picture array and review fields. The nested
 * SharePrizeList gathers these posts and grows page by page through appendList.
 */
package com.peltevo.duobao.beans;

import java.util.ArrayList;

public class SharePrizeDetailBean extends BaseBean {

	private static final long serialVersionUID = -6713145282862967529L;

	public static class SharePrizeList extends BaseBean {

		private static final long serialVersionUID = 7269909897826621082L;

		@JsonColumn
		public ArrayList<SharePrizeDetailBean> list;

		public SharePrizeList(String data) {
			super(data);
		}

		/**
		 * 分页用户添加数据
		 */
		public void appendList(SharePrizeList sp) {
			// A null page or a page without a list leaves this list untouched.
			if (sp == null) {
				return;
			}
			if (sp.list == null) {
				return;
			}

			if (list == null) {
				// The incoming list object is adopted rather than copied, so later appends also
				// change sp.list.
				list = sp.list;
			} else {
				list.addAll(sp.list);
			}
		}
	}

	@JsonColumn
	public String nick;

	@JsonColumn
	public String uid;

	@JsonColumn
	public String logo;

	@JsonColumn
	public String issueid;

	@JsonColumn
	public String title; // 标题

	@JsonColumn
	public String content; // 内容

	@JsonColumn
	public String[] pic;

	@JsonColumn
	public String coder; // 中奖番号

	@JsonColumn
	public String otime; // 开奖时间

	@JsonColumn
	public String gname; // 奖品名字

	@JsonColumn
	public String giftid; // 奖品id

	@JsonColumn
	public String status; // 审核状态

	@JsonColumn
	public String ctime;
	
	@JsonColumn
	public int wnum;


	public SharePrizeDetailBean(String data) {
		super(data);
	}
}
