package com.peltevo.duobao.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

	/**
	 * True when the content is scrolled to its top, so a pull down can only move the header.
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return content == null || !content.canScrollVertically(-1);
	}
}
