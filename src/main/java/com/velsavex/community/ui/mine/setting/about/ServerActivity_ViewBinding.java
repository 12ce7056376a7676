/*
 * Butter Knife binding for ServerActivity. The constructor looks up the title view and the WebView
 * into the activity's fields and wires the back button to onClick through a debouncing listener.
 * unbind clears the fields and the listener, and it may run only once.
 */
package com.velsavex.community.ui.mine.setting.about;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;

public class ServerActivity_ViewBinding implements Unbinder {
    private ServerActivity target;

    private View viewBtnBack;

    public ServerActivity_ViewBinding(ServerActivity target) {
        // With no view given, the window's decor view is the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    public ServerActivity_ViewBinding(final ServerActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or has another type, and the quoted
        // text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.velsavexWeb = Utils.findRequiredViewAsType(source, R.id.velsavex_web, "field 'velsavexWeb'", WebView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        viewBtnBack = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the activity's
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ServerActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws here instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.velsavexWeb = null;

        // Removing the listener drops the button's reference to the activity captured in the
        // anonymous listener.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
    }
}
