/*
 * Hosts a WebViewFrag under the flat title bar and loads the "url" intent extra once the fragment
 * reports that its web view is ready. The title shows loading text until the page title arrives
 * through onGetWebViewTitle. A refresh icon reloads the page, and when both "rtext" and "rjs" are
 * given, a right-side text button calls the named JavaScript function in the page.
 */
package com.peltevo.duobao;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltevo.duobao.frag.WebViewFrag;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.YYWebView;

public class WebActivity extends AbsFlatTitleActivity implements WebViewFrag.WebViewFragListener, View.OnClickListener {

    WebViewFrag mWebFrag;

    String mInitOpenUrl, mRightTitle, mRightJsFunc;

    @Override
    protected void getDataFromIntent() {
        super.getDataFromIntent();
        Intent intent = getIntent();
        mInitOpenUrl = intent.getStringExtra("url");
        mRightTitle = intent.getStringExtra("rtext");
        mRightJsFunc = intent.getStringExtra("rjs");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no URL there is nothing to load, so the page toasts and finishes; the return stops
        // the title setup below.
        if (TextUtils.isEmpty(mInitOpenUrl)) {
            //打开页面错误
            YYUtil.toastUser(this, getString(R.string.page_open_param_error));
            finish();
            return;
        }
        // The first right icon becomes a refresh button, handled in onClick.
        titleFrag.titleRightImageView1.setVisibility(View.VISIBLE);
        titleFrag.titleRightImageView1.setImageResource(R.drawable.ic_refresh_gray);
        titleFrag.titleRightImageView1.setOnClickListener(this);
        // Placeholder text until onGetWebViewTitle replaces it with the page title.
        titleFrag.titleTextView.setText(R.string.load_more_loading);
        mWebFrag = new WebViewFrag();
        setMainContentFrag(mWebFrag, "webFrag");
        //设置右上角
        if(!TextUtils.isEmpty(mRightTitle) && !TextUtils.isEmpty(mRightJsFunc)){
            // Both a label and a function name are needed; otherwise the right text gets no text
            // or listener here.
            titleFrag.titleRightTextView.setText(mRightTitle);
            titleFrag.titleRightTextView.setVisibility(View.VISIBLE);
            titleFrag.titleRightTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onWebViewInited(YYWebView webView) {
        webView.loadUrl(mInitOpenUrl);

    }

    @Override
    public void onGetWebViewTitle(String title) {
        titleFrag.titleTextView.setText(title);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flat_title_rightimg1:
                // The reload is guarded because the web view may not be created yet.
                YYWebView wv = mWebFrag.getWebView();
                if (wv != null) {
                    wv.reload();
                }
                break;
            case R.id.flat_title_righttv:
                // Calls the function named by "rjs" with no arguments.
                mWebFrag.getWebView().runJsFunction(mRightJsFunc, null);
                break;
        }
    }
    
}
