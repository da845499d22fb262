/*
 * Base screen for activities that have a flat title bar fragment and a content area that
 * subclasses fill. It reads a title and a dash-separated list of right-button action names from
 * the launching intent. In onCreate it sets the layout, finds the title fragment, wires each of
 * the two right image buttons to the action at the same index, and sets their icons and visibility
 * from that list. Clicks go through onTitleRightViewClick to doActionByActionName; subclasses can
 * override these, along with getLayoutId and getShareInfoBean. Helpers place a fragment, an
 * inflated layout or a view into the content frame, which is also where the network-error view is
 * added.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.peltevo.duobao.beans.ShareInfoBean;
import com.peltevo.duobao.frag.FlatTitleFrag;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;

public abstract class AbsFlatTitleActivity extends BaseActivity {
    //右边按钮的响应事件
    public final static String RightAction_BackHome="RightAction_BackHome";
    public final static String RightAction_Buycart="RightAction_Buycart";
    public final static String RightAction_Share="RightAction_Share";

    protected String mTitle;
    /**
     * True only when the extra is exactly "-"; stays false when the extra is missing or empty.
     */
    protected boolean mDisableRightButtons;
    /**
     * Holds the action names split from the extra and is null when the extra is missing or empty.
     * Only the first two are used, one per right button.
     */
    protected String[] mRightButtonActions;
    protected FlatTitleFrag titleFrag;
    /**
     * Runs before the title is set up in onCreate, since both the title text and the right buttons
     * read these fields. Example: "RightAction_Share-RightAction_BackHome" gives two actions,
     * while "-" splits into an empty array because split drops trailing empty strings.
     */
    protected void getDataFromIntent(){
        Intent intent=getIntent();
        mTitle=intent.getStringExtra("title");
        String rightItems=intent.getStringExtra("rightitems");
        if(!TextUtils.isEmpty(rightItems)){
            if(TextUtils.equals("-",rightItems)){
                mDisableRightButtons=true;
            }else{
                mDisableRightButtons=false;
            }

            mRightButtonActions=rightItems.split("-");
        }
    }

    /**
     * Called before setTitleRightViewsByActions in onCreate, which then overwrites these states.
     */
    public void setDefaultTitleRightViews(){
        titleFrag.titleRightImageView1.setVisibility(View.INVISIBLE);//默认先占位置
        titleFrag.titleRightImageView2.setVisibility(View.GONE);
    }

    public void setTitleRightViewsByActions(){

        // Hides the first button up front, so it stays hidden when there are no actions and
        // neither branch below runs.
        titleFrag.titleRightImageView1.setVisibility(View.GONE);
        if(mDisableRightButtons){
            titleFrag.titleRightImageView1.setVisibility(View.GONE);
            titleFrag.titleRightImageView2.setVisibility(View.GONE);
        }else if(mRightButtonActions!=null&&mRightButtonActions.length>0){
            titleFrag.titleRightImageView1.setVisibility(View.VISIBLE);
            // An unknown name maps to 0, so the button is shown and clickable but keeps whatever
            // image the layout gave it.
            int imgResId=getTitleRightDrawableIdByAction(mRightButtonActions[0]);
            if(imgResId!=0){
                titleFrag.titleRightImageView1.setImageResource(imgResId);
            }
            // A third or later action has no button and is ignored.
            if(mRightButtonActions.length>1){
                titleFrag.titleRightImageView2.setVisibility(View.VISIBLE);
                imgResId=getTitleRightDrawableIdByAction(mRightButtonActions[1]);
                if(imgResId!=0){
                    titleFrag.titleRightImageView2.setImageResource(imgResId);
                }
            }
        }
    }

    /**
     * Returns 0 for null or unrecognized names, which callers treat as leaving the image
     * unchanged.
     */
    protected int getTitleRightDrawableIdByAction(String actionName){
        if(TextUtils.equals(actionName,RightAction_BackHome)){
            return R.drawable.ic_home_black;
        }else if(TextUtils.equals(actionName,RightAction_Buycart)){
            return R.drawable.tabbar4_normal;
        }else if(TextUtils.equals(actionName,RightAction_Share)){
            return R.drawable.ic_share;
        }
        return 0;
    }
    /**
     * Toasts that the page cannot share when getShareInfoBean yields null, which the base
     * implementation below always returns.
     */
    protected void shareAction(){
        ShareInfoBean shareBean=getShareInfoBean();
        if(shareBean==null){
            YYUtil.toastUser(this, R.string.page_not_support_share);
        }
    }
    protected ShareInfoBean getShareInfoBean(){
        return null;
    }
    protected void backHomeAction(){
        Intent intent=new Intent();
        intent.setClass(this,MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, every activity above it, this
        // one included, is finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    protected void buycartAction(){
        // Builds a main-page link with the tabidx query set to 3 and lets YYUtil.jumpUrl route it.
        String url= YYUtil.insertScheme(YYUtil.SchemeHostMainpage)+"?tabidx=3";
        YYUtil.jumpUrl(this,url);
    }
    /**
     * Null or unknown names, as when a button with no matching entry is clicked, fall through and
     * do nothing.
     */
    protected void doActionByActionName(String actionName){
        if(TextUtils.equals(actionName, RightAction_BackHome)){
            backHomeAction();
        }else if(TextUtils.equals(actionName,RightAction_Buycart)){
            buycartAction();
        }else if(TextUtils.equals(actionName,RightAction_Share)){
            shareAction();
        }
    }

    /**
     * Subclasses can override this to intercept right-button clicks; action may be null.
     */
    protected void onTitleRightViewClick(View v,String action){
        doActionByActionName(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromIntent();
        setContentView(getLayoutId());
        // The fragment is looked up only after setContentView, since it comes from the layout
        // returned by getLayoutId. An overriding layout must contain R.id.flat_title_frag, or the
        // next line fails.
        titleFrag=(FlatTitleFrag) getFragmentManager().findFragmentById(R.id.flat_title_frag);
        titleFrag.titleTextView.setText(mTitle);
        titleFrag.titleRightImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is resolved at click time, so the listener sees any later change to
                // mRightButtonActions.
                String action=null;
                if(mRightButtonActions!=null&&mRightButtonActions.length>0){
                    action=mRightButtonActions[0];
                }
                onTitleRightViewClick(v,action);
            }
        });
        titleFrag.titleRightImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action=null;
                if(mRightButtonActions!=null&&mRightButtonActions.length>1){
                    action=mRightButtonActions[1];
                }
                onTitleRightViewClick(v,action);
            }
        });
        // Default states are set first, and then the intent's actions override them.
        setDefaultTitleRightViews();

        setTitleRightViewsByActions();
    }

    protected int getLayoutId() {
        return R.layout.activity_flattitle;
    }

    /**
     * Null fragments are ignored. executePendingTransactions runs the replace at once, so the
     * fragment's views exist when this returns.
     */
    public void setMainContentFrag(Fragment frag,String tag) {
        if (frag != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_layout, frag, tag);
            ft.commit();
            fm.executePendingTransactions();
        }
    }
    /**
     * Inflating with the frame as parent but without attaching lets the root resolve FrameLayout
     * parameters. addView then attaches it with the given params, drawn above any earlier
     * children.
     */
    public void addMainContentView(int layoutId,FrameLayout.LayoutParams params){
        FrameLayout mainLay=(FrameLayout)findViewById(R.id.content_layout);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(layoutId, mainLay, false);
        mainLay.addView(view, params);
    }
    /**
     * Same as above, with match-parent width and height.
     */
    public void addMainContentView(int layoutId){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mainLay=(FrameLayout)findViewById(R.id.content_layout);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view = mInflater.inflate(layoutId, mainLay, false);
        mainLay.addView(view, params);
    }
    public void addMainContentView(View view){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mainLay=(FrameLayout)findViewById(R.id.content_layout);
        mainLay.addView(view, params);
    }

    @Override
    public void onRequiredNetRequestFailed() {
        // Adds the view from getNetErrorLayoutView over the content, full size, unless
        // isShowingNetErrorLayoutView returns true.
        if(!isShowingNetErrorLayoutView()){
            FrameLayout mainLay=(FrameLayout)findViewById(R.id.content_layout);
            mainLay.addView(getNetErrorLayoutView(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }
    public boolean isUserLogined(){
        // Needs both a non-empty passport and a stored user bean; either one alone counts as
        // logged out.
        return !TextUtils.isEmpty(NetAdapterC.getPassport(this))&&NetAdapterC.getUserBean(this)!=null;
    }
}
