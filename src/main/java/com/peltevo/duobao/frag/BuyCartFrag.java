/*
 * Shows the shopping cart as a list with a fixed footer. With no stored passport the cart is read
 * from LocalCartUtil; otherwise it comes from the server through NetAdapterC. The user can change
 * each item's count, select rows for deletion, or submit the cart for order confirmation.
 * Refreshes, selection changes and count edits call updateCartFootInfo, which redraws the footer,
 * the empty-cart recommendation view and the title button from mBuyCartBean, mCheckIssueids and
 * mIsBuyCartEdit. Count edits are written to LocalCartUtil as the user types, and submitCart sends
 * the changed counts gathered there.
 */
package com.peltevo.duobao.frag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.ConfirmOrderActivity;
import com.peltevo.duobao.ImgLoaderUtil;
import com.peltevo.duobao.MainActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.WaitingTask;
import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.BuyCartBean;
import com.peltevo.duobao.beans.ConfirmCartBean;
import com.peltevo.duobao.beans.GiftBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.BuyCartFootView;
import com.peltevo.duobao.views.RecommendGiftView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;
import com.peltevo.duobao.views.ptr.PtrClassicFrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class BuyCartFrag extends BaseFragment implements RefreshListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	BuyCartListAdapter mListAdapter;

	RefreshListViewHelper mRefreshListView;

	int pageNum = 1;

	BuyCartFootView mBuyCartFootView;

	/**
	 * True while rows show checkboxes and the buy button deletes the selection instead of
	 * submitting. Toggled by changeEditMode, and reset to false after each load when the host is
	 * MainActivity.
	 */
	boolean mIsBuyCartEdit;

	/**
	 * Issue ids of the rows selected for deletion. Only the keys matter, since every put stores 0.
	 * Its size drives the footer's selection count and whether select-all is ticked.
	 */
	private Map<String, Integer> mCheckIssueids = new HashMap<String, Integer>();

	/**
	 * Count per issue id recorded at the previous successful server load, which
	 * computeNumAutoChangeFlag compares against to find counts that went down.
	 */
	private Map<String, Integer> mIssueidsToNum = new HashMap<String, Integer>();

	/**
	 * Set while a cart load is running. The count buttons and row taps ignore input while it is
	 * set.
	 */
	boolean mIsRefreshing = false;

	/**
	 * Cart currently shown. It is replaced by each load and by a submit response, and it is read
	 * by the adapter, the footer code and the deletion code.
	 */
	BuyCartBean mBuyCartBean;

	private TextView mTitleRight;

	private RecommendGiftView mRecommendGiftView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragRoot = inflater.inflate(R.layout.buycartfrag_layout, container,
				false);

		mRefreshListView = new RefreshListViewHelper(mFragRoot, this);
		mListAdapter = new BuyCartListAdapter(getActivity());
		mRefreshListView.mContentView.setAdapter(mListAdapter);
		mBuyCartFootView = (BuyCartFootView) mFragRoot
				.findViewById(R.id.cart_foot);

		// Select-all shares this fragment's listener with the row checkboxes; onCheckedChanged
		// tells them apart by view id.
		mBuyCartFootView.mCheckAll.setOnCheckedChangeListener(BuyCartFrag.this);
		mBuyCartFootView.mBtnBuy.setOnClickListener(this);
		mRefreshListView.mContentView.setFooterDividersEnabled(false);

		mRecommendGiftView = (RecommendGiftView) mFragRoot
				.findViewById(R.id.recommend_view);

		mRefreshListView.init(true, false);
		// A measure spec of 0 means UNSPECIFIED with size 0, so the footer reports its natural
		// height. That height becomes the refresh frame's bottom margin, so the list ends above
		// the footer.
		mBuyCartFootView.measure(0, 0);
		PtrClassicFrameLayout ptrRoot = (PtrClassicFrameLayout) mFragRoot
				.findViewById(R.id.refresh_ptr_frame);
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) ptrRoot
				.getLayoutParams();
		lps.bottomMargin = mBuyCartFootView.getMeasuredHeight();
		ptrRoot.setLayoutParams(lps);
		return mFragRoot;
	}

	/**
	 * Receives the host's title-bar text view, which syncBuyCartMode relabels and
	 * updateCartFootInfo hides for an empty cart. Every use checks for null, so it may stay unset.
	 */
	public void setTitleRight(TextView titleRight) {
		mTitleRight = titleRight;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		startRefresh();
	}
	

	/**
	 * The adapter refresh only requests a relayout, so the rows rebind after the flag below has
	 * flipped and show or hide their checkboxes to match.
	 */
	public void changeEditMode(){
		if(mListAdapter != null){
			mListAdapter.notifyDataSetChanged();
		}
		
		mIsBuyCartEdit = !mIsBuyCartEdit;
		syncBuyCartMode();
		updateCartFootInfo();
	}

	/**
	 * The title reads "done" while editing and "edit" otherwise.
	 */
	public void syncBuyCartMode() {
		if (mTitleRight != null) {
			if (mIsBuyCartEdit) {
				mTitleRight.setText(R.string.done);
			} else {
				mTitleRight.setText(R.string.edit);
			}
		}
	}

	private void updateCartFootInfo() {
		// A missing or empty cart hides the footer and unticks select-all. If it was ticked, that
		// call re-enters through onCheckedChanged, which clears the selection and calls this
		// method again. The second pass finds it already unticked, so the recursion stops there.
		if (mBuyCartBean == null
				|| mBuyCartBean.cart == null || mBuyCartBean.cart.isEmpty()) {
			mBuyCartFootView.setVisibility(View.INVISIBLE);
			mBuyCartFootView.mCheckAll.setChecked(false);
		} else {
			LocalCartUtil.getInstance().updateCartNumAndPrice(mBuyCartBean);
			mBuyCartFootView.setVisibility(View.VISIBLE);
		}

		// The recommendation view appears only for a successful response with no items. A failed
		// or missing response keeps it hidden and leaves the title button visible.
		if (mBuyCartBean != null
				&& mBuyCartBean.isResultSuccess()
				&& (mBuyCartBean.cart == null || mBuyCartBean.cart.isEmpty())) {
			mRecommendGiftView.setVisibility(View.VISIBLE);
			if(mTitleRight != null){
				mTitleRight.setVisibility(View.GONE);
			}
			
		} else {
			mRecommendGiftView.setVisibility(View.GONE);
			if(mTitleRight != null){
				mTitleRight.setVisibility(View.VISIBLE);
			}			
		}

		// In edit mode the footer shows the number of selected rows; three checked rows give
		// cart_check_info formatted with 3. In view mode it shows the item count and total price,
		// with the price wrapped in a font tag that Html.fromHtml turns into colored text.
		if (mIsBuyCartEdit) {
			mBuyCartFootView.mTv1.setText(R.string.check_all);
			mBuyCartFootView.mTv2.setText(getString(R.string.cart_check_info,
					mCheckIssueids.size()));
		} else {
			if (mBuyCartBean != null) {
				String infoString = getString(R.string.cart_foot_info_format,
						mBuyCartBean.cart_num, "<font color ='#dc3c12'>"
								+ getTotalPrice()
								+ getString(R.string.yingbaobi) + "</font>");
				mBuyCartFootView.mTv1.setText(Html.fromHtml(infoString));
			} else {
				mBuyCartFootView.mTv1.setText("");
			}
			mBuyCartFootView.mTv2.setText(R.string.cart_foot_tips);
		}

		if (mBuyCartFootView != null)
			mBuyCartFootView.changeMode(mIsBuyCartEdit);
	}

	/**
	 * Dereferences mBuyCartBean without a check; its only caller, updateCartFootInfo, calls it
	 * inside a non-null branch.
	 */
	public int getTotalPrice() {
		return mBuyCartBean.cart_price;
	}

	@Override
	public void startRefresh() {
		mIsRefreshing = true;
		mBuyCartFootView.mCheckAll.setEnabled(false);

		if (TextUtils.isEmpty(NetAdapterC
				.getPassport(mBuyCartFootView.getContext()))) {
			mBuyCartBean = LocalCartUtil.getInstance().getLocalBuyCartBean();
			// Edit mode is forced off only when the host is MainActivity; in other hosts the mode
			// survives a reload.
			if(getActivity() instanceof MainActivity){
				mIsBuyCartEdit = false; 
				syncBuyCartMode();
			}
			
			boolean isEmpty = mBuyCartBean == null
					|| mBuyCartBean.cart == null || mBuyCartBean.cart.isEmpty();
			mRefreshListView.refreshComplete();
			mRefreshListView.loadMoreFinish(isEmpty, false);
			mListAdapter.notifyDataSetChanged();
			updateCartFootInfo();
			mBuyCartFootView.mCheckAll.setEnabled(true);
			mIsRefreshing = false;
		} else {
			NetAdapterC.getCart(getActivity(), new AsyncStringHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					YYUtil.err("content " + content);
					// Starts as true, so a blank body or a failed result is reported to the list
					// helper as empty.
					boolean isEmpty = true;
					if (!TextUtils.isEmpty(content)) {
						mBuyCartBean = new BuyCartBean(content);
						if (mBuyCartBean.isResultSuccess()) {
							isEmpty = mBuyCartBean == null
									|| mBuyCartBean.cart == null
									|| mBuyCartBean.cart.isEmpty();

							// Earlier selections are dropped because the new item list may not
							// contain the previously checked ids.
							mCheckIssueids.clear();
							if(getActivity() instanceof MainActivity){
								mIsBuyCartEdit = false; 
								syncBuyCartMode();
							}
							// An empty server cart also empties the local cart. Otherwise the
							// server's item count is handed to LocalCartUtil.
							if (isEmpty) {
								LocalCartUtil.getInstance().clearCart(
										mRefreshListView.mContentView
												.getContext());
							} else {

								LocalCartUtil.getInstance().setOnLineCartNum(
										mBuyCartBean.cart_num);

							}

							// Runs only for successful server responses, so mIssueidsToNum follows
							// server loads and never the local-only path.
							computeNumAutoChangeFlag();
						} else {
							// The failed bean still replaced mBuyCartBean, so the list then binds
							// whatever its cart field holds; getCount returns 0 when that is null.
							YYUtil.toastUser(
									getActivity(),
									mBuyCartBean
											.getShowTip(getActivity()));
						}
					}
					mRefreshListView.refreshComplete();
					mRefreshListView.loadMoreFinish(isEmpty, false);
					mListAdapter.notifyDataSetChanged();
					updateCartFootInfo();
					mBuyCartFootView.mCheckAll.setEnabled(true);
					mIsRefreshing = false;

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String content, Throwable error) {
					// On network failure the previous mBuyCartBean is kept and the list is not
					// rebound. The error goes to the base class's onRequiredNetRequestFailed, and
					// retryLoadFromNet later removes its error view.
					mRefreshListView.refreshComplete();
					mBuyCartFootView.mCheckAll.setEnabled(true);
					mIsRefreshing = false;
					onRequiredNetRequestFailed(mBuyCartFootView.getContext());
				}

			});
		}
	}

	/**
	 * Compares each issue's count from the previous refresh with its count now, and sets
	 * isNumAutoChanged where it dropped. For example, a stored 10 against a local or server count
	 * of 6 sets the flag. The map is then rebuilt from the new cart, so the next refresh compares
	 * against this one. On the first call the map is empty, so no flags are set.
	 */
	public void computeNumAutoChangeFlag() {
		
		// An empty server cart clears both the local cart and the stored history, so the next
		// non-empty load sets no flags.
		if(mBuyCartBean.cart == null || mBuyCartBean.cart.isEmpty()){
			LocalCartUtil.getInstance().clearCart(mBuyCartFootView.getContext());
			mIssueidsToNum.clear();
			return;
		}

		if (!mIssueidsToNum.isEmpty()) {
			for (GiftBean bean : mBuyCartBean.cart) {
				if (mIssueidsToNum.containsKey(bean.issueid)) {
					int oldNum = mIssueidsToNum.get(bean.issueid);
					// Example: a local count of 8 with only 5 remaining (rnum) is lowered to 5
					// here. The stored 8 is then compared against 5 below and sets the flag.
					if(LocalCartUtil.getInstance().isLocalCountChanged(bean.issueid) && LocalCartUtil.getInstance().getLocalCount(bean.issueid) > bean.rnum){
						//表示用户本地更改过数量，但是远程库存变小
						LocalCartUtil.getInstance().updateLocalCounts(bean.issueid, bean.rnum);
					}
					// Whichever count is in effect (the local one if changed, else the server's
					// num) is compared with the stored one. An equal or higher count leaves the
					// flag false.
					boolean flag = false;
					if (LocalCartUtil.getInstance().isLocalCountChanged(bean.issueid)) {
						// 用户本地修改过数量
						if (oldNum > LocalCartUtil.getInstance().getLocalCount(
								bean.issueid)) {
							flag = true;
						} else {
							flag = false;
						}

					} else {
						if (oldNum > bean.num) {
							flag = true;
						} else {
							flag = false;
						}
					}

					bean.isNumAutoChanged = flag;
				}
			}
			// Cleared before refilling, so ids no longer in the cart drop out of the history.
			mIssueidsToNum.clear();
		}

		// Records the count in effect now, preferring a locally changed one. For example, a server
		// num of 4 with a local count of 6 stores 6.
		for (GiftBean giftBean : mBuyCartBean.cart) {
			mIssueidsToNum
					.put(giftBean.issueid,
							LocalCartUtil.getInstance().isLocalCountChanged(
									giftBean.issueid) ? LocalCartUtil
									.getInstance().getLocalCount(
											giftBean.issueid) : giftBean.num);
		}

	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void retryLoadFromNet(Context context) {
		removeNetErrorView();
		mRefreshListView.mRefreshLayout.autoRefresh();
	}

	/**
	 * Count field that last gained focus. When a different field takes focus, this one is
	 * validated first.
	 */
	private EditText mLastFocusCountEdit;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			startRefresh();
		}
	}
	
	/**
	 * Clamps a count field to the bound item's limits. The value is rounded down to a multiple of
	 * priceUnit and then checked in order: it is raised to priceUnit if below it, else lowered to
	 * rnum if above it, else lowered to maxb with a toast. Each setText passes through the field's
	 * TextWatcher, so while the holder is listening the corrected value is also stored in
	 * LocalCartUtil.
	 */
	private void checkBuyCount(final EditText edittext) {
		GiftBean gb = (GiftBean) edittext.getTag();
		try {
			int numberTochange = Integer
					.parseInt(edittext.getText().toString());
			if (edittext.getTag() != null
					&& edittext.getTag() instanceof GiftBean) {
				// Example with priceUnit 10, rnum 45 and maxb 30: an entry of 47 is cut to 40.
				// That is under 45 but over 30, so it ends at 30 with the maxb toast.
				if (numberTochange % gb.priceUnit != 0) {
					numberTochange = numberTochange
							- numberTochange % gb.priceUnit;
					edittext.setText(numberTochange + "");
				}
				if (numberTochange < gb.priceUnit) {
					edittext.setText(gb.priceUnit + "");
				} else if (numberTochange > gb.rnum) {
					edittext.setText(gb.rnum + "");
				} else if (numberTochange > gb.maxb) {
					YYUtil.toastUser(edittext.getContext(),
							R.string.large_than_maxb);
					edittext.setText(gb.maxb + "");
				}
			}

		} catch (NumberFormatException e) {
			// Empty or non-numeric text falls back to the item's rnum.
			edittext.setText(gb.rnum + "");
		}

	}

	/**
	 * Treats the keyboard as shown when the visible window frame ends more than 100 dp above the
	 * root view's bottom. At density 3 that means a gap of more than 300 px.
	 */
	private boolean isKeyboardShown(View rootView) {

		final int softKeyboardHeight = 100;
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getBottom() - r.bottom;
		return heightDiff > softKeyboardHeight * dm.density;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (R.id.cart_check == buttonView.getId()) {
			if (isChecked) {
				// Row checkboxes carry their item's issue id as tag, set in setViewHolder.
				mCheckIssueids.put((String) buttonView.getTag(), 0);
			} else {
				if (mCheckIssueids.containsKey(buttonView.getTag())) {
					mCheckIssueids.remove(buttonView.getTag());
				}
			}
			if (mBuyCartBean != null && mBuyCartBean.cart != null) {
				// The select-all listener is detached while its state is synced, so setChecked
				// does not run the select-all branch. Otherwise, unchecking one of five rows would
				// untick select-all and clear the whole selection.
				mBuyCartFootView.mCheckAll
						.setOnCheckedChangeListener(null);
				// With five items, checking the fifth row makes the sizes equal and ticks
				// select-all.
				if (mCheckIssueids.size() == mBuyCartBean.cart.size()) {
					mBuyCartFootView.mCheckAll.setChecked(true);
				} else {
					mBuyCartFootView.mCheckAll.setChecked(false);
				}
				mBuyCartFootView.mCheckAll
						.setOnCheckedChangeListener(this);
			}
		} else if (R.id.check_all == buttonView.getId()) {
			if (isChecked) {
				if (mBuyCartBean != null && mBuyCartBean.cart != null) {
					// Ticking select-all adds every item's id; the rows show this once
					// notifyDataSetChanged rebinds them.
					for (GiftBean bean : mBuyCartBean.cart) {
						mCheckIssueids.put(bean.issueid, 0);
					}
				} else {
					mCheckIssueids.clear();
				}
			} else {
				mCheckIssueids.clear();
			}
			// Rebinding calls setChecked on each visible row box, which re-enters through the row
			// branch. Those calls match the map, so the selection is left as it is.
			mListAdapter.notifyDataSetChanged();
		}
		updateCartFootInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			if (mIsBuyCartEdit) {
				delCart();
			} else {
				// Without a passport or login state, the login page opens through the app's URL
				// scheme instead of submitting.
				if (TextUtils.isEmpty(NetAdapterC
						.getPassport(mBuyCartFootView.getContext()))
						|| !NetAdapterC.hasLogin(mBuyCartFootView
								.getContext())) {
					YYUtil.jumpUrl(getActivity(), new StringBuilder(
							"DkJsScheme://fragpage?fragname=login&title=")
							.append(getString(R.string.login)).toString());
				} else {
					submitCart();
				}
			}
			break;
		case R.id.buycart_item_root:
			// A row tap is ignored during a load. In edit mode it toggles the row's checkbox,
			// which then reaches onCheckedChanged. Otherwise it opens the detail page with the
			// item's issue id as gid.
			if (!mIsRefreshing
					&& v.findViewById(R.id.count_edit).getTag() != null
					&& v.findViewById(R.id.count_edit).getTag() instanceof GiftBean) {
				GiftBean gb = (GiftBean) v.findViewById(R.id.count_edit)
						.getTag();
				if (mIsBuyCartEdit) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.cart_check);
					cb.setChecked(!cb.isChecked());
				} else {
					String urlString = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage)+"?gid="+gb.issueid;
					YYUtil.jumpUrl(getActivity(), urlString);
				}

			}

		default:
			break;

		}
	}

	/**
	 * The focused count field is validated first, because a field still being edited is otherwise
	 * checked only on focus changes. Then the locally changed counts are sent. On success the
	 * selection is cleared and ConfirmOrderActivity opens with request code 99, unless the
	 * confirmed cart has zero items and zero price, in which case the sell-out toast is shown
	 * instead.
	 */
	private void submitCart() {
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus() instanceof EditText) {
			checkBuyCount((EditText) getActivity().getCurrentFocus());
		}
		WaitingTask.showWait(mRefreshListView.mContentView.getContext());
		String param = LocalCartUtil.getInstance().getChangedCountDataForSubmit();
		NetAdapterC.submitCart(mRefreshListView.mContentView.getContext(),param, new AsyncStringHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				WaitingTask.closeDialog();

				if (TextUtils.isEmpty(content)) {
					YYUtil.toastUser(mRefreshListView.mContentView.getContext(),
							R.string.network_connect_failed);
				}else {

					// The same body is parsed twice: once as the cart to display and once as the
					// confirmation handed to the next screen.
					mBuyCartBean = new BuyCartBean(content);
					ConfirmCartBean ccb = new ConfirmCartBean(content);
					if (ccb.isResultSuccess()) {
						mCheckIssueids.clear();
						mListAdapter.notifyDataSetChanged();
						updateCartFootInfo();
						if (ccb.cart_price == 0 && ccb.cart_num == 0) {
							YYUtil.toastUser(mBuyCartFootView.getContext(), R.string.buycart_info_sell_out);
						} else {
							Intent i = new Intent(
									mRefreshListView.mContentView.getContext(),
									ConfirmOrderActivity.class);
							i.putExtra("data", ccb);
							startActivityForResult(i, 99);
						}

					} else {
						YYUtil.toastUser(getActivity(),
								ccb.getShowTip(getActivity()));
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				WaitingTask.closeDialog();
				YYUtil.toastUser(mRefreshListView.mContentView.getContext(),
						R.string.network_connect_failed);
			}
		});

	}

	/**
	 * Refuses with a toast when nothing is selected or the cart is empty. Otherwise it asks for
	 * confirmation, and doDelCart runs only from the dialog's OK button.
	 */
	private void delCart() {
		if (mCheckIssueids.isEmpty() || mBuyCartBean == null
				|| mBuyCartBean.cart == null || mBuyCartBean.cart.size() == 0) {
			YYUtil.toastUser(getActivity(), R.string.no_cart_to_del);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.cart_del_confirm_msg)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDelCart();
					}
				}).create().show();

	}

	/**
	 * Either clears the whole cart or deletes the selected ids. Each is done locally when there is
	 * no passport and on the server otherwise, and on success the selection is cleared and
	 * startRefresh reloads the list.
	 */
	private void doDelCart() {

		// A full clear needs both select-all ticked and a selection as large as the cart; any
		// other state deletes only the selected ids.
		if (mBuyCartFootView.mCheckAll.isChecked()
				&& mCheckIssueids.size() == mBuyCartBean.cart.size()) {
			//全选，则执行清空购物袋操作
			if (TextUtils.isEmpty(NetAdapterC.getPassport(
					mBuyCartFootView.getContext()))) {
				// The local clear counts as successful unless clearCart throws.
				boolean flag = true;
				try {
					LocalCartUtil.getInstance().clearCart(
							mBuyCartFootView.getContext());
				} catch (Exception e) {
					flag = false;
				}
				if (flag) {
					mCheckIssueids.clear();
					// For a local cart startRefresh finishes synchronously, so the mode reset and
					// footer redraw below act on the already reloaded cart.
					startRefresh();
					if(getActivity() instanceof MainActivity){
						mIsBuyCartEdit = false; 
						syncBuyCartMode();
					}
					
					updateCartFootInfo();

				} else {
					YYUtil.toastUser(mBuyCartFootView.getContext(),
							R.string.del_cart_failed_unknown);
				}

			} else {
				// A wait dialog stays up until the response arrives. The local cart is cleared
				// only after the server reports success, and an exception from that local clear is
				// swallowed before the refresh.
				WaitingTask.showWait(mBuyCartFootView.getContext());
				NetAdapterC.clearCart(mBuyCartFootView
						.getContext(), new AsyncStringHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						WaitingTask.closeDialog();

						if (TextUtils.isEmpty(content)) {
							YYUtil.toastUser(mBuyCartFootView.getContext(),
									R.string.network_connect_failed);
						} else {

							BaseBean bb = new BaseBean(content);
							if (bb.isResultSuccess()) {
								try {
									LocalCartUtil.getInstance().clearCart(
											mBuyCartFootView.getContext());
								} catch (Exception e) {
								}
								YYUtil.toastUser(mBuyCartFootView.getContext(),
										bb.getShowTip(mBuyCartFootView.getContext()));
								mCheckIssueids.clear();
								startRefresh();
								if(getActivity() instanceof MainActivity){
									mIsBuyCartEdit = false;
									syncBuyCartMode();									
								}
								updateCartFootInfo();

							} else {
								YYUtil.toastUser(mBuyCartFootView.getContext(),
										bb.getShowTip(mBuyCartFootView.getContext()));
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						WaitingTask.closeDialog();
						YYUtil.toastUser(mBuyCartFootView.getContext(),
								R.string.network_connect_failed);
					}
					
				});
			}
		}else{
			//执行删除选中项操作
			Iterator<String> iterator = mCheckIssueids.keySet().iterator();
			// Joins the selected ids into a comma-separated list; ids a and b give "a,b". HashMap
			// iteration decides the order, so it is not fixed.
			StringBuilder sb = new StringBuilder();
			while (iterator.hasNext()) {
				sb.append(iterator.next()).append(",");
			}

			String content = sb.toString();
			// Strips the trailing comma. With no selection the string stays empty, but delCart has
			// already rejected that case.
			if (sb.length() > 0
					&& sb.lastIndexOf(",") == sb.length() - 1) {
				content = sb.substring(0, sb.length() - 1);
			}

			if (TextUtils.isEmpty(NetAdapterC.getPassport(
					mBuyCartFootView.getContext()))) {
				boolean flag = false;
				try {
					LocalCartUtil.getInstance().delCart(
							mBuyCartFootView.getContext(), content);
					flag = true;
				} catch (Exception e) {
				}
				if (flag) {
					mCheckIssueids.clear();
					startRefresh();
					if(getActivity() instanceof MainActivity){
						mIsBuyCartEdit = false; 
						syncBuyCartMode();
					}
					updateCartFootInfo();

				} else {
					YYUtil.toastUser(mBuyCartFootView.getContext(),
							R.string.del_cart_failed_unknown);
				}

			} else {
				WaitingTask.showWait(mBuyCartFootView.getContext());
				// Copied into a final variable for the handler, whose own parameter named content
				// shadows the outer one.
				final String data = content;
				NetAdapterC.delCart(mBuyCartFootView
						.getContext(), content, new AsyncStringHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						WaitingTask.closeDialog();

						if (TextUtils.isEmpty(content)) {
							YYUtil.toastUser(mBuyCartFootView.getContext(),
									R.string.network_connect_failed);
						} else {

							BaseBean bb = new BaseBean(content);
							if (bb.isResultSuccess()) {
								try {
									LocalCartUtil.getInstance().delCart(
											mBuyCartFootView.getContext(), data);
								} catch (Exception e) {
								}
								YYUtil.toastUser(mBuyCartFootView.getContext(),
										bb.getShowTip(mBuyCartFootView.getContext()));
								mCheckIssueids.clear();
								startRefresh();
								if(getActivity() instanceof MainActivity){
									mIsBuyCartEdit = false;
									syncBuyCartMode();								
								}
								updateCartFootInfo();

							} else {
								YYUtil.toastUser(mBuyCartFootView.getContext(),
										bb.getShowTip(mBuyCartFootView.getContext()));
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						WaitingTask.closeDialog();
						
						YYUtil.toastUser(mBuyCartFootView.getContext(),
								R.string.network_connect_failed);
					}
					
				});
			}
		}

	}

	/**
	 * Binds one row per item of mBuyCartBean.cart; the count is 0 when the bean or its list is
	 * null.
	 */
	class BuyCartListAdapter extends AbsViewHolderAdapter {

		public BuyCartListAdapter(Context context) {
			super(context, R.layout.buycart_listitem);
		}

		@Override
		public int getCount() {
			return mBuyCartBean != null && mBuyCartBean.cart != null ? mBuyCartBean.cart
					.size() : 0;
		}

		@Override
		public ViewHolder generateViewHolder(View v) {
			return new BuyCartViewHolder(v);
		}

		@Override
		public void setViewHolder(int position, View view, ViewHolder holder,
				boolean isNew) {
			BuyCartViewHolder bcvh = (BuyCartViewHolder) holder;
			if (mIsBuyCartEdit) {
				bcvh.cart_check.setVisibility(View.VISIBLE);
			} else {
				bcvh.cart_check.setVisibility(View.GONE);
			}
			GiftBean item = mBuyCartBean.cart.get(position);
			if (item.pic != null) {
				ImgLoaderUtil.displayUrlAsThumbImage(
						ImgLoaderUtil
								.getImageLoader(BuyCartFrag.this.getActivity()),
						bcvh.cart_img, item.pic, BuyCartFrag.this.getActivity(), 2);
			} else {
				bcvh.cart_img.setImageDrawable(YYUtil.getAppMainPlaceHolderDrawable(BuyCartFrag.this.getActivity()));
			}
			bcvh.cart_name.setText(item.name);
			bcvh.cart_info.setText(Html.fromHtml(getString(
					R.string.cart_gift_info_format,
					item.tnum,
					"<font color='#2a96ff'>"
							+ item.rnum + "</font>")));
			// Items are stored as tags so the buttons, the TextWatcher and checkBuyCount can reach
			// the bound item even after the row view is recycled.
			bcvh.count_decrease.setTag(item);
			bcvh.count_increase.setTag(item);
			bcvh.count_edit.setTag(item);
			// Listening is paused while the count is set from the data, so rebinding does not
			// write counts back to LocalCartUtil or redraw the footer. It is turned back on before
			// checkBuyCount, so any correction made there is saved.
			bcvh.mListenCountChange = false;
			if (item.isten == 1) {
				bcvh.dblistitem_imgmark.setVisibility(View.VISIBLE);
			} else {
				bcvh.dblistitem_imgmark.setVisibility(View.INVISIBLE);
			}

			int localCount;
			// A locally changed count takes priority over the server's num, both for display and
			// for the tip below.
			if (LocalCartUtil.getInstance().isLocalCountChanged(
					item.issueid)) {

				bcvh.count_edit
						.setText(""
								+ LocalCartUtil.getInstance()
										.getLocalCount(item.issueid));
				localCount = LocalCartUtil.getInstance().getLocalCount(
						item.issueid);
			} else {
				bcvh.count_edit.setText(item.num + "");
				localCount = item.num;
			}

			if (item.isNumAutoChanged && localCount > 0) {
				bcvh.cart_tip.setVisibility(View.GONE);
				bcvh.cart_tip.setText(bcvh.cart_tip
						.getResources().getString(
								R.string.cart_num_auto_changed_tip, localCount));
			} else {
				bcvh.cart_tip.setVisibility(View.GONE);
			}

			bcvh.mListenCountChange = true;
			// The tag is set before setChecked, so any onCheckedChanged call it triggers sees this
			// row's issue id and not that of the row previously bound to this view.
			bcvh.cart_check.setTag(item.issueid);
			checkBuyCount(bcvh.count_edit);
			if (mCheckIssueids.containsKey(item.issueid)) {
				bcvh.cart_check.setChecked(true);
			} else {
				bcvh.cart_check.setChecked(false);
			}
		}

	}

	/**
	 * Finds the row views once and installs listeners that read the currently bound item from view
	 * tags, so the same listeners serve every item the recycled row shows.
	 */
	class BuyCartViewHolder extends AbsViewHolderAdapter.ViewHolder {
		public CheckBox cart_check;
		public ImageView cart_img;
		public TextView cart_name;
		public ImageView count_decrease;
		public EditText count_edit;
		public ImageView count_increase;
		public TextView cart_info;
		public View buycart_item_root;
		public View dblistitem_imgmark;
		public TextView cart_tip;

		/**
		 * Per-row switch that lets setViewHolder fill the count field without the TextWatcher
		 * storing it.
		 */
		private boolean mListenCountChange = true;

		public BuyCartViewHolder(View parent) {
			cart_check = (CheckBox) parent.findViewById(R.id.cart_check);
			cart_img = (ImageView) parent.findViewById(R.id.cart_img);
			cart_name = (TextView) parent.findViewById(R.id.cart_name);
			cart_info = (TextView) parent.findViewById(R.id.cart_info);
			count_decrease = (ImageView) parent
					.findViewById(R.id.count_decrease);
			count_edit = (EditText) parent.findViewById(R.id.count_edit);
			count_increase = (ImageView) parent
					.findViewById(R.id.count_increase);
			cart_check.setOnCheckedChangeListener(BuyCartFrag.this);
			buycart_item_root = parent.findViewById(R.id.buycart_item_root);
			buycart_item_root.setOnClickListener(BuyCartFrag.this);
			dblistitem_imgmark = parent.findViewById(R.id.dblistitem_imgmark);
			cart_tip = (TextView) parent.findViewById(R.id.cart_tip);
			// Subtracts one priceUnit only while the count is above priceUnit: 20 with unit 10
			// gives 10, and 10 stays 10. Unparsable text counts as 0.
			count_decrease.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mIsRefreshing) {

						int count = 0;
						try {
							if (!TextUtils
									.isEmpty(BuyCartViewHolder.this.count_edit
											.getText()))
								count = Integer
										.parseInt(BuyCartViewHolder.this.count_edit
												.getText().toString());
						} catch (Exception e) {
						}
						if (v.getTag() != null
								&& v.getTag() instanceof GiftBean) {
							GiftBean gb = (GiftBean) v.getTag();
							if (count > gb.priceUnit) {
								count = count - gb.priceUnit;
							}
							BuyCartViewHolder.this.count_edit.setText(String.valueOf(count));
						}
					}
				}
			});

			// At or above maxb the count is pinned to maxb with a toast. Below rnum it grows by
			// one priceUnit; otherwise it is left unchanged. Example with unit 10, rnum 45 and
			// maxb 30: 20 becomes 30, and 30 stays 30 with the toast.
			count_increase.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!mIsRefreshing) {
						int count = 0;
						try {
							if (!TextUtils
									.isEmpty(BuyCartViewHolder.this.count_edit
											.getText()))
								count = Integer
										.parseInt(BuyCartViewHolder.this.count_edit
												.getText().toString());
						} catch (Exception e) {
						}
						if (v.getTag() != null
								&& v.getTag() instanceof GiftBean) {
							GiftBean gb = (GiftBean) v.getTag();
							if (count >= gb.maxb) {
								count = gb.maxb;
								YYUtil.toastUser(BuyCartViewHolder.this.count_increase.getContext(), R.string.large_than_maxb);
							} else if (count < gb.rnum) {
								count = count + gb.priceUnit;
							}
							BuyCartViewHolder.this.count_edit.setText(String.valueOf(count));
						}
					}
				}
			});

			count_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2,
						int arg3) {
					// Each parsable edit made while listening is stored through updateLocalCounts
					// and redraws the footer. Empty or partial input throws NumberFormatException,
					// which is caught, so nothing is stored.
					if (mListenCountChange) {
						try {
							int count = 0;
							if (BuyCartViewHolder.this.count_edit.getTag() != null
									&& BuyCartViewHolder.this.count_edit.getTag() instanceof GiftBean) {
								GiftBean gb = (GiftBean) BuyCartViewHolder.this.count_edit
										.getTag();
								count = Integer.parseInt(s.toString());
								LocalCartUtil.getInstance().updateLocalCounts(
										gb.issueid, count);
								updateCartFootInfo();
							}
						} catch (NumberFormatException e) {
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// Selecting all text on focus lets typing replace the whole count.
			count_edit.setSelectAllOnFocus(true);
			count_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// The reference check stops refocusing the same field from validating it
						// again. Only a move from another field validates that earlier field.
						if (mLastFocusCountEdit != BuyCartViewHolder.this.count_edit) {
							if (mLastFocusCountEdit != null) {
								checkBuyCount(mLastFocusCountEdit);
							}
							mLastFocusCountEdit = BuyCartViewHolder.this.count_edit;
						}

					} else {
						// Validate on focus loss only once the soft keyboard is gone
						if (!isKeyboardShown(BuyCartViewHolder.this.count_edit.getRootView())) {
							checkBuyCount(BuyCartViewHolder.this.count_edit);
						}
					}
				}
			});
		}
	}
}
