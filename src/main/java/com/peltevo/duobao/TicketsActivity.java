/*
 * Shows the user's tickets in a two-page swipeable view: available tickets on one page and
 * disabled tickets on the other. Each page is a TicketListFrag that learns which list to show from
 * its "ext_action" argument. initViews links the pager and the tab indicator, then gives the pager
 * an adapter that serves the two fragments in the same order as the tab titles.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.peltevo.duobao.frag.TicketListFrag;
import com.peltevo.duobao.views.SlidePagerIndicator;
import com.peltevo.duobao.views.YYFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TicketsActivity extends AbsFlatTitleActivity {
    ViewPager mPager;
    SlidePagerIndicator mPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate because it looks up views by id and reads string resources.
        initViews();
        
        titleFrag.titleTextView.setText(R.string.ticket_activity_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ticktes;
    }

    private void initViews(){
        mPager = (ViewPager) findViewById(R.id.main_content_frame);
        mPagerIndicator = (SlidePagerIndicator) findViewById(R.id.pager_indicator);
        // The title order must match the fragment order added to frags below, since tab i labels
        // page i.
        mPagerIndicator.setTitles(mPager, new String[]{getString(R.string.ticket_tab_avilable), getString(R.string.ticket_tab_disabled)});
        // The indicator gets the pager's page-change events so its highlight follows swipes.
        mPager.setOnPageChangeListener(mPagerIndicator);
        
        MyPageAdapter pageAdapter = new MyPageAdapter(getFragmentManager());
        List<Fragment> frags = new ArrayList<Fragment>();
        
        // ext_action 0: available tickets
        TicketListFrag availFrag = new TicketListFrag();
        Bundle availArgs = new Bundle();
        availArgs.putInt("ext_action", TicketListFrag.ACTION_LIST_NORMAL);
        availFrag.setArguments(availArgs);
        
        // ext_action 1: disabled tickets
        TicketListFrag disabledFrag = new TicketListFrag();
        Bundle disabledArgs = new Bundle();
        disabledArgs.putInt("ext_action", TicketListFrag.ACTION_LIST_ENDED);
        disabledFrag.setArguments(disabledArgs);
        
        frags.add(availFrag);
        frags.add(disabledFrag);
        // The items are set before setAdapter so the pager's first getCount call already sees two
        // pages.
        pageAdapter.setItems(frags);
        
        mPager.setAdapter(pageAdapter);
        
    }

    private class MyPageAdapter extends YYFragmentPagerAdapter{
        List<Fragment> mFragments;
        
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        private void setItems(List<Fragment> frags){
            mFragments = frags;
        }

        @Override
        public int getCount() {
            // Returns 0 until setItems has run, so an adapter with no list shows no pages instead
            // of failing.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes straight into the list; the first fragment added is the first
            // tab.
            return mFragments.get(position);
        }
    }
}
