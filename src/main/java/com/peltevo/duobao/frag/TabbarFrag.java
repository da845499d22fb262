/*
 * Builds a five-cell tab bar from the tabbar layout. Each cell gets a title and an icon from three
 * parallel arrays that share one index. The fragment also tracks which cell is selected and shows
 * or hides a count badge on a cell. Cell views are looked up once in onCreateView and cached in
 * cellViews, so every other method must run after the view exists. Indices go through
 * getCellViewByIdx, which returns null for anything outside 0 to 4.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.views.BadgeView;

public class TabbarFrag extends Fragment {

	/**
	 * The three arrays are parallel: position i in each gives the view id, title string and icon
	 * of cell i, so they must keep the same length and order.
	 */
	public final int[] cellids = new int[]{ R.id.tabbar_cell1,R.id.tabbar_cell2,R.id.tabbar_cell3,R.id.tabbar_cell4,R.id.tabbar_cell5 };
	public final int[] cellTitles = new int[]{	R.string.tabbar_title1,R.string.tabbar_title2,R.string.tabbar_title3,R.string.tabbar_title4,R.string.tabbar_title5 };
	public final int[] cellImgReses = new int[]{	R.drawable.tabbar1, R.drawable.tabbar2, R.drawable.tabbar3, R.drawable.tabbar4, R.drawable.tabbar5 };
	/**
	 * Sized from cellids, so adding a cell means extending all three arrays; filled in
	 * onCreateView.
	 */
	public View[] cellViews = new View[cellids.length];
	/**
	 * Last index passed to setSelectedIdx; it is stored even when it is out of range.
	 */
	protected int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout is not attached here: the fragment manager adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.tabbar_layout, container, false);
		
		// Cache every cell first so setCellViewByIdx below can find them by index.
		for(int i=0;i<cellids.length;i++){
			cellViews[i] = v.findViewById(cellids[i]);
		}
		for(int i=0;i<cellViews.length;i++){
			setCellViewByIdx(cellTitles[i],cellImgReses[i],i);
		}
		return v;	
	}
	

	public View getCellViewByIdx(int idx) {
		if(idx>=0 && idx <cellViews.length){
			return cellViews[idx];
		}
		return null;
	}
	
	public int getCurrentSelectIdx() {
		return currentIndex;
	}
	
	/**
	 * 
	 * @param title title==null说明不显示
	 * @param iconResId
	 * @param idx
	 */
	public void setCellViewByIdx(String title,int iconResId,int idx) {
		// An out-of-range index yields null, so the whole call then does nothing.
		View cellView = getCellViewByIdx(idx);
		if(cellView !=null){
			TextView tv = (TextView) cellView.findViewById(R.id.tabbar_cell_tv);
			ImageView iv = (ImageView) cellView.findViewById(R.id.tabbar_cell_iv);
			
			if(title == null){
				tv.setVisibility(View.GONE);
			}else{
				tv.setText(title);
			}
			iv.setImageResource(iconResId);
		}
	}
	
	public void setCellViewByIdx(int titleResId,int iconResId,int idx) {
		String ftitle =null;
		// A zero resource id means no title, which the String overload turns into a hidden label.
		if(titleResId != 0){
			ftitle=getString(titleResId);
		}
		setCellViewByIdx(ftitle, iconResId, idx);
	}
	
	/**
	 * Marks the cell, its label and its icon together, so selector drawables or colours on any of
	 * them change state.
	 */
	protected void setCellSelectState(int idx,boolean selected){
		View cellView = getCellViewByIdx(idx);
		if(cellView !=null){
			TextView tv = (TextView) cellView.findViewById(R.id.tabbar_cell_tv);
			ImageView iv = (ImageView) cellView.findViewById(R.id.tabbar_cell_iv);
			tv.setSelected(selected);
			iv.setSelected(selected);
			cellView.setSelected(selected);
		}
	}
	
	public void setSelectedIdx(int idx) {
		this.currentIndex = idx;
		// Clear every cell before marking the new one so only one is selected; with an
		// out-of-range idx none ends up selected.
		for(int i=0;i<cellViews.length;i++){
			setCellSelectState(i,false);
		}
		
		setCellSelectState(idx,true);
	}

	/***********************信息badget******************************/
	private void showBadgetView(int index,String text,boolean toAnimate,Animation anim){
		ViewGroup vg = (ViewGroup) getCellViewByIdx(index);
		BadgeView bv = getBadgeView(index);
		// Each cell gets at most one BadgeView: an existing one found among its children is
		// reused, and only its text and position change.
		if(bv == null){
			bv = new BadgeView(getActivity());
			bv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			vg.addView(bv);
		}

		bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bv.setText(text);
		
		// A supplied animation takes precedence over the toAnimate flag.
		if(anim !=null){
			bv.show(anim);
		}else{
			bv.show(toAnimate);
		}
	}
	
	/**
	 * Shows or updates the badge at once, with no animation.
	 */
	public void showBadgetView(int index,String text){
		showBadgetView(index, text,false,null);
	}
	
	public BadgeView getBadgeView(int index){
		ViewGroup vg = (ViewGroup) getCellViewByIdx(index);
		BadgeView bv = null;
		int childCount = vg.getChildCount();
		 // Returns the first BadgeView child of the cell, or null when the cell has none yet.
		 for(int i=0;i<childCount;i++){
			 if(vg.getChildAt(i) instanceof BadgeView){
				 bv = (BadgeView) vg.getChildAt(i);
				 break;
			 }
		 }
		 return bv;
	}
	
	public void hideBadgetView(int index){
		BadgeView bv = getBadgeView(index);
		if(bv != null){
			// Hides without animation but leaves the badge in the cell, so the next show reuses
			// it.
			bv.hide(false);
		}
	}
}
