/*
 * Binds the views of a video call screen to fields of a VideoCallActivity and sends clicks on
 * eight controls to that activity's single onClick method. The constructor looks up each view by
 * id under a source view, casts it to the field's type and stores it on the target. Views that get
 * a click listener are also kept in this object's own fields. unbind reverses this by clearing the
 * target's fields and detaching each listener it set, and it may run only once per binding.
 */
package com.velsavex.community.video;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hyphenate.media.EMCallSurfaceView;
import com.velsavex.community.R;

/**
 * Holds the bound activity only until unbind. The eight View fields exist so unbind can still
 * reach the views whose click listeners it installed after the activity's own fields are cleared.
 */
public class VideoCallActivity_ViewBinding implements Unbinder {
    private VideoCallActivity target;

    private View exitFullScreenBtnView;
    private View speakerSwitchView;
    private View rejectCallView;
    private View endCallView;
    private View answerCallView;
    private View openDoorView;
    private View reverseView;
    private View micSwitchView;

    /**
     * Uses the activity window's decor view as the search root, so every id below must be present
     * somewhere in the activity's inflated content.
     */
    public VideoCallActivity_ViewBinding(VideoCallActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequiredView or findRequiredViewAsType call throws when the id is absent or the
     * view has another type, so a layout missing any of these ids fails at binding time rather
     * than leaving a null field. The quoted strings name the field and method in that error
     * message.
     */
    public VideoCallActivity_ViewBinding(final VideoCallActivity target, View source) {
        this.target = target;

        View view;
        target.localSurface = Utils.findRequiredViewAsType(source, R.id.local_surface, "field 'localSurface'", EMCallSurfaceView.class);
        target.rootView = Utils.findRequiredView(source, R.id.layout_root, "field 'rootView'");
        target.controlLayout = Utils.findRequiredView(source, R.id.layout_call_control, "field 'controlLayout'");
        target.surfaceLayout = Utils.findRequiredViewAsType(source, R.id.layout_surface_container, "field 'surfaceLayout'", RelativeLayout.class);
        target.oppositeSurface = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'oppositeSurface'", EMCallSurfaceView.class);
        // Clickable views are fetched as plain Views first, so the same reference can be cast into
        // the typed field, kept for unbind and given a listener.
        view = Utils.findRequiredView(source, R.id.btn_exit_full_screen, "field 'exitFullScreenBtn' and method 'onClick'");
        target.exitFullScreenBtn = Utils.castView(view, R.id.btn_exit_full_screen, "field 'exitFullScreenBtn'", ImageButton.class);
        exitFullScreenBtnView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast
        // double tap on a call control normally reaches onClick once. Every listener here forwards
        // the clicked view, so the activity must tell controls apart by that view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.callStateView = Utils.findRequiredViewAsType(source, R.id.text_call_state, "field 'callStateView'", TextView.class);
        target.txtUnitInfo = Utils.findRequiredViewAsType(source, R.id.text_unit_info, "field 'txtUnitInfo'", TextView.class);
        target.callTimeView = Utils.findRequiredViewAsType(source, R.id.text_call_time, "field 'callTimeView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_speaker_switch, "field 'speakerSwitch' and method 'onClick'");
        target.speakerSwitch = Utils.castView(view, R.id.btn_speaker_switch, "field 'speakerSwitch'", ImageButton.class);
        speakerSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_reject_call, "field 'rejectCallFab' and method 'onClick'");
        target.rejectCallFab = Utils.castView(view, R.id.iv_reject_call, "field 'rejectCallFab'", ImageView.class);
        rejectCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_end_call, "field 'endCallFab' and method 'onClick'");
        target.endCallFab = Utils.castView(view, R.id.iv_end_call, "field 'endCallFab'", ImageView.class);
        endCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_answer_call, "field 'answerCallFab' and method 'onClick'");
        target.answerCallFab = Utils.castView(view, R.id.iv_answer_call, "field 'answerCallFab'", ImageView.class);
        answerCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_open_door, "field 'iv_open_door' and method 'onClick'");
        target.iv_open_door = Utils.castView(view, R.id.iv_open_door, "field 'iv_open_door'", ImageView.class);
        openDoorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layoutCalling = Utils.findRequiredViewAsType(source, R.id.layout_calling, "field 'layoutCalling'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_reverse, "field 'iv_reverse' and method 'onClick'");
        target.iv_reverse = Utils.castView(view, R.id.iv_reverse, "field 'iv_reverse'", ImageView.class);
        reverseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The microphone switch has no field on the activity and is looked up only to attach a
        // listener, so micSwitchView is the only reference unbind can use to detach it.
        view = Utils.findRequiredView(source, R.id.btn_mic_switch, "method 'onClick'");
        micSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads and then nulls this.target before clearing anything, so a second call finds null
        // and throws IllegalStateException instead of touching an already cleared activity.
        VideoCallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to views of the screen, so later use
        // of them in the activity shows up as a NullPointerException.
        target.localSurface = null;
        target.rootView = null;
        target.controlLayout = null;
        target.surfaceLayout = null;
        target.oppositeSurface = null;
        target.exitFullScreenBtn = null;
        target.callStateView = null;
        target.txtUnitInfo = null;
        target.callTimeView = null;
        target.speakerSwitch = null;
        target.rejectCallFab = null;
        target.endCallFab = null;
        target.answerCallFab = null;
        target.iv_open_door = null;
        target.layoutCalling = null;
        target.iv_reverse = null;

        // Each listener reaches the activity through its captured target, so removing it from the
        // view drops that link before the stored view reference is cleared as well.
        exitFullScreenBtnView.setOnClickListener(null);
        exitFullScreenBtnView = null;
        speakerSwitchView.setOnClickListener(null);
        speakerSwitchView = null;
        rejectCallView.setOnClickListener(null);
        rejectCallView = null;
        endCallView.setOnClickListener(null);
        endCallView = null;
        answerCallView.setOnClickListener(null);
        answerCallView = null;
        openDoorView.setOnClickListener(null);
        openDoorView = null;
        reverseView.setOnClickListener(null);
        reverseView = null;
        micSwitchView.setOnClickListener(null);
        micSwitchView = null;
    }
}
