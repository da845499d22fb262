/*
 * Shows the user's venture records as three swipeable pages, all, operating and done, each a
 * MyVentureRecordFrag that gets its filter through a "status" argument. The page opened first
 * comes from the "status" intent extra, read in getDataFromIntent before initViews runs.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.peltevo.duobao.frag.MyVentureRecordFrag;
import com.peltevo.duobao.views.SlidePagerIndicator;
import com.peltevo.duobao.views.YYFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyVentureRecordActivity extends AbsFlatTitleActivity {

    /**
     * The three status values are also the pager page indices and match the "status" strings
     * passed to each page fragment.
     */
    public static final int Status_All = 0;
    public static final int Status_Operating = 1;
    public static final int Status_HaveDone = 2;

    int mViewStatus = Status_All;

    ViewPager mPager;
    SlidePagerIndicator mPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        // Uses the venture record title when the base class has not set one.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.venture_record);
        }
        String status = getIntent().getStringExtra("status");
        // A missing or non-numeric "status" extra makes parseInt throw, leaving mViewStatus at
        // Status_All, so the pager opens on page 0.
        try {
            mViewStatus = Integer.parseInt(status);
        } catch (NumberFormatException e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ticktes;
    }

    private void initViews() {
        mPager = (ViewPager) findViewById(R.id.main_content_frame);
        mPagerIndicator = (SlidePagerIndicator) findViewById(R.id.pager_indicator);
        // The indicator titles follow the same order as the fragments added below: all, operating,
        // done.
        mPagerIndicator.setTitles(mPager, new String[]{getString(R.string.all), getString(R.string.operating), getString(R.string.haveopen)});
        // The indicator listens to page changes so its highlight follows swipes.
        mPager.setOnPageChangeListener(mPagerIndicator);
        MyPageAdapter adapter = new MyPageAdapter(getFragmentManager());
        List<Fragment> mFragments = new ArrayList<Fragment>();
        MyVentureRecordFrag allFrag = new MyVentureRecordFrag();
        Bundle allBundle = new Bundle();
        allBundle.putString("status", "0");
        allFrag.setArguments(allBundle);
        MyVentureRecordFrag operatingFrag = new MyVentureRecordFrag();
        Bundle operatingBundle = new Bundle();
        operatingBundle.putString("status", "1");
        operatingFrag.setArguments(operatingBundle);
        MyVentureRecordFrag haveDoneFrag = new MyVentureRecordFrag();
        Bundle haveDoneBundle = new Bundle();
        haveDoneBundle.putString("status", "2");
        haveDoneFrag.setArguments(haveDoneBundle);
        mFragments.add(allFrag);
        mFragments.add(operatingFrag);
        mFragments.add(haveDoneFrag);
        adapter.setItems(mFragments);
        mPager.setAdapter(adapter);

        // Opens on the page matching the status from the intent; for example, "2" opens the done
        // page.
        mPager.setCurrentItem(mViewStatus);

    }

    /**
     * Pages over a fixed list of fragments given through setItems.
     */
    private class MyPageAdapter extends YYFragmentPagerAdapter {
        List<Fragment> mFragments;

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        private void setItems(List<Fragment> mFragments) {
            this.mFragments = mFragments;
        }

        @Override
        public int getCount() {
            // Reports zero pages until setItems has been called.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instance for a position on every call; it relies on
            // setItems having been called first.
            return mFragments.get(position);
        }

    }

}
