/*
 * Copies values between a JSON object and a subclass's fields marked with JsonColumn, using
 * reflection, and writes them back out. jsonColumns collects the marked fields of the class and
 * all its superclasses, caches their names, and records any annotation name as the JSON key that
 * colToJsonKey returns. fromJson looks at each present key's value and the field's type, then
 * hands the value to the array, list, single-wrap or text-parsing setters, which all find fields
 * through rescueGetField. toJson walks the same cached columns, reads each through
 * getValueByColumn and turns arrays and lists into JSONArray values.
 */
package com.peltevo.duobao.beans;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json字符串与bean类转换助手
 * 	碰到 什么类型就怎么处理
 */

public abstract class AbsJsonBean implements Serializable {

	private static final long serialVersionUID = 1879783929285280326L;
	
	
	/**
	 * Names of the annotated fields, built once by jsonColumns and reused afterwards; null until
	 * that first call.
	 */
	List<String> mJsonCols;
	/**
	 * Field name to JSON key, holding entries only for fields whose annotation gives a non-empty
	 * name; created on the first addKeyMap call.
	 */
	Map<String,String> mFieldKeyMap;
	
	public AbsJsonBean () {
		// Building the cache here puts the key mappings in place before any toJson or fromJson
		// call.
		jsonColumns();
	}
	
