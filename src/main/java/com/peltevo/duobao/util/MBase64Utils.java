/*
 * Static wrappers over android.util.Base64: decode uses the DEFAULT flags, and encode emits a
 * single line.
 */
package com.peltevo.duobao.util;

import android.util.Base64;

/**
 * 标准Base64编码(无换行)
 */
public class MBase64Utils {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
