/*
 * Binds to a layout with id badge_layout that holds a BadgeView and a content view of type T. It
 * shows the given text in the badge, or hides the badge when the text is null or empty. The View
 * constructor hides the badge at once, while the Activity constructor leaves it as inflated.
 * BuycartBadgeViewHelper fixes T to ImageView.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.peltevo.duobao.views.BadgeView;

public class BadgeViewHelper<T extends View> {
    BadgeView badgeView;
    T contentView;

    View layout;

    public BadgeViewHelper(Activity activity) {
        layout = activity.findViewById(R.id.badge_layout);
        badgeView = (BadgeView) layout.findViewById(R.id.badgelayout_badgeview);
        // The cast is unchecked under erasure. A content view of the wrong type fails only where
        // contentView is used as T, not here.
        contentView = (T) layout.findViewById(R.id.badgelayout_contentview);
    }
    
    public BadgeViewHelper(View contentLayout) {
        layout = contentLayout.findViewById(R.id.badge_layout);
        badgeView = (BadgeView) layout.findViewById(R.id.badgelayout_badgeview);
        contentView = (T) layout.findViewById(R.id.badgelayout_contentview);
        badgeView.hide();
    }

    public void setBadgeString(String str) {
        // Null and empty strings both hide the badge rather than showing an empty bubble.
        if (TextUtils.isEmpty(str)) {
            badgeView.hide();
        } else {
            badgeView.setText(str);
            badgeView.show();
        }
    }

    public static class BuycartBadgeViewHelper extends BadgeViewHelper<ImageView> {
        public BuycartBadgeViewHelper(Activity activity) {
            super(activity);
        }
        public BuycartBadgeViewHelper(View contentLayout) {
            super(contentLayout);
        }
    }
}