	/**
	 * Fields are filled here, before subclass field initializers run, so a subclass field declared
	 * with an initializer would be reassigned after parsing. If the text is not a JSON object,
	 * only the column cache is built and fields keep their defaults.
	 */
	public AbsJsonBean (String jsonString) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonString);
			fromJson(jsonObj);
		} catch (JSONException e) {
			jsonColumns();
		}
	}
	
	public String tableName(){
		// The runtime class's simple name, e.g. AddressList for the nested
		// AddressInfo.AddressList.
		return getClass().getSimpleName();
	}
	public void addKeyMap (String col,String key) {
		if (mFieldKeyMap == null){
			mFieldKeyMap = new HashMap<String, String>();
		}
		// A second call for the same col replaces the earlier key.
		mFieldKeyMap.put(col, key);
	}
	
	/**
	 * 
	 * @param col
	 * @return 返回的是keyMap值，没有则返回空（null）
	 */
	public String getJsonKeyFromMap (String col) {
		String tmp = null;
		if (mFieldKeyMap != null ){
			tmp = mFieldKeyMap.get(col);
		}
		return tmp ;
	}
	
	public String colToJsonKey (String col) {
		String key = getJsonKeyFromMap(col);
		if (key != null){
			return key ;
		}
		// With no mapping the field name is the key, e.g. field addrid is read and written as
		// "addrid".
		return col;
	}
	
	/**
	 * 尝试获取成员变量
	 * @param col
	 * @return 返回该col在该类里面获取的成员变量，如果没取到 抛出异常
	 * @throws NoSuchFieldException
	 */
	public Field rescueGetField(String col)
			throws NoSuchFieldException {
		// Checks the runtime class first, then each superclass, so a subclass field shadows a
		// parent field of the same name; getDeclaredField also finds private fields.
		Field field = null;
		Class clss = this.getClass();
		while (clss != null) {
			try {
				field = clss.getDeclaredField(col);
				break;
			} catch (NoSuchFieldException e) {
				clss = clss.getSuperclass();
			}
		}
		// Still null only when the walk went past Object without a match.
		if (field == null){
			throw new NoSuchFieldException("AbsJsonBean Do not have col "+col);
		}
		return field;

	}
	
	/**
	 * 尝试获取并返回一个成员变量的值
	 * @param col
	 * @return 返回该col在该类里面获取的成员变量的值，如果没取到 返回为空
	 * @throws NoSuchFieldException
	 */
	public Object rescueGetFieldValue(String col)
			throws NoSuchFieldException {
		// Walks the same class chain as rescueGetField, but a name no class declares gives null
		// instead of an exception, so callers cannot tell a missing field from a null one.
		Object obj = null;
		Class clss = this.getClass();
		while (clss != null) {
			try {
				Field field = clss.getDeclaredField(col);
				if (field == null){
					continue;
				}
				field.setAccessible(true);
				obj = field.get(this);
				//obj could be null 
				return obj;
			} catch (NoSuchFieldException e) {
				clss = clss.getSuperclass();
			}catch (IllegalArgumentException e) {
					e.printStackTrace();
			}catch (IllegalAccessException e) {
					e.printStackTrace();
			}
		}
		return obj;
	}
	
	
	/**
	 * 设置一个成员变量
	 * @param col
	 * @param obj
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public void setValueByOject (String col,Object obj)
			throws NoSuchFieldException,
			IllegalAccessException,
			IllegalArgumentException{
		// obj must be non-null because its class is compared. Only an exact class match is
		// assigned directly; JSON 5 arrives as Integer, which is not int.class, so an int field
		// gets it through setValueByColumn("5"), and a JSONObject for a bean-typed field reaches
		// that bean's String constructor as text.
		Field f = rescueGetField(col);
		f.setAccessible(true);
		if (f.getType() == obj.getClass() ){
			f.set(this, obj);
		}else{
			setValueByColumn(col, obj.toString());
		}
	}
	
	/**
	 * Derives the element type from the array class name by stripping "[L", "[" and ";": "[I"
	 * leaves "I", mapped to int, and "[Ljava.lang.String;" leaves "java.lang.String". Every
	 * bracket is removed, so "[[I" also gives int. A name that cannot be loaded gives null.
	 */
	private Class<?> getArrayObjectClass(Class<?> clz){
		
		String arrPath = clz.getName();
		arrPath = arrPath.replace("[L","");
		arrPath = arrPath.replace("[", "");
		arrPath = arrPath.replace(";", "");
		
		Class<?> arrObjectClass = null;
		
		if(arrPath.equals("Z")){
			arrObjectClass = boolean.class;
		}else if(arrPath.equals("B")){
			arrObjectClass = byte.class;
		}else if(arrPath.equals("C")){
			arrObjectClass = char.class;
		}else if(arrPath.equals("S")){
			arrObjectClass = short.class;
		}else if(arrPath.equals("I")){
			arrObjectClass = int.class;
		}else if(arrPath.equals("J")){
			arrObjectClass = long.class;
		}else if(arrPath.equals("F")){
			arrObjectClass = float.class;
		}else if(arrPath.equals("D")){
			arrObjectClass = double.class;
		}else{
			try {
				arrObjectClass = Class.forName(arrPath);
			} catch (ClassNotFoundException e) {
			}
		}
		return arrObjectClass;
	}

	
	public boolean isColumnList(String col) {
		try {
			Field f = rescueGetField(col);
			f.setAccessible(true);
			// True for List and any subtype such as ArrayList; a missing field prints its trace
			// and gives false.
			return List.class.isAssignableFrom(f.getType());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
		return false;
	}
	
	public boolean isColumnArray(String col ){
		try {
			Field f = rescueGetField(col);
			f.setAccessible(true);
			return f.getType().isArray();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
		return false;
	}
	
	
	/**
	 * 将传入的单个值转为数组并赋值
	 * @param col
	 * @param jsonObj
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	void setSingleArray(String col, Object jsonObj)
            throws NoSuchFieldException,
            IllegalAccessException,
            IllegalArgumentException {
		//set the array value
		Field f = rescueGetField(col);
		// Wraps one JSON value in a one-element array. Slot 0 keeps its default (null, 0 or false)
		// if the value is neither the exact element class nor accepted by checkJsonArrayOiObj, or
		// if its String constructor (the wrapper's, for a primitive element) fails. The array is
		// assigned in every case.
		f.setAccessible(true);
		Class<?> arrObjectClass = getArrayObjectClass(f.getType());
		Object arrValue = Array.newInstance(arrObjectClass, 1);
		if (jsonObj.getClass() == arrObjectClass) {
			Array.set(arrValue, 0, jsonObj);
		} else if(checkJsonArrayOiObj(jsonObj)) {
			// we think that it has a Constructor<T>(String)
			try {
				// Example: JSON 5 arrives as Integer, not int.class, so new Integer("5") is built
				// from the boxed default's class and Array.set unboxes it, giving new int[]{5}.
				Constructor<?> con = (arrObjectClass.isPrimitive() ? Array.get(arrValue, 0).getClass() : arrObjectClass)
						.getDeclaredConstructor(String.class);
				con.setAccessible(true);
				Array.set(arrValue, 0,
						con.newInstance(jsonObj.toString()));
			} catch (NoSuchMethodException e) {
				err("setSingleArray NoSuchMethodException, col " + col
						+ " :" + e.getMessage());
			} catch (InstantiationException e) {
				err("setSingleArray InstantiationException, col "
						+ col + " :" + e.getMessage());
			} catch (InvocationTargetException e) {
				err("setSingleArray InvocationTargetException, col "
						+ col + " :" + e.getMessage());
			}
		}
		f.set(this, arrValue);
	}
	
	private void setColumnJsonArray(String col, JSONArray jsonArr)
            throws NoSuchFieldException,
            IllegalAccessException,
            IllegalArgumentException,
            NoSuchMethodException,
            InstantiationException,
            InvocationTargetException{
		// A list field is handed on whole to setListColumn; anything else gets a new array sized
		// to the JSON array, which replaces the field's earlier value.
		Field f = rescueGetField(col);
		f.setAccessible(true);
		Class<List> c = java.util.List.class;
		Class<?> clz = f.getType();
		
		if(c.isAssignableFrom(clz)) {
			setListColumn(col, jsonArr);
		}else{
			Class<?> arrObjectClass = getArrayObjectClass(clz);
			
			if (arrObjectClass == null){
				// Null means Class.forName could not load the derived element name.
				throw new IllegalArgumentException("Can not get Array Column Object class");
			}
			
			Object arrValue = Array.newInstance(arrObjectClass, jsonArr.length());
			for (int i=0;i<jsonArr.length();i++){
				// A JSON null element comes back as JSONObject.NULL, whose text "null" is rejected
				// below, so that slot keeps its default.
				Object obj = jsonArr.opt(i);
				// Elements that are not the exact element class are rebuilt from their text
				// through a (String) constructor, the wrapper's for a primitive element. An element
				// that fails keeps its slot at the default, so indexes stay aligned with the JSON
				// array.
				if (obj.getClass() == arrObjectClass){
					Array.set(arrValue, i, obj);
				}else{
					//we think that it has a Constructor<T>(String)
					if(checkJsonArrayOiObj(obj)) {
						try {
							Constructor<?> con = (arrObjectClass.isPrimitive() ? Array.get(arrValue, i).getClass() : arrObjectClass).getDeclaredConstructor(String.class);
							con.setAccessible(true);
							Array.set(arrValue, i, con.newInstance(obj.toString()));
						} catch (NoSuchMethodException e) {
							err("setColumnJsonArray NoSuchMethodException, col "
									+ col + " :" + e.getMessage());
						} catch (InstantiationException e) {
							err("setColumnJsonArray InstantiationException, col "
									+ col + " :" + e.getMessage());
						} catch (InvocationTargetException e) {
							err("setColumnJsonArray InvocationTargetException, col "
									+ col + " :" + e.getMessage());
						} catch (IllegalArgumentException e) {
							err("setColumnJsonArray IllegalArgumentException, col "
									+ col + " :" + e.getMessage());
						}
					}
				}
			}
			f.set(this, arrValue);
		}
	}
	
	/**
	 * The field's generic type must be parameterized with a plain class, e.g.
	 * ArrayList<AddressInfo>; a wildcard or nested generic argument fails the cast below with
	 * ClassCastException. The list comes from the declared type's no-arg constructor, so a field
	 * declared as the interface List throws NoSuchMethodException.
	 */
	private void setListColumn(String col, JSONArray jsonArr)
            throws NoSuchFieldException,
            IllegalAccessException,
            IllegalArgumentException,
            NoSuchMethodException,
            InstantiationException,
            InvocationTargetException {
		Field f = rescueGetField(col);
		f.setAccessible(true);

		Type type = f.getGenericType();
		Class<?> clz = f.getType();
		if (type == null) {
			throw new IllegalStateException(
					"AbsJsonBean list Column do not declear a type");
		}

		if (!(type instanceof ParameterizedType)) {
			throw new IllegalStateException(
					"AbsJsonBean list Column do not declear a type.");
		}
		ParameterizedType pt = (ParameterizedType) type;
		Class<?> arrObjectClass = (Class<?>) pt.getActualTypeArguments()[0];

		if (arrObjectClass == null) {
			throw new IllegalArgumentException(
					"Can not get Array Column Object class");
		}
		Object arrValue;

		// The field receives a new list, so earlier contents are dropped rather than added to.
		Constructor<?> arraycon = clz.getDeclaredConstructor();
		arraycon.setAccessible(true);
		arrValue = arraycon.newInstance();

		for (int i = 0; i < jsonArr.length(); i++) {
			Object obj = jsonArr.opt(i);
			// Example: for ArrayList<AddressInfo> each element is a JSONObject, which is not
			// AddressInfo, so new AddressInfo(elementText) is called; String elements of
			// ArrayList<String> are added as they are. Unlike the array path, a failing element is
			// left out, so the list can be shorter than the JSON array.
			if (obj.getClass() == arrObjectClass) {
				((List<Object>) arrValue).add(obj);
			} else if(checkJsonArrayOiObj(obj)){
				// we think that it has a Constructor<T>(String)
				try {
					Constructor<?> con = arrObjectClass
							.getDeclaredConstructor(String.class);
					con.setAccessible(true);
					((List<Object>) arrValue).add(con.newInstance(obj
							.toString()));
				} catch (NoSuchMethodException e) {
					err("setListColumn NoSuchMethodException, col " + col
							+ " :" + e.getMessage());
				} catch (InstantiationException e) {
					err("setListColumn InstantiationException, col " + col
							+ " :" + e.getMessage());
				} catch (InvocationTargetException e) {
					err("setListColumn InvocationTargetException, col " + col
							+ " :" + e.getMessage());
				}
			}
		}
		f.set(this, arrValue);

	}
	
	@SuppressLint("DefaultLocale")
	boolean checkJsonArrayOiObj (Object obj) {
		// Rejects null, empty text and "null" in any letter case, e.g. JSONObject.NULL or "NULL",
		// so none of these reach a String constructor.
		return obj!= null 
				&& obj.toString().length() > 0
				&& !TextUtils.equals("null", obj.toString().toLowerCase()) ;
	}
	
	/**
	 * Uses the same element-class rules as setListColumn but wraps one JSON value in a new
	 * one-element list; a JSON null leaves the field an empty list, not null.
	 */
	void setSingleList(String col, Object jsonObj) throws NoSuchFieldException,
	NoSuchMethodException, InstantiationException, IllegalAccessException,
	IllegalArgumentException, InvocationTargetException{
		Field f = rescueGetField(col);
		f.setAccessible(true);
		Type type = f.getGenericType();
		Class<?> clz = f.getType();
		if (type == null) {
			throw new IllegalStateException(
					"AbsJsonBean list Column do not declear a type");
		}
		
		if (!(type instanceof ParameterizedType)) {
			throw new IllegalStateException(
					"AbsJsonBean list Column do not declear a type.");
		}
		ParameterizedType pt = (ParameterizedType) type;
		Class<?> arrObjectClass = (Class<?>) pt.getActualTypeArguments()[0];
		
		if (arrObjectClass == null) {
			return;
		}
		
		Object arrValue;
		
		Constructor<?> arraycon = clz.getDeclaredConstructor();
		arraycon.setAccessible(true);
		arrValue = arraycon.newInstance();
		if (jsonObj.getClass() == arrObjectClass) {
			((List<Object>) arrValue).add(jsonObj);
		} else if(checkJsonArrayOiObj(jsonObj)){
			// we think that it has a Constructor<T>(String)
			try {
				Constructor<?> con = arrObjectClass
						.getDeclaredConstructor(String.class);
				con.setAccessible(true);
				((List<Object>) arrValue).add(con.newInstance(jsonObj
						.toString()));
			} catch (NoSuchMethodException e) {
				err("setListColumn NoSuchMethodException, col " + col
						+ " :" + e.getMessage());
			} catch (InstantiationException e) {
				err("setListColumn InstantiationException, col " + col
						+ " :" + e.getMessage());
			} catch (InvocationTargetException e) {
				err("setListColumn InvocationTargetException, col " + col
						+ " :" + e.getMessage());
			}
		}
		f.set(this, arrValue);
	}
	
	/**
	 * 按字符串值设置一个成员变量
	 * @param col
	 * @param str
	 */
	public void setValueByColumn(String col,String str)  throws IllegalArgumentException{
		
		try {
			Field f = rescueGetField(col);
			Class<?> baseClass = f.getType();
			f.setAccessible(true);
			if (baseClass.isArray()){
				try {
					JSONArray arr = new JSONArray(str);
					setColumnJsonArray(col, arr);
				}catch(JSONException e){
					
				}
			}else if(int.class == baseClass || Integer.class == baseClass) {
				f.set(this, Integer.parseInt(str));
			}else if(long.class == baseClass || Long.class == baseClass){
				f.set(this, Long.parseLong(str));
			}else if(float.class == baseClass || Float.class == baseClass) {
				f.set(this, Float.parseFloat(str));
			}else if(short.class == baseClass || Short.class == baseClass) {
				f.set(this, Short.parseShort(str));
			}else if(double.class == baseClass || Double.class == baseClass) {
				f.set(this, Double.parseDouble(str));
			}else if(byte.class == baseClass || Byte.class == baseClass) {
				f.set(this, Byte.parseByte(str));
			}else if(boolean.class == baseClass || Boolean.class == baseClass){
				f.set(this, Boolean.parseBoolean(str));
			}else if(char.class == baseClass)	{
				// An empty string throws StringIndexOutOfBoundsException here, which is not caught
				// below.
				char c = str.charAt(0);
				f.set(this, c);
			}else{
				//we think that it has a Constructor<T>(String)
				Constructor con = baseClass.getDeclaredConstructor(String.class);
				con.setAccessible(true);
				f.set(this, con.newInstance(str));
			}
		} catch (NoSuchFieldException e) {
			err("setValueByColumn NoSuchFieldException, col "+col+" not exist!!!");
		} catch (IllegalAccessException e) {
			err("setValueByColumn IllegalAccessException, col "+col+" :"+e.getMessage());
		} catch (IllegalArgumentException e) {
			err("setValueByColumn IllegalArgumentException, col "+col+" :"+e.getMessage());
		} catch (NoSuchMethodException e) {
			err("setValueByColumn NoSuchMethodException, col "+col+" :"+e.getMessage());
		} catch (InstantiationException e) {
			err("setValueByColumn InstantiationException, col "+col+" :"+e.getMessage());
		} catch (InvocationTargetException e) {
			err("setValueByColumn InvocationTargetException, col "+col+" :"+e.getMessage());
		}
	}
	
	
	private JSONArray arrayObjectToJson(Object arrObj){
		int len = Array.getLength(arrObj);
		JSONArray jsonArr = new JSONArray();
		for (int i=0;i<len ;i++){
			// Array.get boxes primitive elements, so int[]{1,2} becomes [1,2].
			jsonArr.put(Array.get(arrObj, i));
		}
		return jsonArr;
	}
	
	
	private JSONArray listObjectToJson(Object listObj){
		List<?> list = (List<?>) listObj;
		int len = list.size();
		JSONArray jsonArr = new JSONArray();
		for (int i=0;i<len ;i++){
			jsonArr.put(list.get(i));
		}
		return jsonArr;
	}
	
	
	/**
	 * @param col
	 * @return default null
	 */
	public Object getValueByColumn(String col){
		try {
			// Null covers both a field holding null and a name no class declares.
			Object obj = rescueGetFieldValue(col);
			if (obj == null ){
				return null;
			}
			return obj;
		} catch (NoSuchFieldException e) {
			err("getValueByColumn NoSuchFieldException, col "+col+" not exist!!!");
		}catch (IllegalArgumentException e) {
			err("getValueByColumn IllegalArgumentException, col "+col+" :"+e.getMessage());
			throw e;
		}
		
		return null;
	}

	/**
	 * 合并两个field数组
	 * @param origField
	 * @param addField
	 * @return
	 */
	static public Field[] mergeField (Field[] origField,Field[] addField) {
		// Hands back one input unchanged when the other is null or empty; otherwise it makes a new
		// array with origField first, e.g. 2 and 3 fields give 5, with positions 2 to 4 taken from
		// addField.
		if (addField == null || addField.length == 0) {
			return origField;
		}
		
		if (origField == null || origField.length == 0) {
			return addField;
		}
		
		Field[] mergeField = new Field[origField.length + addField.length];
		for (int i=0;i<origField.length;i++){
			mergeField[i] = origField[i];
		}
		for (int i=0;i<addField.length;i++){
			mergeField[(origField.length+i)] = addField[i];
		}
		
		return mergeField;
		
	}
	
	/**
	 * @return List<String>
	 */
	public List<String> jsonColumns(){
		
		// The runtime class's fields come first, then each superclass up to Object, so columns and
		// toJson keys follow that order. mJsonCols and mFieldKeyMap carry no JsonColumn, so they
		// never become columns.
		if (mJsonCols == null){
			//get all col fields
			Class<?> thisClss = getClass();
			Field[] fields = thisClss.getDeclaredFields();
			Field[] tmpFields;
			Class<?> clss = getClass().getSuperclass();
			while (clss != null){
				tmpFields = clss.getDeclaredFields();
				fields = mergeField(fields,tmpFields);
				clss = clss.getSuperclass();
			}
			
			List<String> list = new ArrayList<String>(); 
			for (Field f : fields) {
				if(f.isAnnotationPresent(JsonColumn.class)){
					JsonColumn ann = f.getAnnotation(JsonColumn.class);
					String fieldStr = ann.name();
					// An empty annotation name adds no mapping, so the field name stays the key.
					if (fieldStr != null && fieldStr.length() > 0) {
						addKeyMap (f.getName(), fieldStr);
						
					}
					list.add(f.getName());
				}
			}
			
			mJsonCols = list;
		}
		return mJsonCols;
	}
	
	public JSONObject toJson(){
		
		JSONObject jsonObj = new JSONObject();
		List<String> cols = jsonColumns();
		
		for (int i=0;i<cols.size();i++){
			String col = cols.get(i);
			Object value = getValueByColumn(col);
			String jsonKey = colToJsonKey(col);
			// Null values are left out entirely; primitive fields are never null, so int rmb = 0
			// is still written as 0.
			if (value == null) {
				//skip 
			}else if(value.getClass().isArray()){
				//we should use json array here！!
				JSONArray jsonArr = arrayObjectToJson(value);
				try {
					jsonObj.put(jsonKey, jsonArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(value instanceof List){
				JSONArray jsonArr = listObjectToJson(value);
				try {
					jsonObj.put(jsonKey, jsonArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				//this is a object without array, do use json.put
				try {
					jsonObj.put(jsonKey, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
		return jsonObj;
	}
	
	public boolean fromJson(JSONObject jsonObj){
		List<String> cols = jsonColumns();
	
		// Keys absent from jsonObj leave their fields untouched, as does a JSON null for a plain
		// column. The order of checks matters: a
		// JSON array always goes to setColumnJsonArray, a single value for an array or list field
		// is wrapped, and anything else goes to setValueByOject. A failing column is printed and
		// skipped, and the method returns true regardless.
		for (int i=0;i<cols.size();i++){
			String col = cols.get(i);
			// An explicit JSON null comes back as JSONObject.NULL rather than null, so for an
			// array or list field it still passes this check and replaces the field.
			Object obj = jsonObj.opt(colToJsonKey(col));
			if (obj != null){
				if (obj instanceof JSONArray){
					JSONArray jsonArr = (JSONArray) obj;
					try {
						setColumnJsonArray(col, jsonArr);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}else if (isColumnArray(col)){
					//数组类型，但是传入参数不是数组,此时做转换
					try {
						setSingleArray(col, obj);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				} else if (isColumnList(col)){
					try {
						setSingleList(col, obj);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}else if (obj != JSONObject.NULL){
					try {
						setValueByOject(col, obj);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return true;
	}
	
	void err(String msg) {
		Log.e("AbsJsonBean", msg);
	}
	
	@Override
	public String toString() {
		// Re-serializes through toJson on each call, so the text shows current field values.
		return toJson().toString();
	}
}
