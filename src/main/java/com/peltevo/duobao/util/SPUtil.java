/*
 * Keeps one lazily created instance over a private preferences file named duobao, opened from the
 * application context so that no Activity is held. Reads pick the typed getter from the runtime
 * type of the default, and writes pick the setter from the runtime type of the value.
 */
package com.peltevo.duobao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写, 按值的类型存取
 */
public class SPUtil {
	private static SPUtil mInstance;
	private SharedPreferences mSp;

	private SPUtil(Context context) {
		mSp = context.getApplicationContext().getSharedPreferences("duobao", Context.MODE_PRIVATE);
	}

	/**
	 * Later calls return the first instance and ignore the context they pass.
	 */
	public static SPUtil getInstant(Context context) {
		if (mInstance == null) {
			mInstance = new SPUtil(context);
		}
		return mInstance;
	}

	/**
	 * 返回值与defValue同类型
	 */
	public Object get(String key, Object defValue) {
		if (defValue instanceof Boolean) {
			return mSp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			return mSp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			return mSp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return mSp.getFloat(key, (Float) defValue);
		}
		// A null default, a String, or any other type is read as a String: get(key, 3.5) passes
		// "3.5" as the default. A key stored under a different type makes SharedPreferences throw
		// ClassCastException.
		return mSp.getString(key, defValue == null ? null : defValue.toString());
	}

	public void save(String key, Object value) {
		SharedPreferences.Editor editor = mSp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Types without a typed setter, such as Double, are saved through toString, which
			// matches how get reads them back.
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}
}
