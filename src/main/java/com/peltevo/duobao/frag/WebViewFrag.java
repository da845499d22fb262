/*
 * Hosts a YYWebView with a progress bar, a pull-to-refresh frame and an image shown when a page
 * fails to load. onCreateView wires three things: a chrome client for progress and page titles, a
 * web client that toggles the error image and routes special URL schemes, and a JavaScript bridge
 * named "DkJs" through which a page can open a new WebActivity. The listener gets the configured
 * web view once and every page title. An activity that implements it is picked up in onAttach,
 * which Android runs before onCreateView, so it also receives onWebViewInited. A later
 * setWebViewFragListener call replaces that listener. Tapping the error image reloads the page.
 */
package com.peltevo.duobao.frag;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltevo.duobao.R;
import com.peltevo.duobao.WebActivity;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.YYWebView;
import com.peltevo.duobao.views.ptr.PtrClassicFrameLayout;
import com.peltevo.duobao.views.ptr.PtrFrameLayout;
import com.peltevo.duobao.views.ptr.PtrHandler;

public class WebViewFrag extends Fragment implements View.OnClickListener {
    /**
     * Links with these schemes are handed to the system instead of being loaded in the web view.
     */
    private static final String TEL = "tel";
    private static final String SMS = "sms";

    public interface WebViewFragListener {
        public void onWebViewInited(YYWebView webView);

        public void onGetWebViewTitle(String title);
    }

    WebViewFragListener mListener;

    public void setWebViewFragListener(WebViewFragListener listener) {
        mListener = listener;
    }

    ProgressBar mProgressbar;
    YYWebView mWebView;
    PtrClassicFrameLayout mRefreshLayout;
    View mWebViewContainer;
    ImageView mWebViewErrorView;

    public YYWebView getWebView() {
        return mWebView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.webview_layout, container, false);
        mProgressbar = (ProgressBar) root.findViewById(R.id.webview_progressbar);
        mWebView = (YYWebView) root.findViewById(R.id.yywebview);
        mRefreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.refresh_ptr_frame);
        mWebViewContainer = root.findViewById(R.id.webview_refresh_container);
        mWebViewErrorView = (ImageView) root.findViewById(R.id.webview_error_imageview);
        mWebViewErrorView.setOnClickListener(this);

        mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // pull-to-refresh is disabled for the web view
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads the page when the frame starts a refresh; onPageFinished then calls
                // refreshComplete to close the header.
                mWebView.reload();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // The bar is hidden at 100 and shown below it, so a progress of 40 shows the bar
                // at 40.
                if (newProgress >= 100) {
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    mProgressbar.setVisibility(View.VISIBLE);
                    mProgressbar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (mListener != null) {
                    // Each page title goes to the listener, if any, so a host can show it.
                    mListener.onGetWebViewTitle(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                YYUtil.err("onPageStarted url " + url);
                // Every new page load hides the error image, so a successful reload after an error
                // shows the page again.
                hideWebViewErrorLayout();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                YYUtil.err("onPageFinished url " + url);
                mRefreshLayout.refreshComplete();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                YYUtil.err("should loading url " + url);
                boolean isIntercept = true;
                final Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Returning true tells the WebView not to load the URL itself. "DkJsScheme" links
                // go to the app's jumpUrl, and tel and sms links open an ACTION_VIEW intent. Every
                // other scheme returns false and loads normally in the web view.
                if (scheme != null && "DkJsScheme".equalsIgnoreCase(scheme)) {
                    YYUtil.jumpUrl(getActivity(), url);
                } else if (scheme != null && (TEL.equalsIgnoreCase(scheme) || SMS.equalsIgnoreCase(scheme))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // If no installed app handles the intent, the exception is caught and the
                        // link simply does nothing.
                        webView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    isIntercept = false;
                }
                return isIntercept;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the web view with the error image until the next page
                // start.
                showWebViewErrorLayout();
            }
        });
        // Exposes this fragment to page scripts as the object "DkJs". On newer platform levels
        // only methods marked @JavascriptInterface, here the two gotoUrl forms, can be called.
        mWebView.addJavascriptInterface(this, "DkJs");
        if (mListener != null) {
            // Called after the clients and the bridge are set, so the listener gets a fully
            // configured web view.
            mListener.onWebViewInited(mWebView);
        }
        return root;
    }

    void hideWebViewErrorLayout() {
        mWebViewErrorView.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.VISIBLE);
    }

    void showWebViewErrorLayout() {
        mWebViewErrorView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        // Picks the error image by connectivity, so a load error while offline shows the
        // no-network image.
        if(YYUtil.isNetworkConnected(getActivity())){
            mWebViewErrorView.setImageResource(R.drawable.webview_error);
        }else{
            mWebViewErrorView.setImageResource(R.drawable.webview_error_nonet);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WebViewFragListener) {
            mListener = (WebViewFragListener) activity;
        }
    }

    @JavascriptInterface
    public void gotoUrl(String url, String rtext, String rjs) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("rtext", rtext);
        intent.putExtra("rjs", rjs);
        intent.setClass(getActivity(), WebActivity.class);
        getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void gotoUrl(String url, String text, String rtext, String rjs) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("rtext", rtext);
        intent.putExtra("rjs", rjs);
        intent.setClass(getActivity(), WebActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // This fragment is the click listener only for the error image, so this retries the failed
        // page. onPageStarted then hides the image again.
        mWebView.reload();
    }
}
