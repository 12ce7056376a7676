/*
 * Connects the activity's view fields and click handling to its layout. The constructor looks up
 * each required view by id and assigns the matching field. Five views get a debouncing listener
 * that forwards taps to `onViewClicked`. `unbind` clears the fields, detaches those listeners and
 * can run only once.
 */
package com.velsavex.community.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsavex.community.R;
import com.velsavex.community.view.Countdown;

public class CodeVerifyActivity_ViewBinding implements Unbinder {
    /**
     * Held so `unbind` can clear the activity's fields; it is nulled on the first `unbind`.
     */
    private CodeVerifyActivity target;

    /**
     * References kept only so `unbind` can remove the listeners.
     */
    private View countdownView;
    private View tvModifyView;
    private View ivBackView;
    private View tvPrivacyView;
    private View tvServerView;

    /**
     * Uses the window's decor view as the search root, so the layout must already be set.
     */
    public CodeVerifyActivity_ViewBinding(CodeVerifyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CodeVerifyActivity_ViewBinding(CodeVerifyActivity target, View source) {
        this.target = target;

        View view;
        // Throws with the quoted description if the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.countdown, "field 'countdown' and method 'onViewClicked'");
        target.countdown = Utils.castView(view, R.id.countdown, "field 'countdown'", Countdown.class);
        countdownView = view;
        // The debouncing wrapper ignores taps that follow too closely after one that was just
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_modify, "field 'tv_modify' and method 'onViewClicked'");
        target.tv_modify = Utils.castView(view, R.id.tv_modify, "field 'tv_modify'", TextView.class);
        tvModifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.edt_code = Utils.findRequiredViewAsType(source, R.id.et_login_code, "field 'edt_code'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onViewClicked'");
        target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Privacy and server get listeners only. The activity has no fields for them.
        view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'onViewClicked'");
        tvPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_server, "method 'onViewClicked'");
        tvServerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CodeVerifyActivity target = this.target;
        // A second call throws, because the first one nulls `target`.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.countdown = null;
        target.tv_phone = null;
        target.tv_modify = null;
        target.edt_code = null;
        target.iv_back = null;

        // Listeners are removed so the views no longer reference the activity after unbinding.
        countdownView.setOnClickListener(null);
        countdownView = null;
        tvModifyView.setOnClickListener(null);
        tvModifyView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvPrivacyView.setOnClickListener(null);
        tvPrivacyView = null;
        tvServerView.setOnClickListener(null);
        tvServerView = null;
    }
}
