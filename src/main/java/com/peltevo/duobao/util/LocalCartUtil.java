/*
 * Tracks the shopping cart in memory through one shared instance: while no passport is stored,
 * items live in a local BuyCartBean, and once logged in only a count supplied by setOnLineCartNum
 * is kept. A map from issue id string to quantity overrides sits beside both; it replaces an
 * entry's own num when totals are summed and when the id*count strings for the server are built.
 * After a change the cart count is posted on the default EventBus as a BuycartEvent. Login state
 * is read afresh on every call, so the same method may touch the local cart on one call and skip
 * it on the next.
 */
package com.peltevo.duobao.util;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.beans.BuyCartBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.beans.GiftBean;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LocalCartUtil {
	private static LocalCartUtil mInstance;
	/**
	 * Quantity overrides keyed by issue id string: set by updateLocalCounts, grown by addCart only
	 * for ids already present, dropped by delCart, and emptied by clearCart and submitCart.
	 */
	private Map<String, Integer> mChangedCounts = new HashMap<String, Integer>();
	/**
	 * Cart kept while logged out; null until the first logged-out add or the first
	 * getLocalBuyCartBean call.
	 */
	private BuyCartBean mLocalBuyCartBean;
	/**
	 * Cart count for the logged-in case; it is only stored and reported, never recomputed here.
	 */
	private int mOnLineCartNum = 0;

	public static LocalCartUtil getInstance() {
		if (mInstance == null) {
			mInstance = new LocalCartUtil();
		}
		return mInstance;
	}

	/**
	 * A null or empty passport counts as logged out.
	 */
	private boolean isUserLogOut(Context c) {
		String passport = NetAdapterC.getPassport(c);
		return TextUtils.isEmpty(passport);
	}

	// 定义私有构造方法，防止被实例化，达到单例效果
	private LocalCartUtil() {

	}

	/**
	 * Passing true keeps each inner call from posting, so a whole list produces one event at the
	 * end instead of one per item.
	 */
	public void addCart(Context c, DuobaoList duobaoList) throws Exception {
		if (duobaoList != null && duobaoList.gifts != null
				&& !duobaoList.gifts.isEmpty()) {
			for (DuobaoBean duobaoBean : duobaoList.gifts) {
				addCart(c, duobaoBean, true);
			}
			if (isUserLogOut(c)) {
				EventBus.getDefault().post(
						new EventBusUtil.BuycartEvent(
								mLocalBuyCartBean.cart_num));
			}
		}
	}

	public void addCart(Context c, DuobaoBean duobaoBean) throws Exception {
		addCart(c, duobaoBean, false);
	}

	/**
	 * Logged out: adds a new local entry unless one with the same issue id exists; a duplicate
	 * leaves the existing entry and its num untouched. In both login states an existing override
	 * for the issue id grows by addcartnum, e.g. override 3 plus addcartnum 2 becomes 5, while ids
	 * without an override stay without one.
	 */
	public void addCart(Context c, DuobaoBean duobaoBean,
			boolean bBatchOperation) throws Exception {
		if (duobaoBean != null) {
			// 如果是未登陆状态
			boolean bUserLogOut = isUserLogOut(c);
			if (bUserLogOut) {
				if (mLocalBuyCartBean == null) {
					mLocalBuyCartBean = new BuyCartBean();
					mLocalBuyCartBean.ret = "succ";
				}
				if (mLocalBuyCartBean.cart == null) {
					mLocalBuyCartBean.cart = new ArrayList<GiftBean>();
				}

				boolean foundGiftBean = false;
				for (GiftBean giftBean : mLocalBuyCartBean.cart) {
					if (giftBean.issueid != null
							&& giftBean.issueid.equals(String
									.valueOf(duobaoBean.issueid))) {
						foundGiftBean = true;
					}
				}
				if (!foundGiftBean) {
					GiftBean newGiftBean = new GiftBean();
					newGiftBean.giftid = String.valueOf(duobaoBean.giftid);
					newGiftBean.issueid = String.valueOf(duobaoBean.issueid);
					// The remaining count never goes negative: tnum 100 with unum 120 gives 0, not
					// -20; maxb copies this value.
					newGiftBean.rnum = Math.max(duobaoBean.tnum
							- duobaoBean.unum, 0);
					newGiftBean.name = duobaoBean.name;
					newGiftBean.num = duobaoBean.addcartnum;

					// The picture falls back from pic to the first of pics, and to an empty string
					// when both are absent.
					String pic = "";
					if (!TextUtils.isEmpty(duobaoBean.pic)) {
						pic = duobaoBean.pic;
					} else if (duobaoBean.pics != null
							&& duobaoBean.pics.size() > 0) {
						pic = duobaoBean.pics.get(0);
					}
					newGiftBean.pic = pic;
					// isten equal to 1 gives a price unit of 10; any other value gives 1.
					newGiftBean.priceUnit = duobaoBean.isten == 1 ? 10 : 1;
					newGiftBean.ret = duobaoBean.ret;
					newGiftBean.maxb = newGiftBean.rnum;
					newGiftBean.status = 1;
					newGiftBean.tnum = duobaoBean.tnum;
					mLocalBuyCartBean.cart.add(newGiftBean);
				}
				// Recomputed even when the item was a duplicate, so cart_num and cart_price follow
				// the current overrides.
				updateCartNumAndPrice(mLocalBuyCartBean);
				if (!bBatchOperation) {
					EventBus.getDefault().post(
							new EventBusUtil.BuycartEvent(
									mLocalBuyCartBean.cart_num));
				}
			}

			if (mChangedCounts.containsKey(String.valueOf(duobaoBean.issueid))) {
				int changedCount = mChangedCounts.get(String
						.valueOf(duobaoBean.issueid));
				changedCount += duobaoBean.addcartnum;
				mChangedCounts.put(String.valueOf(duobaoBean.issueid),
						changedCount);
			}
		}
	}
	
	/**
	 * cart_num is the number of entries and cart_price the sum of their quantities, each taken
	 * from the override map when it holds the issue id and from num otherwise; priceUnit is not
	 * applied. Example: entries with num 2 and 5, the second overridden to 3, give cart_num 2 and
	 * cart_price 5. A null or empty cart sets both to 0; a null bean is ignored.
	 */
	public void updateCartNumAndPrice(BuyCartBean buycartbean){
		if (buycartbean != null) {
			if (buycartbean.cart != null
					&& !buycartbean.cart.isEmpty()) {
				buycartbean.cart_num = buycartbean.cart
						.size();
				int cartPrice = 0;
				for (GiftBean giftBean : buycartbean.cart) {
					if (mChangedCounts
							.containsKey(giftBean.issueid)) {
						int changedCount = mChangedCounts
								.get(giftBean.issueid);
						cartPrice += changedCount;
					} else {
						cartPrice += giftBean.num;
					}
				}
				buycartbean.cart_price = cartPrice;
			} else {
				buycartbean.cart_num = 0;
				buycartbean.cart_price = 0;
			}
		}
	}

	public void delCart(Context c, String issueids) throws Exception {
		if (!TextUtils.isEmpty(issueids)) {
			YYUtil.err("issueids " + issueids);
			boolean bUserLogOut = isUserLogOut(c);
			// A string without commas becomes a one-element array, so "12" and "12,40" go through
			// the same loop.
			String[] issueidArr = issueids.contains(",") ? issueids.split(",")
					: new String[] { issueids };
			YYUtil.err("issueidArr " + issueidArr);
			int issueidArrLen = issueidArr.length;
			for (int i = 0; i < issueidArrLen; i++) {
				String issueid = issueidArr[i];
				if (bUserLogOut && mLocalBuyCartBean != null
						&& mLocalBuyCartBean.cart != null
						&& !mLocalBuyCartBean.cart.isEmpty()) {
					int foundIndex = -1;
					// Only the first matching entry is removed; addCart adds no duplicate ids, so
					// there is at most one.
					for (int j = 0; j < mLocalBuyCartBean.cart.size(); j++) {
						GiftBean giftBean = mLocalBuyCartBean.cart.get(j);
						if (issueid.equals(giftBean.issueid)) {
							foundIndex = j;
							break;
						}
					}
					YYUtil.err("foundIndex " + foundIndex);
					if (foundIndex != -1) {
						mLocalBuyCartBean.cart.remove(foundIndex);
					}
				}
				// Overrides are dropped in both login states, unlike the local entries.
				if (mChangedCounts.containsKey(issueid)) {
					mChangedCounts.remove(issueid);
				}
			}

			if (bUserLogOut) {
				// getLocalBuyCartBean makes sure a bean exists, so the event below can read
				// cart_num even if nothing was ever added.
				updateCartNumAndPrice(getLocalBuyCartBean());
				EventBus.getDefault().post(
						new EventBusUtil.BuycartEvent(
								mLocalBuyCartBean.cart_num));
			}
		}
	}

	/**
	 * Local entries are emptied only when logged out, but overrides and the online count are reset
	 * in both states, and a count of 0 is posted regardless.
	 */
	public void clearCart(Context c) {
		if (isUserLogOut(c)) {
			if (mLocalBuyCartBean != null && mLocalBuyCartBean.cart != null)
				mLocalBuyCartBean.cart.clear();
			updateCartNumAndPrice(mLocalBuyCartBean);
		}
		mChangedCounts.clear();
		mOnLineCartNum = 0;
		EventBus.getDefault().post(new EventBusUtil.BuycartEvent(0));
	}

	public void submitCart(Context c) {
		if (isUserLogOut(c)) {
		}
		// Discards every override; the local cart entries and their num values stay.
		mChangedCounts.clear();
	}

	public void setOnLineCartNum(int cartNum) {
		mOnLineCartNum = cartNum;
		EventBus.getDefault().post(new EventBusUtil.BuycartEvent(mOnLineCartNum));
	}

	/**
	 * Uses the local cart_num when logged out, 0 if no local cart exists yet, and the stored
	 * online count otherwise.
	 */
	public int getCartNum(Context c) {
		boolean bUserLogOut = isUserLogOut(c);
		int num = 0;
		if (bUserLogOut) {
			num = mLocalBuyCartBean == null ? 0 : mLocalBuyCartBean.cart_num;
		} else {
			num = mOnLineCartNum;
		}
		return num;
	}

	public void updateLocalCounts(String issueId, int count) {
		mChangedCounts.put(issueId, count);
	}

	public boolean isLocalCountChanged(String issueId) {
		return mChangedCounts.containsKey(issueId);
	}

	/**
	 * Call only after isLocalCountChanged returns true: a missing key yields null, and unboxing it
	 * throws NullPointerException.
	 */
	public int getLocalCount(String issueId) {
		return mChangedCounts.get(issueId);
	}

	/**
	 * Builds "id*count" pairs joined by commas, e.g. overrides 12→3 and 40→1 give "12*3,40*1";
	 * pair order follows HashMap iteration and is not fixed. With no overrides the result is an
	 * empty string.
	 */
	public String getChangedCountDataForSubmit() {
		StringBuilder newCountsSB = new StringBuilder();
		if (mChangedCounts.size() > 0) {
			Set<String> keys = mChangedCounts.keySet();
			for (String key : keys) {
				newCountsSB.append(key);
				newCountsSB.append("*").append(mChangedCounts.get(key))
						.append(",");
			}
		}
		String newCounts = newCountsSB.toString();
		// Every pair ends with a comma, so whenever the builder is not empty this trims the final
		// one.
		newCounts = newCountsSB.length() > 0
				&& newCountsSB.lastIndexOf(",") == newCountsSB.length() - 1 ? newCountsSB
				.substring(0, newCountsSB.length() - 1) : newCounts;
		return newCounts;
	}

	/**
	 * Creates the local cart on demand so callers never receive null.
	 */
	public BuyCartBean getLocalBuyCartBean() {
		if (mLocalBuyCartBean == null) {
			mLocalBuyCartBean = new BuyCartBean();
			mLocalBuyCartBean.ret = "succ";
		}
		return mLocalBuyCartBean;
	}

	/**
	 * Same pair format as getChangedCountDataForSubmit but covering every local entry in cart
	 * order, using the override when present and num otherwise; returns null, not an empty string,
	 * when there is no local entry.
	 */
	public String getLocalCountDataForAddCart() {
		String localCartsQt = null;

		if (mLocalBuyCartBean != null && mLocalBuyCartBean.cart != null
				&& !mLocalBuyCartBean.cart.isEmpty()) {
			StringBuilder cartsQtSB = new StringBuilder();
			for (GiftBean giftBean : mLocalBuyCartBean.cart) {
				cartsQtSB.append(giftBean.issueid).append("*");
				if (mChangedCounts != null
						&& mChangedCounts.containsKey(giftBean.issueid)) {
					cartsQtSB.append(mChangedCounts.get(giftBean.issueid));
				} else {
					cartsQtSB.append(giftBean.num);
				}
				cartsQtSB.append(",");
			}

			localCartsQt = cartsQtSB.toString();
			localCartsQt = cartsQtSB.length() > 0
					&& cartsQtSB.lastIndexOf(",") == cartsQtSB.length() - 1 ? cartsQtSB
					.substring(0, cartsQtSB.length() - 1) : localCartsQt;
		}
		return localCartsQt;
	}
}
