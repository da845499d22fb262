/*
 * Shared pull-to-refresh logic for a PtrClassicFrameLayout with id refresh_ptr_frame. Subclasses
 * supply mContentView, which decides whether a pull-down may start. init must be called once the
 * constructors are done. It installs a handler that forwards refresh starts to the listener and
 * can schedule an automatic refresh. Callers end each refresh with refreshComplete, and
 * setEnableRefresh switches pull-down on or off at any time.
 */
package com.peltevo.duobao.views;

import android.app.Activity;
import android.view.View;

import com.peltevo.duobao.R;
import com.peltevo.duobao.views.ptr.PtrClassicFrameLayout;
import com.peltevo.duobao.views.ptr.PtrDefaultHandler;
import com.peltevo.duobao.views.ptr.PtrFrameLayout;
import com.peltevo.duobao.views.ptr.PtrHandler;

public class RefreshHelperBase<T extends View> {

    public RefreshListener listener;
    public PtrClassicFrameLayout mRefreshLayout;
    public T mContentView;
    boolean enableRefresh = true;


    public RefreshHelperBase(Activity activity, RefreshListener listener) {
        this.listener = listener;
        mRefreshLayout = (PtrClassicFrameLayout) activity.findViewById(R.id.refresh_ptr_frame);
    }

    public RefreshHelperBase(View rootView, RefreshListener listener) {
        this.listener = listener;
        // The root may itself be the refresh frame, in which case a child search would miss it.
        if (rootView.getId() == R.id.refresh_ptr_frame) {
            mRefreshLayout = (PtrClassicFrameLayout) rootView;
        } else {
            mRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_ptr_frame);
        }

    }

    public void init(boolean autoRefresh) {
        // the following are default settings
        mRefreshLayout.setLoadingMinTime(1000);
        mRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // When refresh is disabled this returns false. Otherwise the check uses
                // mContentView rather than the content passed in, so the subclass's view decides
                // whether the list is scrolled to the top.
                return enableRefresh?PtrDefaultHandler.checkContentCanBePulledDown(frame, mContentView, header):enableRefresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (listener != null) {
                    listener.startRefresh();
                } else {
                    // With no listener, the refresh ends at once so the header does not stay open.
                    mRefreshLayout.refreshComplete();
                }
            }
        });
        if (autoRefresh) {
            // The automatic refresh is posted with a 100 ms delay rather than started at once.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.autoRefresh(true);
                }
            }, 100);
        }
    }


    public void refreshComplete(){
        mRefreshLayout.refreshComplete();
    }

    public boolean canRefresh(){
        return enableRefresh;
    }

    public void setEnableRefresh(boolean enableRefresh){
        this.enableRefresh = enableRefresh;
    }

}
