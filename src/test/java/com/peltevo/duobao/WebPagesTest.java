/*
 * Checks WebActivity, the Discover tab's WebViewFrag and FlatTitleFrag against pages from the shop
 * server. page fetches the URL the web view was told to load, so the tests can read the real HTML,
 * and first pulls a regex group out of it. Robolectric's web view shadow records loads, reloads,
 * the two clients and the JavaScript interface; the tests call these directly in place of a
 * rendered page. The last test opens three screens without their extras and expects each one to
 * toast and finish.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peltevo.duobao.frag.FlatTitleFrag;
import com.peltevo.duobao.frag.WebViewFrag;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.YYWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web pages in WebActivity and the Discover tab's WebViewFrag, and the pages' missing parameters. */
public class WebPagesTest extends BrowseTestBase {

    /** What the web view would fetch: the page at the URL the app asked it to load. */
    static String page(String url) throws Exception {
        // The page is fetched directly with java.net, so the test sees what the loaded URL
        // returns.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns group 1 of the first match; if there is none, the test fails with the regex as its
     * message.
     */
    static String first(String regex, String html) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Test
    public void aWebPageLoadsTheStandInsUrlAndTakesItsTitle() throws Exception {
        signIn();
        String url = YYUtil.htmlUrl(app, "/bao/giftdetail.php?giftid=2");
        WebActivity w = open(WebActivity.class, "url", url);
        // Until the page reports a title, the title bar shows the loading string.
        assertEquals(w.getString(R.string.load_more_loading), w.titleFrag.titleTextView.getText().toString());
        YYWebView web = (YYWebView) w.findViewById(R.id.yywebview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // WebActivity appends the version and the signed-in passport to the URL it was given, so
        // giftid=2 becomes giftid=2&version=1.0&passport= followed by DEMO_PASSPORT.
        assertEquals(url + "&version=1.0&passport=" + DEMO_PASSPORT, loaded);

        // onReceivedTitle is called by hand with the page's title element, and the activity copies
        // it into the title bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, first("<title>(.*?)</title>", page(loaded)));
        assertEquals("小米手环8 智能运动手环", w.titleFrag.titleTextView.getText().toString());
        // The first right-hand image reloads the web view, once.
        w.titleFrag.titleRightImageView1.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void theTitleBarAlsoFitsAContainer() {
        FlatTitleFrag title = new FlatTitleFrag();
        // FlatTitleFrag works in any activity's content frame; clicking its title text finishes
        // the host.
        Activity a = host(title, "title");
        title.setRightTextView("刷新");
        assertEquals("刷新", text(a, R.id.flat_title_righttv));
        title.titleTextView.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void discoverTabLinksGoThroughJumpUrl() throws Exception {
        // A plain Activity hosts the fragment; the listener loads the discover page as soon as the
        // web view exists.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewFrag discover = new WebViewFrag();
        discover.setWebViewFragListener(new WebViewFrag.WebViewFragListener() {
            @Override
            public void onWebViewInited(YYWebView wv) {
                wv.loadUrl(YYUtil.htmlUrl(main, "/bao/discover.php"));
            }

            @Override
            public void onGetWebViewTitle(String title) {
            }
        });
        // commitNow runs the transaction at once, so the web view and its first load exist on the
        // next line.
        main.getFragmentManager().beginTransaction().add(android.R.id.content, discover, "webFrag").commitNow();
        YYWebView web = discover.getWebView();
        String html = page(shadowOf(web).getLastLoadedUrl());

        // The first detailpage link with a numeric gid is taken; the digits after '=' must reach
        // DetailActivity as its gid extra.
        String link = first("href=\"(DkJsScheme://detailpage\\?gid=\\d+)\"", html);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link.substring(link.indexOf('=') + 1), started(DetailActivity.class).getStringExtra("gid"));
        // Links in the app's scheme are handled by the app (true), here opening
        // TenCategoryActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "DkJsScheme://tencategory"));
        started(TenCategoryActivity.class);
        // A tel link is also handled by the app, which starts an ACTION_VIEW intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // An ordinary page on the server returns false, so the web view loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, YYUtil.htmlUrl(main, "/bao/notice.php")));

        ((WebViewFrag) shadowOf(web).getJavascriptInterface("DkJs")).gotoUrl("http://x/a.php", "分享", "share()");
        // gotoUrl opens WebActivity and passes its third argument on as the rjs extra.
        Intent web2 = started(WebActivity.class);
        assertEquals("share()", web2.getStringExtra("rjs"));

        // A load error shows the error image and makes the web view INVISIBLE rather than GONE.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "x");
        assertEquals(View.VISIBLE, main.findViewById(R.id.webview_error_imageview).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void aMissingPeriodGiftOrUrlShowsItsErrorAndCloses() {
        // Each screen is opened with no extras, so each shows its own parameter error and
        // finishes.
        DetailActivity d = open(DetailActivity.class);
        assertEquals(d.getString(R.string.params_error), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        PreviousPeriodActivity p = open(PreviousPeriodActivity.class);
        assertEquals(p.getString(R.string.params_error), ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        WebActivity w = open(WebActivity.class);
        assertEquals(w.getString(R.string.page_open_param_error), ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
    }
}
