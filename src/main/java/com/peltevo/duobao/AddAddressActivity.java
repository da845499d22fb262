/*
 * Runs a screen for adding, editing or deleting a shipping address, with receiver, phone and
 * detail text fields and three linked province, city and area pickers. The region tree is loaded
 * in a background step, read from a private file first or else from a bundled JSON asset that is
 * then cached to that file. Picks from the context menus are kept in the three mSelect fields, and
 * each pick resets the levels below it. commitAddressInfo validates all fields in order, sends the
 * address and on success returns it as the "address" extra with RESULT_OK; deleteAddr returns the
 * same extra after removing it.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.CountryBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class AddAddressActivity extends AbsFlatTitleActivity implements View.OnClickListener{
	public static final String CountrySaveFilename = "country.serial";
	
	/**
	 * View id of a picker tapped before the region data was ready; the load task replays the click
	 * on it once the data arrives, and 0 means none is pending.
	 */
	int mWaitingClickSelectId;
	
	public boolean mIsEditing = false;
	public AddressInfo mAddressInfo;
	
	/**
	 * Region tree shared by the background load and the UI; stays null until loading ends, and the
	 * pickers check it before opening their menus.
	 */
	CountryBean mCountryBean;
	
	/**
	 * Current picks at each level; each level is only reachable from the one above, so a city pick
	 * needs a province pick first.
	 */
	CountryBean.ProvinceBean mSelectProvinceBean;
	CountryBean.CityBean mSelectCityBean;
	CountryBean.AreaBean mSelectAreaBean;
	
	String mTitleRightText;
	
	//接收输入的现在的地址信息
	EditLineHelper mReceiverView;
	EditLineHelper mPhoneView;
	EditLineHelper mDetailView;
	SelectLineHelper mProvinceView;
	SelectLineHelper mCityView;
	SelectLineHelper mAreaView;
	
	//选择“设为默认地址”的多选框
	View mCheckLayout;
	ImageView mCheckView;
	
	//选择“删除地址”
	View mDeleteView;
	
	boolean mIsSelectMode = false;
	/**
	 * Sets select mode, the editing flag and the title from the launching Intent; onCreate reads
	 * mIsSelectMode after super.onCreate, so these values must be set by then.
	 */
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		Intent it = getIntent();
		if(TextUtils.equals(it.getStringExtra("isselect"), "1")) {
			mIsSelectMode = true;
		}
		
		// A non-empty "address" extra is parsed into the address being edited; otherwise a blank
		// AddressInfo is created and the title defaults to the add-address string.
		String addr = it.getStringExtra("address");
		if(TextUtils.isEmpty(addr)) {
			mIsEditing = false;
			mAddressInfo = new AddressInfo();
		} else {
			mAddressInfo = new AddressInfo(addr);
			mIsEditing = true;
			
			if(TextUtils.isEmpty(mTitle)) {
				mTitle = getString(R.string.edit_address);
			}
		}
		
		if(TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.add_address);
		}
	}
	
	/**
	 * Loads the region tree and, when editing, matches the saved province, city and county names
	 * against it to preselect the pickers.
	 */
	void loadCountryData() {
		WaitingTask<String> task = new WaitingTask<String>(this){
			@Override
			protected String doInBackground(Integer... params) {
				// The cached file is tried first; only when it gives null is the asset parsed, and
				// a parsed asset is written back so later launches read the file.
				CountryBean bean = (CountryBean) CountryBean.loadFromFile(AddAddressActivity.this, CountrySaveFilename);
				if(bean == null) {
					bean = CountryBean.loadFromAssets(AddAddressActivity.this, "Chinese.json");
					if(bean != null) {
						bean.saveToFile(AddAddressActivity.this, CountrySaveFilename);
					}
				}
				
				mCountryBean = bean;
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// Matching goes level by level: the city is looked up only inside the matched
				// province and the area only inside the matched city, so an unmatched province
				// leaves all three picks null.
				if(mIsEditing) {//initialize select values
					if(mCountryBean != null && mCountryBean.provinces != null) {
						for(int i=0;i<mCountryBean.provinces.size();i++) {
							CountryBean.ProvinceBean pb = mCountryBean.provinces.get(i);
							if(TextUtils.equals(pb.name, mAddressInfo.province)) {
								mSelectProvinceBean = pb;
								break;
							}
						}
					}
					if(mSelectProvinceBean != null && mSelectProvinceBean.cities != null) {
						for(int i=0;i<mSelectProvinceBean.cities.size();i++) {
							CountryBean.CityBean cb = mSelectProvinceBean.cities.get(i);
							if(TextUtils.equals(cb.name, mAddressInfo.city)) {
								mSelectCityBean = cb;
								break;
							}
						}
					}
					if(mSelectCityBean != null && mSelectCityBean.areas != null) {
						for(int i=0;i<mSelectCityBean.areas.size();i++) {
							CountryBean.AreaBean ab = mSelectCityBean.areas.get(i);
							if(TextUtils.equals(ab.name, mAddressInfo.county)) {
								mSelectAreaBean = ab;
								break;
							}
						}
					}
				}
				
				// Replays a picker tap that happened while the data was still loading, so the
				// user's menu opens once loading ends.
				if(mWaitingClickSelectId != 0) {
					View view = findViewById(mWaitingClickSelectId);
					if(view != null) view.performClick();
				}
			}
		};
		task.needshowprogress = false;
		task.execute(0);
	}
	
	/**
	 * Copies the address fields into the inputs and picker labels; for a new address these values
	 * come from a blank AddressInfo.
	 */
	void setViewByAddressInfo() {
		mReceiverView.mInputView.setText(mAddressInfo.name);
		mPhoneView.mInputView.setText(mAddressInfo.phone);
		mDetailView.mInputView.setText(mAddressInfo.addr);
		mProvinceView.mDescView.setText(mAddressInfo.province);
		mCityView.mDescView.setText(mAddressInfo.city);
		mAreaView.mDescView.setText(mAddressInfo.county);
		mCheckView.setSelected(mAddressInfo.isDefaultAddr());
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(mIsSelectMode) {
			titleFrag.setRightTextView(R.string.save_and_use);
		} else {
			titleFrag.setRightTextView(R.string.save);
		}
		titleFrag.titleRightTextView.setOnClickListener(this);
		
		addMainContentView(R.layout.addaddr_layout);
		
		mCheckLayout = findViewById(R.id.addaddr_setasdefault_layout);
		mCheckView = (ImageView) findViewById(R.id.addaddr_checkimg);
		mCheckLayout.setOnClickListener(this);
		
		mDeleteView = findViewById(R.id.addaddr_delete_tv);
		mDeleteView.setOnClickListener(this);
		// The delete action is hidden for an address with no server id, as a new address has
		// nothing to delete.
		if(mAddressInfo == null || mAddressInfo.addrid == 0) {
			mDeleteView.setVisibility(View.GONE);
		}
		
		mReceiverView = new EditLineHelper(this, R.id.addaddr_receiverview);
		mPhoneView = new EditLineHelper(this, R.id.addaddr_phoneview);
		mDetailView = new EditLineHelper(this, R.id.addaddr_detailview);
		mProvinceView = new SelectLineHelper(this, R.id.addaddr_provinceview);
		mCityView = new SelectLineHelper(this, R.id.addaddr_cityview);
		mAreaView = new SelectLineHelper(this, R.id.addaddr_areaview);
		
		mReceiverView.mTitleView.setText(R.string.receiver);
		mPhoneView.mTitleView.setText(R.string.phone_number);
		mDetailView.mTitleView.setText(R.string.detail_address);
		mProvinceView.mTitleView.setText(R.string.province);
		mCityView.mTitleView.setText(R.string.city);
		mAreaView.mTitleView.setText(R.string.area);
		mProvinceView.mDescView.setText(R.string.please_select);
		mCityView.mDescView.setText(R.string.please_select);
		mAreaView.mDescView.setText(R.string.please_select);
		mReceiverView.mInputView.setSingleLine(true);
		mPhoneView.mInputView.setSingleLine(true);
		mPhoneView.mInputView.setInputType(InputType.TYPE_CLASS_PHONE);
		mDetailView.mInputView.setMaxLines(2);
		
		// The three picker rows show their choices as context menus; a plain click is routed
		// through onClick, which opens the menu only once the region data is loaded.
		registerForContextMenu(mProvinceView.layout);
		registerForContextMenu(mCityView.layout);
		registerForContextMenu(mAreaView.layout);
		mProvinceView.layout.setOnClickListener(this);
		mCityView.layout.setOnClickListener(this);
		mAreaView.layout.setOnClickListener(this);
		
		// Region loading starts 200 ms after creation, posted on a view so it runs after this
		// method has finished setting up the screen.
		mAreaView.layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCountryData();
			}
		}, 200);
		
		setViewByAddressInfo();
    }
	

    /**
     * Builds the menu for whichever picker was opened, using group 1, 2 or 3 for province, city or
     * area. Item id 0 is the "please select" entry, and entry i of the list gets id i+1, so the
     * third province has id 3.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(v == mProvinceView.layout) {
			menu.setHeaderTitle(R.string.province);
            menu.add(1, 0, 0, R.string.please_select);
            if(mCountryBean != null) {
            	ArrayList<CountryBean.ProvinceBean> list = mCountryBean.provinces;
            	for(int i=0;i<list.size();i++) {
            		menu.add(1, i+1, i+1, list.get(i).name);
            	}
            }
		} else if(v == mCityView.layout) {
			menu.setHeaderTitle(R.string.city);
            menu.add(2, 0, 0, R.string.please_select);
            if(mSelectProvinceBean != null) {
            	ArrayList<CountryBean.CityBean> list = mSelectProvinceBean.cities;
            	for(int i=0;i<list.size();i++) {
            		menu.add(2, i+1, i+1, list.get(i).name);
            	}
            }
		} else if(v == mAreaView.layout) {
			menu.setHeaderTitle(R.string.area);
            menu.add(3, 0, 0, R.string.please_select);
            if(mSelectCityBean != null) {
            	ArrayList<CountryBean.AreaBean> list = mSelectCityBean.areas;
            	for(int i=0;i<list.size();i++) {
            		menu.add(3, i+1, i+1, list.get(i).name);
            	}
            }
		}
	}
    
    /**
     * Maps an item id back to a list index by subtracting one; for example id 3 becomes index 2.
     * Id 0, the "please select" entry, changes nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	if(item.getGroupId() == 1) {
    		int select = item.getItemId();
    		if(select > 0) {
    			select--;
    			mSelectProvinceBean = mCountryBean.provinces.get(select);
    			mProvinceView.mDescView.setText(mSelectProvinceBean.name);
    			
    			// A province with exactly one city gets that city picked at once; otherwise the
    			// city pick and the stored city are cleared so an old city cannot stay paired with
    			// a new province.
    			if(mSelectProvinceBean.cities.size() == 1) {
    				mSelectCityBean = mSelectProvinceBean.cities.get(0);
    				mCityView.mDescView.setText(mSelectCityBean.name);
    			} else {
    				mCityView.mDescView.setText(R.string.please_select);
    				mSelectCityBean = null;
    				mAddressInfo.city = null;
    			}
    			
    			// Any province pick makes the old area invalid, so the area label, pick and stored
    			// county are always reset.
    			mAreaView.mDescView.setText(R.string.please_select);
    			mAddressInfo.county = null;
    			mSelectAreaBean = null;
    		}
    	} else if(item.getGroupId() == 2) {
    		int select = item.getItemId();
    		if(select > 0) {
    			select--;
    			mSelectCityBean = mSelectProvinceBean.cities.get(select);
    			mCityView.mDescView.setText(mSelectCityBean.name);
    			
    			// A new city likewise resets the area choice and the stored county.
    			mAreaView.mDescView.setText(R.string.please_select);
    			mAddressInfo.county = null;
    			mSelectAreaBean = null;
    		}
    	} else if(item.getGroupId() == 3) {
    		int select = item.getItemId();
    		if(select > 0) {
    			select--;
    			mSelectAreaBean = mSelectCityBean.areas.get(select);
    			mAreaView.mDescView.setText(mSelectAreaBean.name);
    		}
    	}
    	
    	return super.onContextItemSelected(item);
    }
	
    /**
     * Checks the fields in the order province, city, county, receiver, phone, detail. The first
     * empty one shows "please select" followed by that field's name and stops. If a level has no
     * picker choice, the value already stored in mAddressInfo is used, so an edited address keeps
     * its saved regions.
     */
    void commitAddressInfo() {
    	final String prefix = getString(R.string.please_select);
    	
    	if(mSelectProvinceBean != null) mAddressInfo.province = mSelectProvinceBean.name;
    	if(TextUtils.isEmpty(mAddressInfo.province)) {
    		YYUtil.toastUser(this, prefix + getString(R.string.province));
    		return;
    	}
		if(mSelectCityBean != null) mAddressInfo.city = mSelectCityBean.name;
		if(TextUtils.isEmpty(mAddressInfo.city)) {
    		YYUtil.toastUser(this, prefix + getString(R.string.city));
    		return;
    	}
		if(mSelectAreaBean != null) mAddressInfo.county = mSelectAreaBean.name;
		if(TextUtils.isEmpty(mAddressInfo.county)) {
    		YYUtil.toastUser(this, prefix + getString(R.string.area));
    		return;
    	}
		
		String value = mReceiverView.mInputView.getText().toString();
		if(TextUtils.isEmpty(value)) {
    		YYUtil.toastUser(this, prefix + getString(R.string.receiver));
    		return;
    	}
		mAddressInfo.name = value;
		
		value = mPhoneView.mInputView.getText().toString();
		if(TextUtils.isEmpty(value)) {
    		YYUtil.toastUser(this, prefix + getString(R.string.phone_number));
    		return;
    	}
		mAddressInfo.phone = value;
		
		value = mDetailView.mInputView.getText().toString();
		if(TextUtils.isEmpty(value)) {
    		YYUtil.toastUser(this, prefix + getString(R.string.detail_address));
    		return;
    	}
		mAddressInfo.addr = value;
		
		boolean defaddr = mCheckView.isSelected();
		// The server field is an int flag: 1 when the default-address box is checked, else 0.
		mAddressInfo.defaddr = defaddr ? 1 : 0;
	
		WaitingTask.showWait(this, R.string.operating_please_wait);
		NetAdapter.addaddr(this, mAddressInfo, new AsyncStringHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				
				WaitingTask.closeDialog();
				// The reply is parsed as an AddressInfo so that its addrid can be copied into the
				// local address before it is returned.
				AddressInfo info = new AddressInfo(responseBody);
	       		if(info.isResultSuccess()) {
	       			mAddressInfo.addrid = info.addrid;
	       			YYUtil.toastUser(AddAddressActivity.this, R.string.operate_succ);
	       			// The result and finish run 500 ms after the success toast; the returned extra
	       			// is the full address with its server id.
	       			mAreaView.layout.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					Intent intent = new Intent();
	    		    		intent.putExtra("address", mAddressInfo.toString());
	    		    		setResult(RESULT_OK, intent);
	    					finish();
	    				}
	    			}, 500);
	       		} else {
	       			// On a failed result the toast shows the message that the reply bean supplies.
	       			YYUtil.toastUser(AddAddressActivity.this, info.getShowTip(AddAddressActivity.this));
	       		}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable cause) {
				
				WaitingTask.closeDialog();
				YYUtil.toastUser(AddAddressActivity.this, R.string.network_connect_failed);
			}
			
		});
    }
    
    /**
     * Asks for confirmation first; only the positive button goes on to deleteAddr, and cancel just
     * closes the dialog.
     */
    void confirmDeleteAddr() {
    	AlertDialog dialog = new AlertDialog.Builder(AddAddressActivity.this)
    	.setMessage(R.string.confirm_delete_addr)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				deleteAddr();
			}
		}).create();
		dialog.show();
    }
    
    void deleteAddr() {
    	WaitingTask.showWait(this, R.string.operating_please_wait);
		// The address id is sent as a decimal string built by string concatenation.
		NetAdapter.deladdr(this, mAddressInfo.addrid + "", new AsyncStringHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				
				WaitingTask.closeDialog();
				BaseBean info = new BaseBean(responseBody);
	       		if(info.isResultSuccess()) {
	       			YYUtil.toastUser(AddAddressActivity.this, R.string.operate_succ);
	       			mAreaView.layout.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					Intent intent = new Intent();
	    		    		// After a delete the result still carries the removed address, so the
	    		    		// caller can tell which entry to drop.
	    		    		intent.putExtra("address", mAddressInfo.toString());
	    		    		setResult(RESULT_OK, intent);
	    					finish();
	    				}
	    			}, 500);
	       		} else {
	       			YYUtil.toastUser(AddAddressActivity.this, info.getShowTip(AddAddressActivity.this));
	       		}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable cause) {
				
				WaitingTask.closeDialog();
				YYUtil.toastUser(AddAddressActivity.this, R.string.network_connect_failed);
			}
    		
        });
    }
    
	@Override
	public void onClick(View v) {

		// The right-hand title text saves, the checkbox row toggles the default flag, and the
		// delete text asks for confirmation.
		switch(v.getId()) {
		case R.id.flat_title_righttv:
			commitAddressInfo();
			break;
		case R.id.addaddr_setasdefault_layout:
			mCheckView.setSelected(!mCheckView.isSelected());
			break;
		case R.id.addaddr_delete_tv:
			confirmDeleteAddr();
			break;
		case R.id.addaddr_provinceview:
		case R.id.addaddr_cityview:
		case R.id.addaddr_areaview:
			// A tap before the region data exists is stored in mWaitingClickSelectId and a wait
			// dialog is shown; the load task replays it later.
			if(mCountryBean == null) {
				mWaitingClickSelectId = v.getId();
				WaitingTask.showWait(this, getString(R.string.operating_please_wait));
			} else {
				v.showContextMenu();
			}
			break;
		}	
	}

	/**
	 * Wraps one labeled text row found by its container id; the clear icon empties the input.
	 */
	class EditLineHelper {
		View layout;
		TextView mTitleView;
		EditText mInputView;
		ImageView mClearView;
		
		public EditLineHelper(Activity parent, int containerId) {
			layout = parent.findViewById(containerId);
			mTitleView = (TextView) layout.findViewById(R.id.edittext_line_title);
			mInputView = (EditText) layout.findViewById(R.id.edittext_line_input);
			mClearView = (ImageView) layout.findViewById(R.id.edittext_line_clear);
			mClearView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputView.setText("");
				}
			});
		}
		
	}
	
	/**
	 * Wraps one picker row: a title, a label for the current choice and a dropdown icon, all
	 * looked up inside the given container.
	 */
	class SelectLineHelper {
		View layout;
		TextView mTitleView;
		TextView mDescView;
		ImageView mDropdownView;
		
		public SelectLineHelper(Activity parent, int containerId) {
			layout = parent.findViewById(containerId);
			mTitleView = (TextView) layout.findViewById(R.id.selectline_title);
			mDescView = (TextView) layout.findViewById(R.id.selectline_desc);
			mDropdownView = (ImageView) layout.findViewById(R.id.selectline_dropdown);
		}
	}
	
}
