/*
 * Drives a five-step prize delivery tracker (get prize, confirm address, ship, confirm receipt,
 * received) inside an activity's layout. The constructor binds one VCSPrizeInfoLine per step, and
 * each line wraps a VCSPrizeInfoProgressLayout that draws the timeline dot and its connecting
 * lines. setByDetailBean reads a bean's flag and puts each line into a not-done, in-progress or
 * done state, filling in times, an address picker or a confirm button. Both inner classes share
 * the three Status_ constants, and callers attach click handlers through each line's setters after
 * construction.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.beans.VentureSuccBean;

public class VentureConfirmStatusHelper {
	/**
	 * Root view found in the activity. All five step lines are looked up beneath it, so the
	 * activity's content must already be set when the constructor runs.
	 */
	public View layout;
	VCSPrizeInfoLine progress1;
	VCSPrizeInfoLine progress2;
	VCSPrizeInfoLine progress3;
	VCSPrizeInfoLine progress4;
	VCSPrizeInfoLine progress5;
	
	/**
	 * Timeline states passed to setStatus. Any other int leaves the progress views unchanged,
	 * because that switch has no default.
	 */
	public static final int Status_NotDone = 0;
	public static final int Status_Doing = 1;
	public static final int Status_HaveDone = 2;
	
	public VentureConfirmStatusHelper(Activity activity) {
		layout = activity.findViewById(R.id.vsconfirm_prizestatus_layout);
		progress1 = new VCSPrizeInfoLine(layout.findViewById(R.id.vsconfirm_prizeinfo1));
		progress2 = new VCSPrizeInfoLine(layout.findViewById(R.id.vsconfirm_prizeinfo2));
		progress3 = new VCSPrizeInfoLine(layout.findViewById(R.id.vsconfirm_prizeinfo3));
		progress4 = new VCSPrizeInfoLine(layout.findViewById(R.id.vsconfirm_prizeinfo4));
		progress5 = new VCSPrizeInfoLine(layout.findViewById(R.id.vsconfirm_prizeinfo5));
		// Titles are set only here. Later state changes touch only their visibility and color,
		// never their text.
		progress1.titleDescTitleView.setText(R.string.get_prize);
		progress2.titleDescTitleView.setText(R.string.confirm_address);
		progress3.titleDescTitleView.setText(R.string.send_prize);
		progress4.titleDescTitleView.setText(R.string.confirm_receive);
		progress5.titleDescTitleView.setText(R.string.have_receive);
	}
	
	/**
	 * Step one is marked done unconditionally, and the flag then decides how far the other four
	 * steps advance. A flag with no matching case, such as 1, leaves steps two to five as the
	 * layout or an earlier call left them. detailBean must be non-null.
	 */
	public void setByDetailBean(Context context,VentureSuccBean detailBean) {
		progress1.setStatus(Status_HaveDone);
		progress1.setDoneTimeStr(detailBean.getGetPrizeTimeStr());
		switch (detailBean.flag) {
			//1-未获得奖品 2-未确认地址 3-未发货 4- 未确认收货 6-已签收
			case 2://2-未确认地址
				// Step two becomes the address picker. It shows the default address, or only the
				// create button when defaddr is null.
				progress2.setConfirmAddress(detailBean.defaddr);
				progress3.setNotDoYet();
				progress4.setNotDoYet();
				progress5.setNotDoYet();
				break;
			case 3://不做任何操作，就说待发货
				progress2.setDoneTimeStr(detailBean.getConfirmAddressStr());
				progress3.setStatus(Status_Doing);
				// Hidden explicitly because setStatus does not touch the address block, which may
				// still be showing from an earlier picker state.
				progress3.addressConfirmLayout.setVisibility(View.GONE);
				progress3.titleDescDescView.setText(R.string.please_wait);
				progress3.titleDescDescView.setTextColor(context.getResources().getColor(R.color.yyyellow_bg));
				progress4.setNotDoYet();
				progress5.setNotDoYet();
				break;
			// Flags 4 and 5 render the same way. Step four is in progress, and its description is
			// restyled as a white-on-red confirm button, the view that setConfirmReceive wires up.
			case 4:
			case 5:
				progress2.setDoneTimeStr(detailBean.getConfirmAddressStr());
				progress3.setDoneTimeStr(detailBean.getSendPrizeStr());
				progress4.setStatus(Status_Doing);
				progress4.titleDescDescView.setText(R.string.confirm);
				progress4.titleDescDescView.setBackgroundResource(R.drawable.red_radius_bg);
				progress4.titleDescDescView.setTextColor(Color.WHITE);
				progress5.setNotDoYet();
				break;
			case 6:
				progress2.setDoneTimeStr(detailBean.getConfirmAddressStr());
				progress3.setDoneTimeStr(detailBean.getSendPrizeStr());
				progress4.setDoneTimeStr(detailBean.getConfirmReceiveStr());
				// A null time leaves the description empty but still marks the last step done. The
				// green title then marks the finished delivery.
				progress5.setDoneTimeStr(null);
				progress5.titleDescTitleView.setTextColor(context.getResources().getColor(R.color.yygreen_bg));
				break;
		}
	}
	
	/**
	 * One step row: the timeline column plus either a title/description pair or, for the address
	 * step, an inline address confirmation block. Every child id looked up here must exist under
	 * parentLineLayout.
	 */
	public class VCSPrizeInfoLine {
		VCSPrizeInfoProgressLayout progressLayout;
		View titleDescLayout;
		TextView titleDescTitleView;
		TextView titleDescDescView;
		View addressConfirmLayout;
		TextView addressPhoneView;
		TextView addressUnameView;
		TextView addressDetailView;
		View addressConfirmBt;
		View addressUseotherBt;
		View addressCreateBt;
		public VCSPrizeInfoLine(View parentLineLayout) {
			progressLayout = new VCSPrizeInfoProgressLayout(parentLineLayout);
			titleDescLayout = parentLineLayout.findViewById(R.id.vsconfirm_prizeinfo_titledesc_layout);
			titleDescTitleView = (TextView)titleDescLayout.findViewById(R.id.vsconfirm_prizeinfo_title);
			titleDescDescView = (TextView)titleDescLayout.findViewById(R.id.vsconfirm_prizeinfo_info);
			addressConfirmLayout = parentLineLayout.findViewById(R.id.vsconfirm_prizeline_confirmaddress_layout);
			addressPhoneView = (TextView)addressConfirmLayout.findViewById(R.id.vsconfirm_prizeline_adress_phone);
			addressUnameView = (TextView)addressConfirmLayout.findViewById(R.id.vsconfirm_prizeline_adress_name);
			addressDetailView = (TextView)addressConfirmLayout.findViewById(R.id.vsconfirm_prizeline_adress_detail);
			addressConfirmBt = addressConfirmLayout.findViewById(R.id.vsconfirm_prizeline_adress_confirmbt);
			addressUseotherBt = addressConfirmLayout.findViewById(R.id.vsconfirm_prizeline_adress_useother);
			addressCreateBt = addressConfirmLayout.findViewById(R.id.vsconfirm_prizeline_adress_addnew);
		}
		
		public void setStatus(int status) {
			progressLayout.setStatus(status);
		}
		
		/**
		 * Hides the title and description so the address block takes their place; setDoneTimeStr
		 * shows both again. For null input only the create button stays visible.
		 */
		public void setConfirmAddress(AddressInfo addressInfo){
			addressConfirmLayout.setVisibility(View.VISIBLE);
			progressLayout.setStatus(Status_Doing);
			titleDescDescView.setVisibility(View.GONE);
			titleDescTitleView.setVisibility(View.GONE);
			if(addressInfo != null){
				addressCreateBt.setVisibility(View.GONE);
				addressPhoneView.setVisibility(View.VISIBLE);
				addressUnameView.setVisibility(View.VISIBLE);
				addressUseotherBt.setVisibility(View.VISIBLE);
				addressConfirmBt.setVisibility(View.VISIBLE);
				addressDetailView.setVisibility(View.VISIBLE);
				addressPhoneView.setText(addressInfo.phone);
				addressUnameView.setText(addressInfo.name);
				addressDetailView.setText(addressInfo.getFullAddr());
			}else{
				addressCreateBt.setVisibility(View.VISIBLE);
				addressPhoneView.setVisibility(View.GONE);
				addressUnameView.setVisibility(View.GONE);
				addressUseotherBt.setVisibility(View.GONE);
				addressConfirmBt.setVisibility(View.GONE);
				addressDetailView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * One listener serves all three address buttons, so it must tell them apart by the clicked
		 * view.
		 */
		public void setAddressOnclickListener(View.OnClickListener listener){
			addressConfirmBt.setOnClickListener(listener);
			addressCreateBt.setOnClickListener(listener);
			addressUseotherBt.setOnClickListener(listener);
		}
		
		public void setConfirmReceive(View.OnClickListener listener){
			titleDescDescView.setOnClickListener(listener);
		}
		
		/**
		 * Marks the step done with timeStr as its description. It shows the title and description
		 * again and hides any address block left over from setConfirmAddress.
		 */
		public void setDoneTimeStr(String timeStr){
			titleDescDescView.setVisibility(View.VISIBLE);
			titleDescTitleView.setVisibility(View.VISIBLE);
			titleDescDescView.setText(timeStr);
			addressConfirmLayout.setVisibility(View.GONE);
			setStatus(Status_HaveDone);
		}
		
		/**
		 * Unlike setDoneTimeStr, this leaves the description's visibility alone, clears only its
		 * text and greys the title.
		 */
		public void setNotDoYet() {
			titleDescTitleView.setVisibility(View.VISIBLE);
			titleDescDescView.setText(null);
			addressConfirmLayout.setVisibility(View.GONE);
			setStatus(Status_NotDone);
			titleDescTitleView.setTextColor(Color.parseColor("#999999"));
		}
		
	} 
	
	/**
	 * Timeline column of a step. The top and bottom connector lines are highlighted through their
	 * selected state, and two alternative center dots exist: a plain one and a red one.
	 */
	public class VCSPrizeInfoProgressLayout {
		TextView topLineView;
		TextView bottomLineView;
		TextView middleCycleView;
		TextView middleRedCycleView;
		
		public VCSPrizeInfoProgressLayout(View parentLayout) {
			topLineView = (TextView)parentLayout.findViewById(R.id.delivery_topverline);
			bottomLineView = (TextView)parentLayout.findViewById(R.id.delivery_bottomverline);
			middleCycleView = (TextView)parentLayout.findViewById(R.id.delivery_center_cicle);
			middleRedCycleView = (TextView)parentLayout.findViewById(R.id.delivery_center_select_cycle);
		}
		
		/**
		 * NotDone: both lines unselected, plain dot unselected. Doing: only the top line selected,
		 * and the red dot replaces the plain one. HaveDone: both lines selected, plain dot shown
		 * and selected. So a finished step links down to the next step, while an in-progress one
		 * does not.
		 */
		public void setStatus(int status){
			switch (status) {
				case Status_NotDone:
					topLineView.setSelected(false);
					bottomLineView.setSelected(false);
					middleCycleView.setVisibility(View.VISIBLE);
					middleCycleView.setSelected(false);
					middleRedCycleView.setVisibility(View.GONE);
					break;
				case Status_Doing:
					topLineView.setSelected(true);
					bottomLineView.setSelected(false);
					middleCycleView.setVisibility(View.GONE);
					middleRedCycleView.setVisibility(View.VISIBLE);
					break;
				case Status_HaveDone:
					topLineView.setSelected(true);
					bottomLineView.setSelected(true);
					middleCycleView.setVisibility(View.VISIBLE);
					middleCycleView.setSelected(true);
					middleRedCycleView.setVisibility(View.GONE);
					break;
			}
		}
	}
	
}
