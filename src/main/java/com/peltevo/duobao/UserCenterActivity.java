/*
 * Shows one user's profile header and that user's record lists in a swipeable pager. The user id
 * comes from the "uid" intent extra, which getDataFromIntent reads, and onCreate checks it. With
 * no id the activity shows a toast and closes. Otherwise it builds two pages, venture records and
 * successful venture records, and gives the id to each fragment. The header (name, id and avatar)
 * is filled only when the venture record fragment reports a successful refresh through the
 * RefreshEndListener callback. retryLoadFromNet refreshes the fragment behind the page that is
 * showing.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.beans.BetRecordListBean;
import com.peltevo.duobao.frag.UserSharePrizeRecordFrag;
import com.peltevo.duobao.frag.UserVentureRecordFrag;
import com.peltevo.duobao.frag.UserVentureSuccRecordFrag;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.SlidePagerIndicator;
import com.peltevo.duobao.views.YYFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends AbsFlatTitleActivity implements View.OnClickListener,
        UserVentureRecordFrag.RefreshEndListener {

    ImageView mUserHeadView;
    TextView mUserNameView, mUserIdView;
    ViewPager mViewPager;
    
    String mUserId; // 用户的id

    UserVentureRecordFrag mVentureFrag;
    UserVentureSuccRecordFrag mVentureSuccFrag;
    UserSharePrizeRecordFrag mSharePrizeFrag;
    
    CenterPageAdapter mViewPagerAdapter;

    SlidePagerIndicator mSliderPageIndicator;

    RefreshListViewHelper mRefreshListViewHelper1;
    RefreshListViewHelper mRefreshListViewHelper2;
    RefreshListViewHelper mRefreshListViewHelper3;
    
    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        mUserId = getIntent().getStringExtra("uid");
        // A title from the base class's intent handling is kept; the user-centre string is only a
        // fallback.
        if(TextUtils.isEmpty(mTitle)){
            mTitle = getString(R.string.ucenter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Covers both a missing extra (null) and an empty string.
        if(TextUtils.isEmpty(mUserId)){
            YYUtil.toastUser(this, R.string.ucenter_paramerror);
            // On this path no layout is added and no view fields are set, so the later callbacks
            // would find them null.
            finish();
        }else{
            addMainContentView(R.layout.usercenter_layout);
            
            mViewPager = (ViewPager) findViewById(R.id.ucenter_viewpager);
            mUserHeadView = (ImageView) findViewById(R.id.ucenter_headimgview);
            mUserNameView = (TextView) findViewById(R.id.ucenter_uname);
            mUserIdView = (TextView) findViewById(R.id.ucenter_uid);
            mSliderPageIndicator = (SlidePagerIndicator) findViewById(R.id.pager_indicator);
            // Two titles for the two fragments put in frags below, in the same order.
            mSliderPageIndicator.setTitles(mViewPager, new String[] {
                    getString(R.string.venture_record), getString(R.string.venture_succ_record)
                    });
            mViewPager.setOnPageChangeListener(mSliderPageIndicator);

            mVentureFrag = new UserVentureRecordFrag();
            mVentureFrag.setUserId(mUserId);
            // Only this fragment reports back, so the header fills in only after the first page's
            // records load.
            mVentureFrag.setRefreshEndListener(this);
            mVentureSuccFrag = new UserVentureSuccRecordFrag();
            mVentureSuccFrag.setUserId(mUserId);
            // Created and given the user id, but not added to the pager list below.
            mSharePrizeFrag = new UserSharePrizeRecordFrag();
            mSharePrizeFrag.setUserId(mUserId);

            List<Fragment> frags = new ArrayList<Fragment>();
            frags.add(mVentureFrag);
            frags.add(mVentureSuccFrag);

            FragmentManager fm = getFragmentManager();
            mViewPagerAdapter = new CenterPageAdapter(fm);
            mViewPagerAdapter.setItems(frags);

            mViewPager.setAdapter(mViewPagerAdapter);
        }
        
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void retryLoadFromNet() {
        // Page indices follow the order of frags in onCreate: 0 is venture records and 1 is
        // successful ones.
        switch (mViewPager.getCurrentItem()) {
        case 0:
            mVentureFrag.autoRefresh();
            break;
        case 1:
            mVentureSuccFrag.autoRefresh();
            break;
        case 2:
            mSharePrizeFrag.autoRefresh();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefreshSuccessEnd(BetRecordListBean data) {
        // Called each time the venture fragment refreshes successfully, so the header is rewritten
        // with the latest response.
        mUserNameView.setText(data.getUname(this));
        // Appending "" passes a string, so setText never treats the value as a resource id.
        mUserIdView.setText(data.uid + "");
        final ImageLoader imgLoader = ImgLoaderUtil.getImageLoader(this);
        final DisplayImageOptions defaultOptions = ImgLoaderUtil.getDefaultCyrcleDisplayOption(this, R.drawable.img_blank);
        // Loads the avatar with circle-cropping default options; img_blank is the placeholder
        // drawable.
        ImgLoaderUtil.displayUrlAsThumbImage(imgLoader, mUserHeadView, data.ulogo, this, 8, defaultOptions);
        
    }

    private class CenterPageAdapter extends YYFragmentPagerAdapter{
        List<Fragment> mFragments;
        
        public CenterPageAdapter(FragmentManager fm) {
            super(fm);
        }

        private void setItems(List<Fragment> frags){
            mFragments = frags;
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
    
}
