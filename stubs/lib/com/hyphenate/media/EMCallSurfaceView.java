// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface a call's video is shown on; nothing renders into it here. */
public class EMCallSurfaceView extends SurfaceView {
    public EMCallSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
