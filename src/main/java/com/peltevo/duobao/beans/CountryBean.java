/*
 * A three-level region tree: the country holds ProvinceBean items, each province holds CityBean
 * items, and each city holds plain AreaBean items. ProvinceBean and CityBean extend AreaBean, so
 * every level carries an id and a name. loadFromAssets reads a JSON file from the app assets and
 * builds the whole tree through the String constructor.
 */
package com.peltevo.duobao.beans;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CountryBean extends BaseBean {

	private static final long serialVersionUID = 1400730177616004328L;
	
	@JsonColumn
	public ArrayList<ProvinceBean> provinces;
	
	public CountryBean(String jsonString) {
		super(jsonString);
	}
	public static class ProvinceBean extends AreaBean {
		private static final long serialVersionUID = -2852400718077351527L;
		@JsonColumn
		public ArrayList<CityBean> cities;
		public ProvinceBean(String jsonString) {
			super(jsonString);
		}
	}
	
	public static class CityBean extends AreaBean {
		private static final long serialVersionUID = -2852400718077351527L;
		@JsonColumn
		public ArrayList<AreaBean> areas;
		public CityBean(String jsonString) {
			super(jsonString);
		}
	}
	
	/**
	 * Leaf of the tree and base for the two upper levels.
	 */
	public static class AreaBean extends BaseBean {

		private static final long serialVersionUID = -2852400718077351527L;
		@JsonColumn
		public String id;
		@JsonColumn
		public String name;
		public AreaBean(String jsonString) {
			super(jsonString);
		}
	}
	
	/**
	 * Lines are joined with no separator, so line breaks in the asset vanish; on a read error the
	 * partial or empty text is still passed to the constructor instead of returning null.
	 */
	public static CountryBean loadFromAssets(Context context, String assetFilePath){
		InputStream is = null;
		// keeps whatever was read before a read error
		String Result="";
		try{
			AssetManager am = context.getAssets();
			is =am.open(assetFilePath);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			while((line = bufReader.readLine()) != null){
			    Result += line;
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return new CountryBean(Result);
	}
}
