/*
 * Finds one profile row by id in the activity and keeps its title, description and more-icon child
 * views so callers can set their text and visibility directly.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class ProfileLineHelper {

    public View layout;
    public TextView titleView;
    public TextView descView;
    public View moreView;

    public ProfileLineHelper(Activity activity,int id){
        layout = activity.findViewById(id);
        titleView = (TextView) layout.findViewById(R.id.profile_line_title);
        descView = (TextView) layout.findViewById(R.id.profile_line_desc);
        moreView = layout.findViewById(R.id.profile_line_moreicon);
    }
}
