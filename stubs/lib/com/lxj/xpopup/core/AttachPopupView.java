// Stand-in for XPopup (com.lxj.xpopup), not served here: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup just under the builder's atView: left-aligned with it, or right-aligned when atView
 * lies in the right half of the screen.
 */
public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    FrameLayout.LayoutParams implLayoutParams(ViewGroup parent) {
        View atView = popupInfo.atView;
        int[] at = new int[2];
        int[] origin = new int[2];
        atView.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        int left = at[0] - origin[0];
        int right = left + atView.getWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = at[1] - origin[1] + atView.getHeight();
        if (left + right > parent.getWidth()) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.rightMargin = parent.getWidth() - right;
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = left;
        }
        return params;
    }
}
