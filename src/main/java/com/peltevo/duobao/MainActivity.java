/*
 * Hosts the main tabbed screen: a shared title fragment and tab bar fragment frame a content area
 * where one of five tab fragments is shown at a time. Tab clicks, title clicks and a "tabidx"
 * intent extra all go through clickTabIndex, which calls the matching set*Frag method; each method
 * restyles the title bar, marks the tab selected and swaps content with setContentFrag. Event bus
 * callbacks keep the cart badge and the tab fragments in step with login and cart changes. On
 * creation it also checks for an update and refreshes the cached start-logo images. On each resume
 * it requests win and ticket tips.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mars.util.MNetWorkUtil;
import com.mars.util.MThreadManager;
import com.mars.util.MUtil;
import com.peltevo.duobao.beans.StartLogos;
import com.peltevo.duobao.beans.UpdateVersionBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.beans.WinOrTicketPushBean;
import com.peltevo.duobao.dialog.WinOrTicketDialog;
import com.peltevo.duobao.frag.BuyCartFrag;
import com.peltevo.duobao.frag.HomeFrag;
import com.peltevo.duobao.frag.LoginFrag;
import com.peltevo.duobao.frag.MyFrag;
import com.peltevo.duobao.frag.NewOpenFrag;
import com.peltevo.duobao.frag.TabbarFrag;
import com.peltevo.duobao.frag.TitleFrag;
import com.peltevo.duobao.frag.WebViewFrag;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.UpdateUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.YYWebView;
import com.peltevo.duobao.wxapi.WXPayEntryActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 登陆状态改变
     */
    public static final String EXT_LOGIN_STATE_CHANGED = "ext_login_state_changed";

    /**
     * Tag of the fragment now in the content area; setContentFrag reads it to find the fragment to
     * hide and then replaces it.
     */
    String currentShowFrag;

    /**
     * Index of the last tab chosen through clickTabIndex, 0 to 4; onResume and the title-right
     * click read it.
     */
    private int mCurrentTabIndex = 0;

    TitleFrag titleFrag;
    TabbarFrag tabbarFrag;
    HomeFrag homeFrag;
    NewOpenFrag newOpenFrag;
    WebViewFrag webFrag;
    BuyCartFrag buyCartFrag;
    MyFrag myFrag;
    LoginFrag loginFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleFrag = (TitleFrag) getFragmentManager().findFragmentById(
                R.id.title_frag);
        // The left title image acts as the search button; onClick reaches it through
        // R.id.title_left_bt.
        titleFrag.titleLeftImageView.setImageResource(R.drawable.ic_search_white);
        titleFrag.titleLeftImageView.setOnClickListener(this);
        tabbarFrag = (TabbarFrag) getFragmentManager().findFragmentById(
                R.id.tabbar_frag);
        View[] cellViews = tabbarFrag.cellViews;
        // Every tab cell sends its clicks to this activity, and onClick maps each cell id to a tab
        // index.
        for (int i = 0; i < cellViews.length; i++) {
            cellViews[i].setOnClickListener(this);
        }
        setHomeFrag();
        enableBackConfirm(true);

        checkUpdate();
        getStartLogo();


        // Shows the cart count saved with the user on tab 3, the cart tab, before any cart event
        // arrives.
        UserBean userbean = NetAdapterC.getUserBean(this);
        if (userbean != null && userbean.cart_num > 0) {
            tabbarFrag.showBadgetView(3, "" + userbean.cart_num);
        }
        initForServerBuild();
    }

    private void initForServerBuild() {
            int payCheckFlag = WXPayEntryActivity.FLAG_NETWORK_CHECK_PAY_COIN;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When tab 4 is showing, login state may have changed while the activity was paused, so
        // the login or profile choice is made again.
        if (mCurrentTabIndex == 4) {
            trySetTab5Frag();
        }
        requestUserTips();
    }

    /**
     * Hides the fragment found under currentShowFrag, then adds frag under fragNameToShow or shows
     * it if already added, all in one transaction. A null frag changes nothing, not even
     * currentShowFrag.
     */
    public void setContentFrag(Fragment frag, int layoutId,
                               String fragNameToShow) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment oldFrag = null;
        if (!TextUtils.isEmpty(currentShowFrag)) {
            oldFrag = fragmentManager.findFragmentByTag(currentShowFrag);
        }
        if (frag != null) {
            currentShowFrag = fragNameToShow;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (oldFrag != null) {
                ft.hide(oldFrag);
            }
            if (!frag.isAdded()) {
                ft.add(layoutId, frag, fragNameToShow);
            }
            else {
                ft.show(frag);
            }
            ft.commit();
            // Runs the commit right away, so the fragment is attached before the caller's next
            // line; for example, setBuyCartFrag calls syncBuyCartMode directly after this call.
            fragmentManager.executePendingTransactions();
        }
    }

    void setHomeFrag() {
        // Reuses a fragment the FragmentManager already holds under the same tag, for example
        // after the activity is recreated, and builds a new one only if none is found. The other
        // set*Frag methods do the same.
        if (homeFrag == null) {
            homeFrag = (HomeFrag) getFragmentManager().findFragmentByTag(
                    "homeFrag");
            if (homeFrag == null) {
                homeFrag = new HomeFrag();
                // The cart tab cell goes only to a newly built HomeFrag; a fragment found by tag
                // is not given it again.
                homeFrag.setBuycartView(tabbarFrag.cellViews[3]);
            }
        }
        // Only the home tab uses the app name and the tint-coloured title style; the other tabs
        // use their tab bar titles with the normal style.
        String newTitle = titleFrag.titleLeftImageView.getContext().getString(R.string.app_name);
        titleFrag.setAppTintColorTitleFrag(newTitle);
        titleFrag.titleLeftImageView.setVisibility(View.VISIBLE);
        tabbarFrag.setSelectedIdx(0);
        titleFrag.setVisiable(View.VISIBLE);
        titleFrag.titleRightTextView.setVisibility(View.GONE);
        setContentFrag(homeFrag, R.id.content_layout, "homeFrag");

    }

    void setNewopenFrag() {
        if (newOpenFrag == null) {
            // NewOpenFrag is stored under the tag "discoverFrag", and the lookup must use the same
            // tag that setContentFrag is given below.
            newOpenFrag = (NewOpenFrag) getFragmentManager().findFragmentByTag(
                    "discoverFrag");
            if (newOpenFrag == null) {
                newOpenFrag = new NewOpenFrag();
            }
        }
        titleFrag.setAppNormalColorTitleFrag(tabbarFrag.cellTitles[1]);
        titleFrag.titleLeftImageView.setVisibility(View.GONE);
        tabbarFrag.setSelectedIdx(1);
        titleFrag.setVisiable(View.VISIBLE);
        titleFrag.titleRightTextView.setVisibility(View.GONE);
        setContentFrag(newOpenFrag, R.id.content_layout, "discoverFrag");
    }

    /**
     * Tab 4 for a user who is not logged in; it shares that tab's title and selection with
     * setMyFrag.
     */
    void setLoginFrag() {
        if (loginFrag == null) {
            loginFrag = (LoginFrag) getFragmentManager().findFragmentByTag(
                    "loginFrag");
            if (loginFrag == null) {
                loginFrag = new LoginFrag();
            }
        }
        titleFrag.setAppNormalColorTitleFrag(tabbarFrag.cellTitles[4]);
        titleFrag.titleLeftImageView.setVisibility(View.GONE);
        tabbarFrag.setSelectedIdx(4);
        titleFrag.setVisiable(View.VISIBLE);
        titleFrag.titleRightTextView.setVisibility(View.GONE);
        setContentFrag(loginFrag, R.id.content_layout, "loginFrag");
    }

    public void setMyFrag() {
        if (myFrag == null) {
            myFrag = (MyFrag) getFragmentManager().findFragmentByTag("myFrag");
            if (myFrag == null) {
                myFrag = new MyFrag();
            }
        }
        titleFrag.setAppNormalColorTitleFrag(tabbarFrag.cellTitles[4]);
        titleFrag.titleLeftImageView.setVisibility(View.GONE);
        titleFrag.setVisiable(View.VISIBLE);
        tabbarFrag.setSelectedIdx(4);
        // This later call overrides the VISIBLE set two lines above, so the profile tab is shown
        // with the title bar hidden.
        titleFrag.setVisiable(View.GONE);
        setContentFrag(myFrag, R.id.content_layout, "myFrag");
    }

    void setBuyCartFrag() {
        if (buyCartFrag == null) {
            buyCartFrag = (BuyCartFrag) getFragmentManager().findFragmentByTag(
                    "buyCartFrag");
            if (buyCartFrag == null) {
                buyCartFrag = new BuyCartFrag();
            }
        }
        titleFrag.setAppNormalColorTitleFrag(tabbarFrag.cellTitles[3]);
        titleFrag.titleLeftImageView.setVisibility(View.GONE);
        tabbarFrag.setSelectedIdx(3);
        titleFrag.setVisiable(View.VISIBLE);
        // Gives the cart fragment the title's right text view and routes its clicks to onClick,
        // where they toggle edit mode while tab 3 is current. clickTabIndex unbinds it again on
        // every tab change.
        buyCartFrag.setTitleRight(titleFrag.titleRightTextView);
        titleFrag.titleRightTextView.setOnClickListener(this);
        titleFrag.titleRightTextView.setVisibility(View.GONE);
        titleFrag.titleRightTextView.setTextColor(Color.parseColor("#db3652"));
        setContentFrag(buyCartFrag, R.id.content_layout, "buyCartFrag");
        buyCartFrag.syncBuyCartMode();
    }


    public void setWebViewFrag() {
        if (webFrag == null) {
            webFrag = (WebViewFrag) getFragmentManager().findFragmentByTag(
                    "webFrag");
            if (webFrag == null) {
                webFrag = new WebViewFrag();
                // The listener is set only when the fragment is built here; once the web view is
                // ready it loads the discover page URL built by YYUtil.htmlUrl.
                webFrag.setWebViewFragListener(new WebViewFrag.WebViewFragListener() {

                    @Override
                    public void onWebViewInited(YYWebView wv) {
                        String htmlurl = YYUtil.htmlUrl(
                                MainActivity.this, "/bao/discover.php");
                        wv.loadUrl(htmlurl);
                    }

                    @Override
                    public void onGetWebViewTitle(String title) {

                    }
                });
            }
        }
        titleFrag.setAppNormalColorTitleFrag(tabbarFrag.cellTitles[2]);
        titleFrag.titleLeftImageView.setVisibility(View.GONE);
        tabbarFrag.setSelectedIdx(2);
        titleFrag.setVisiable(View.VISIBLE);
        titleFrag.titleRightTextView.setVisibility(View.GONE);
        setContentFrag(webFrag, R.id.content_layout, "webFrag");
    }

    /**
     * Unbinds the cart fragment from the title's right view before switching, so only the cart tab
     * can drive it. An index outside 0 to 4 switches nothing but is still stored in
     * mCurrentTabIndex.
     */
    public void clickTabIndex(int idx) {
        if (buyCartFrag != null) {
            buyCartFrag.setTitleRight(null);
        }
        switch (idx) {
            case 0:
                setHomeFrag();
                break;
            case 1:
                setNewopenFrag();
                break;
            case 2:
                setWebViewFrag();
                break;
            case 3:
                setBuyCartFrag();
                break;
            case 4:
                trySetTab5Frag();
                break;
            default:
                break;
        }
        mCurrentTabIndex = idx;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search page through the app's own URL scheme rather than switching tabs.
            case R.id.title_left_bt:
                YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostSearchpage));
                break;
            case R.id.tabbar_cell1:
                clickTabIndex(0);
                break;
            case R.id.tabbar_cell2:
                clickTabIndex(1);
                break;
            case R.id.tabbar_cell3:
                clickTabIndex(2);
                break;
            case R.id.tabbar_cell4:
                clickTabIndex(3);
                break;
            case R.id.tabbar_cell5:
                clickTabIndex(4);
                break;
            case R.id.title_right_tv:
                // 编辑购物车
                if (mCurrentTabIndex == 3) {
                    if (buyCartFrag != null) {
                        buyCartFrag.changeEditMode();
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The tab index arrives as a string; a missing extra makes parseInt throw
            // NumberFormatException, leaving idx at -1 so no tab changes. For example, "3" selects
            // the cart tab.
            String tabidx = intent.getStringExtra("tabidx");
            int idx = -1;
            try {
                idx = Integer.parseInt(tabidx);
            } catch (NumberFormatException e) {
            }
            if (idx >= 0) {
                clickTabIndex(idx);
            }
        }
    }

    // 点击 tab5 分两种情况
    public void trySetTab5Frag() {
        if (!NetAdapterC.hasLogin(this)) {
            setLoginFrag();
        }
        else {
            setMyFrag();
        }
    }

    @Override
    public void onRequiredNetRequestFailed() {
        // Adds the network error view only once; it covers the content area at full width and
        // height.
        if (!isShowingNetErrorLayoutView()) {
            View newErrorView = getNetErrorLayoutView();
            FrameLayout layout = (FrameLayout) findViewById(R.id.content_layout);
            layout.addView(newErrorView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // Shows the upgrade dialog only when the response parses as a success and isnew equals
        // "1". Empty responses and request failures are ignored.
        NetAdapterC.checkUpdate(this, "0", new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (!TextUtils.isEmpty(content)) {
                    UpdateVersionBean ret = new UpdateVersionBean(content);
                    if (ret != null && ret.isResultSuccess()
                            && "1".equals(ret.isnew)) {
                        UpdateUtil.getInstance(MainActivity.this)
                                .showUpgradeDialog(MainActivity.this, ret);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content,
                                  Throwable exception) {
            }
        });
    }

    public void getStartLogo() {
        try {
            NetAdapterC.getStartLogos(MainActivity.this, new AsyncStringHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String content) {
                    if (!TextUtils.isEmpty(content)) {
                        final StartLogos logos = new StartLogos(content);
                        if (logos.isResultSuccess()) {
                            final String basePath = getStartLogCacheFolder();
                            // Used as a set of the file names to keep; the stored value is never
                            // read.
                            final Map<String, Integer> validKeys = new HashMap<String, Integer>();
                            if (logos.pics != null) {
                                // collect the current logo names before the stale-file cleanup below
                                for (int i = 0; i < logos.pics.length; i++) {
                                    validKeys.put(URLEncoder.encode(logos.pics[i]), 0);
                                }
                                // Downloads run on the MThreadManager thread so the response
                                // callback is not blocked by image I/O.
                                MThreadManager.getInstant()
                                        .run(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (int i = 0; i < logos.pics.length; i++) {
                                                    String savaName = URLEncoder.encode(logos.pics[i]);
                                                    String targetPath = basePath + File.separator + savaName;
                                                    // A download that returns null has its target file
                                                    // deleted, so a partly written image is not left in
                                                    // the cache.
                                                    if (MNetWorkUtil.getInstant()
                                                            .downLoadImg(logos.pics[i],
                                                                    targetPath) == null) {
                                                        File df = new File(
                                                                targetPath);
                                                        if (df.exists()) {
                                                            df.delete();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                            // Runs right after the downloads are scheduled, without waiting for
                            // them. Files still being downloaded survive because their names are
                            // in validKeys. When pics is null, validKeys is empty and every cached
                            // file is deleted.
                            File df = new File(basePath);
                            if (df != null) {
                                File[] files = df.listFiles();
                                if (files != null) {
                                    for (int i = 0; i < files.length; i++) {
                                        if (!validKeys.containsKey(files[i].getName())) {
                                            files[i].delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String content, Throwable exception) {
                }
            });
        } catch (Exception e) {
        }
    }

    /*
     * 启动页面图片缓存文件夹
     */
    private String getStartLogCacheFolder() {
        // Creates the folder if needed on every call and returns its path.
        String baseFolder = MUtil.getCacheFolder(this);
        String folder = baseFolder + "startLogo";
        MUtil.createFolder(folder);
        return folder;
    }

    @Subscribe
    @Override
    public void onBuycartEvent(EventBusUtil.BuycartEvent event) {
        // Cart counts of zero or below hide the badge on tab 3; any positive count is shown as
        // text.
        if (event.getBuycartNum() > 0) {
            tabbarFrag.showBadgetView(3, "" + event.getBuycartNum());
        }
        else {
            tabbarFrag.hideBadgetView(3);
        }
    }

    @Subscribe
    @Override
    public void onLoginStateEvent(EventBusUtil.LoginStateEvent event) {
        if (homeFrag != null && homeFrag.isAdded()) {
            homeFrag.startRefresh();
        }
        if (newOpenFrag != null && newOpenFrag.isAdded()) {
            newOpenFrag.startRefresh();
        }
        if (webFrag != null && webFrag.isAdded()) {
            // The web tab gets a new listener that loads the discover page again; whether it
            // reloads at once depends on when WebViewFrag calls onWebViewInited.
            webFrag.setWebViewFragListener(new WebViewFrag.WebViewFragListener() {

                @Override
                public void onWebViewInited(YYWebView wv) {
                    String htmlurl = YYUtil.htmlUrl(MainActivity.this,
                            "/bao/discover.php");
                    wv.loadUrl(htmlurl);
                }

                @Override
                public void onGetWebViewTitle(String title) {

                }
            });
        }
        if (buyCartFrag != null && buyCartFrag.isAdded()) {
            buyCartFrag.startRefresh();
        }
        // After a logout the profile fragment is not refreshed, because it needs a logged-in user.
        if (myFrag != null && myFrag.isAdded() && NetAdapterC.hasLogin(this)) {
            myFrag.startRefresh();
        }
    }

    private void requestUserTips() {
        // Tips are requested only for a logged-in user, and since onResume calls this, once per
        // resume.
        if (NetAdapterC.hasLogin(this)) {
            NetAdapterC.getUserTip(this, new AsyncStringHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String content) {
                    if (!TextUtils.isEmpty(content)) {
                        Log.d("cx", "requestUserTips content " + content);
                        WinOrTicketPushBean ret = new WinOrTicketPushBean(
                                content);
                        if (ret.isResultSuccess()) {
                            try {
                                // A new ticket and a new win are checked separately, so both
                                // dialogs can appear from one response, each under its own
                                // fragment tag.
                                if (ret.hasNewTicket()) {
                                    WinOrTicketDialog newTicketDg = new WinOrTicketDialog(
                                            WinOrTicketDialog.TYPE_TICKET,
                                            null, null);
                                    newTicketDg.show(getFragmentManager(),
                                            "new_ticket");

                                }
                                if (ret.hasNewWin()) {
                                    // Element 0 of getIssueidAndNameStr fills the formatted issue
                                    // message and element 1 is passed as the dialog's second text.
                                    WinOrTicketDialog newWinDg = new WinOrTicketDialog(
                                            WinOrTicketDialog.TYPE_WIN, getString(R.string.user_tip_win_issue_format, ret.getIssueidAndNameStr()[0]),
                                            ret.getIssueidAndNameStr()[1]);
                                    newWinDg.show(getFragmentManager(),
                                            "new_win");
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String content, Throwable exception) {
                }
            });
        }
    }
}
