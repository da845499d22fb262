/*
 * Holds simple event objects that carry a UserBean for login changes or an int for the cart count.
 * Each field is set only in the constructor and read through its getter.
 */
package com.peltevo.duobao.util;

import com.peltevo.duobao.beans.UserBean;

public class EventBusUtil {
	
	/**
	 * 登录状态改变事件
	 */
	public static class LoginStateEvent{
		private UserBean userBean;

		public LoginStateEvent(UserBean userBean) {
			this.userBean = userBean;
		}
		
		public UserBean getUserBean() {
			return userBean;
		}
	}
	
	/**
	 * 购物车数量改变事件
	 */
	public static class BuycartEvent{
		private int buycartNum;
		public BuycartEvent(int buycartNum) {
			this.buycartNum = buycartNum;
		}
		
		public int getBuycartNum() {
			return buycartNum;
		}
	}
}
