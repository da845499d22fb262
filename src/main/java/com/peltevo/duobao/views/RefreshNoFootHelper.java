/*
 * A pull-to-refresh helper without a load-more footer, in which the view with id refresh_view_root
 * decides whether a pull-down may start.
 */
package com.peltevo.duobao.views;

import android.view.View;

import com.peltevo.duobao.R;

public class RefreshNoFootHelper extends RefreshHelperBase<View> {

    


    public RefreshNoFootHelper(View rootView, RefreshListener listener) {
        super(rootView, listener);
        mContentView = rootView.findViewById(R.id.refresh_view_root);
    }

}
