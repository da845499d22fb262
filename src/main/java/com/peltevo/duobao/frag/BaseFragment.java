/*
 * Covers the fragment's root view with a network error screen when a needed request fails.
 * onRequiredNetRequestFailed inflates that screen once, keeps it in mNetErrorView and adds it over
 * mFragRoot, which subclasses must set. A tap on the screen calls retryLoadFromNet, which
 * subclasses override, or shows a toast when there is no connection. removeNetErrorView takes the
 * screen off again.
 */
package com.peltevo.duobao.frag;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.util.YYUtil;

public class BaseFragment extends Fragment {
    // 包括fragment根view 用于添加网络错误布局
    public View mFragRoot;

    protected View mNetErrorView;

    protected View.OnClickListener netretryLoadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (YYUtil.isNetworkConnected(v.getContext())) {
                // 满足网络请求条件则继续发起请求
                retryLoadFromNet(v.getContext());
            } else {
                YYUtil.toastUser(v.getContext(), R.string.network_connect_failed);
            }
        };
    };

    public boolean isShowingNetErrorLayoutView() {
        // It counts as showing only when it has been inflated, is attached to a parent and is
        // visible.
        return mNetErrorView != null && mNetErrorView.getParent() != null && mNetErrorView.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("InflateParams")
    public View getNetErrorLayoutView(Context context) {
        if (mNetErrorView == null) {
            // lazy inflate
            mNetErrorView = LayoutInflater.from(context).inflate(R.layout.network_error_layout, null, false);
            ImageView img = (ImageView) mNetErrorView.findViewById(R.id.network_error_imageview);
            // The image is chosen once, at inflation; later calls reuse it even if connectivity
            // has changed.
            if (YYUtil.isNetworkConnected(context)) {
                img.setImageResource(R.drawable.webview_error);
            } else {
                img.setImageResource(R.drawable.webview_error_nonet);
            }
            mNetErrorView.setOnClickListener(netretryLoadListener);
        }
        mNetErrorView.setVisibility(View.VISIBLE);
        return mNetErrorView;
    }

    public void retryLoadFromNet(Context ctx) {
        // By default this only tells the user to reopen the page.
        YYUtil.toastUser(ctx, R.string.re_enter_page_tip);
    }

    public void removeNetErrorView() {
        // The instanceof test also covers a view that was never attached, whose parent is null.
        if (mNetErrorView != null && mNetErrorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mNetErrorView.getParent()).removeView(mNetErrorView);
        }
    }

    public void onRequiredNetRequestFailed(Context cxt) {
        if (!isShowingNetErrorLayoutView()) {
            // currently net error layout view is not showing
            View netErrView = getNetErrorLayoutView(cxt);
            // Without a ViewGroup root there is nowhere to add the screen, so a toast is shown
            // instead.
            if (mFragRoot != null && mFragRoot instanceof ViewGroup) {
                ((ViewGroup) mFragRoot).addView(netErrView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // 添加网络失败提示
                YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
            }
        }
    }
}
