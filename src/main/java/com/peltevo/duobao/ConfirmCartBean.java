/*
 * Order-preview bean parsed from JSON exactly as BuyCartBean parses it.
 */
package com.peltevo.duobao;

import com.peltevo.duobao.beans.BuyCartBean;

/**
 * 订单预览 (同购物车)
 */
public class ConfirmCartBean extends BuyCartBean {

	public ConfirmCartBean(String jsonStr) {
		super(jsonStr);
	}
}
