/*
 * instantiateItem and destroyItem queue their work in one shared transaction, which finishUpdate
 * commits and runs at once. Fragments are looked up by a tag built from the container id and
 * position, so getItem is only asked for pages the FragmentManager does not hold yet.
 */
package com.peltevo.duobao.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter over framework Fragments: each page's fragment, from getItem, is added to the
 * pager once and later detached and attached again as the pager needs it.
 */
public abstract class YYFragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;

	public YYFragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
		// For example, position 2 in a pager whose id is 5 gets the tag yypager:5:2.
		String tag = "yypager:" + container.getId() + ":" + position;
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			mCurTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			mCurTransaction.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
		// Detaching destroys the fragment's view but keeps the fragment in the manager under its
		// tag, ready to be attached again.
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			// Running the transaction now gives the fragments their views before the pager calls
			// isViewFromObject.
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
