/*
 * Base list adapter that inflates one row layout and reuses rows through a per-row view holder
 * kept in the view's tag. It leaves getCount and row binding to subclasses.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbsViewHolderAdapter extends BaseAdapter {
	/**
	 * Empty base type that subclasses extend with their row's child views.
	 */
	static public class ViewHolder{
		
	}
	protected int mLayoutId;
	protected Context mContext;
	public AbsViewHolderAdapter(Context con,int layoutId){
		mLayoutId=layoutId;
		mContext=con;
	}
	/**
	 * The base item is always null, and item ids are just positions.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public abstract ViewHolder generateViewHolder(View view);
	public abstract void setViewHolder(int position,View view,ViewHolder holder,boolean isNew);
	@Override
	public View getView(int posi, View v, ViewGroup p) {
		ViewHolder holder=null;
		boolean isNew=false;
		// Only a fresh row gets a new holder, because a recycled row already carries one in its
		// tag. isNew tells setViewHolder which case applies.
		if(v==null){
			v = LayoutInflater.from(mContext).inflate(mLayoutId,p,false);
			isNew=true;
			holder=generateViewHolder(v);
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		setViewHolder(posi, v, holder,isNew);
		return v;
	}
}
