/*
 * Base for the response beans in this package: a JSON string handed to the constructor goes to
 * AbsJsonBean, and the ret and tip fields carry the result flag and message that callers test with
 * isResultSuccess and show through getShowTip. It also offers string and list helpers, and a pair
 * of methods that write a bean to an app-private file and read it back with Java serialization.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.List;

public class BaseBean extends AbsJsonBean implements Serializable {
	private static final long serialVersionUID = -1709645714365241172L;
	@JsonColumn
	public String ret;
	@JsonColumn
	public String tip;
	public BaseBean(){
		
	}
	public BaseBean(String jsonString) {
		super(jsonString);
	}
	/**
	 * True only when ret equals "succ" ignoring case, so a null or missing ret counts as failure.
	 */
	public boolean isResultSuccess(){
		return ret!=null&&ret.equalsIgnoreCase("succ");
	}
	/**
	 * Falls back to the network_connect_failed string when tip is null or empty.
	 */
	public String getShowTip(Context context) {
		return readableString(tip, context.getString(R.string.network_connect_failed));
	}
	
	public String getShowTip(String defaultText) {
		return readableString(tip, defaultText);
	}

	public String readableString(String string, String defaultText) {
		if (!TextUtils.isEmpty(string)) {
			return string;
		} else {
			return defaultText;
		}
	}
	
	public static String avoidEmptyString(String stringEl, String alternative){
		if (!TextUtils.isEmpty(stringEl)) {
			return stringEl;
		} 
		return alternative;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List appendList(List result, List el){
		if(result == null || el == null){
			return result;
		}
		for (int i = 0; i < el.size(); i++) {
			result.add(el.get(i));
		}
		return result;
	}
	/**
	 * MODE_PRIVATE overwrites any earlier file of that name; I/O errors are printed and swallowed,
	 * so the caller gets no failure signal.
	 */
	public void saveToFile(Context context, String filename) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(this);
			os.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (fos!=null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns null when the file is missing, unreadable or holds an unknown class; callers must
	 * cast the result to the bean type they saved.
	 */
	public static Object loadFromFile(Context context, String filename) {
		ObjectInputStream os = null;
		Object obj = null;
		FileInputStream input=null;
		try {
			input = context.openFileInput(filename);
			os = new ObjectInputStream(input);
			obj = os.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (input!=null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os!=null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
}
