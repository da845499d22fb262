/*
 * A WebView with JavaScript enabled that adds passport data to matching URLs and returns script
 * results to Java. runJsFunction stores a listener under a tag taken from the expression and asks
 * the page's DkJs.onJSEnd to report back. onJSEnd finds the tag and posts the listener call to the
 * UI thread. A later call with the same tag replaces the pending listener, and entries are never
 * removed from the map.
 */
package com.peltevo.duobao.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.util.YYUtil;

import java.util.HashMap;

public class YYWebView extends WebView {

    private static final String EMPTY = "";
    private static final String LEFT_BRACKET = "(";
    private static final String QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";

    private HashMap<String, Item> tags = new HashMap<String, Item>();

    public YYWebView(Context context) {
        super(context);
        initWebView();
    }

    public YYWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public YYWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public YYWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // Skipped in the layout editor, where WebView settings are not available.
        if (!isInEditMode()) {
            this.getSettings().setJavaScriptEnabled(true);
            this.getSettings().setDefaultTextEncodingName("utf-8");
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only URLs containing the R.string.mobile text get the passport appended.
        if (url != null && url.contains(getContext().getString(R.string.mobile))) {
            url = YYUtil.appendPassport(getContext(), url);
        }
        super.loadUrl(url);
    }

    /**
     * Builds the map key by stripping quotes and any argument list. For example, getName('a')
     * becomes getName. The check is > 0, so a string starting with "(" is kept whole.
     */
    private String removeQuotes(String jsString) {
        jsString = jsString.replaceAll(QUOTE, EMPTY);
        jsString = jsString.replaceAll(SINGLE_QUOTE, EMPTY);
        if (jsString.indexOf(LEFT_BRACKET) > 0) {
            jsString = jsString.substring(0, jsString.indexOf(LEFT_BRACKET));
        }
        return jsString;
    }

    synchronized public void runJsFunction(String jsString, OnJsLoadEndListener listener) {
        tags.put(removeQuotes(jsString), new Item(jsString, listener));
        // For example, getName() produces javascript:DkJs.onJSEnd(getName(),'getName'). The result
        // and the tag come back through onJSEnd.
        loadUrl("javascript:DkJs.onJSEnd(" + jsString + ",'" + removeQuotes(jsString) + "')");
    }

    @JavascriptInterface
    synchronized public void onJSEnd(final String value, String tag) {
        final Item item = tags.get(tag);
        if (null != item && null != item.mListener) {
            post(new Runnable() {
                @Override
                public void run() {
                    item.mListener.onLoadEnd(item.mJsName, value);
                }
            });
        }
    }

    public interface OnJsLoadEndListener {
        void onLoadEnd(String jsName, String result);
    }

    private class Item {
        public String mJsName;
        public OnJsLoadEndListener mListener;

        public Item(String jsName, OnJsLoadEndListener listener) {
            mJsName = jsName;
            mListener = listener;
        }
    }

}
