/*
 * Binds the voice call screen's widgets into a VoiceCallActivity and undoes that binding later.
 * The constructor looks up six display views and seven buttons by resource ID under a source view
 * and stores them in the activity's fields. It gives every button a click listener that forwards
 * to the activity's single onClick method. unbind must follow construction and may run only once;
 * it nulls the activity's fields and detaches the listeners.
 */
package com.velsavex.community.single;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velsavex.community.R;

public class VoiceCallActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private VoiceCallActivity target;

  /**
   * The seven View fields keep each clickable widget so unbind can detach its listener without
   * going through the activity's fields, which it nulls first.
   */
  private View exitFullScreenBtnView;

  private View micSwitchView;

  private View speakerSwitchView;

  private View recordSwitchView;

  private View rejectCallFabView;

  private View endCallFabView;

  private View answerCallFabView;

  /**
   * Uses the window's decor view as the search root, so every lookup covers the whole activity
   * layout; the content view must be set before this runs.
   */
  public VoiceCallActivity_ViewBinding(VoiceCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredView call throws if its ID is absent under source, and castView throws if the
   * widget has the wrong type. The quoted field name only labels that error message.
   */
  public VoiceCallActivity_ViewBinding(final VoiceCallActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.layout_root, "field 'rootView'");
    target.callStateView = Utils.findRequiredViewAsType(source, R.id.text_call_state, "field 'callStateView'", TextView.class);
    target.txtUnitInfo = Utils.findRequiredViewAsType(source, R.id.text_unit_info, "field 'txtUnitInfo'", TextView.class);
    target.callTimeView = Utils.findRequiredViewAsType(source, R.id.text_call_time, "field 'callTimeView'", TextView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_call_avatar, "field 'avatarView'", ImageView.class);
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.text_call_username, "field 'usernameView'", TextView.class);
    // Reused for each button: found once, cast into the typed activity field, kept for unbind,
    // then given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_exit_full_screen, "field 'exitFullScreenBtn' and method 'onClick'");
    target.exitFullScreenBtn = Utils.castView(view, R.id.btn_exit_full_screen, "field 'exitFullScreenBtn'", ImageButton.class);
    exitFullScreenBtnView = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven buttons call the same onClick with the clicked view, so the activity must tell
        // them apart by that view, for example by its ID.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mic_switch, "field 'micSwitch' and method 'onClick'");
    target.micSwitch = Utils.castView(view, R.id.btn_mic_switch, "field 'micSwitch'", ImageButton.class);
    micSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_speaker_switch, "field 'speakerSwitch' and method 'onClick'");
    target.speakerSwitch = Utils.castView(view, R.id.btn_speaker_switch, "field 'speakerSwitch'", ImageButton.class);
    speakerSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_record_switch, "field 'recordSwitch' and method 'onClick'");
    target.recordSwitch = Utils.castView(view, R.id.btn_record_switch, "field 'recordSwitch'", ImageButton.class);
    recordSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_reject_call, "field 'rejectCallFab' and method 'onClick'");
    target.rejectCallFab = Utils.castView(view, R.id.fab_reject_call, "field 'rejectCallFab'", FloatingActionButton.class);
    rejectCallFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_end_call, "field 'endCallFab' and method 'onClick'");
    target.endCallFab = Utils.castView(view, R.id.fab_end_call, "field 'endCallFab'", FloatingActionButton.class);
    endCallFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The answer button is bound last, after reject and end call.
    view = Utils.findRequiredView(source, R.id.fab_answer_call, "field 'answerCallFab' and method 'onClick'");
    target.answerCallFab = Utils.castView(view, R.id.fab_answer_call, "field 'answerCallFab'", FloatingActionButton.class);
    answerCallFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied locally and the field is cleared before any other work, so a second
    // unbind call hits the null check and throws.
    VoiceCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields stops the activity from holding widgets past unbind; any access to them
    // afterwards gets null.
    target.rootView = null;
    target.callStateView = null;
    target.txtUnitInfo = null;
    target.callTimeView = null;
    target.avatarView = null;
    target.usernameView = null;
    target.exitFullScreenBtn = null;
    target.micSwitch = null;
    target.speakerSwitch = null;
    target.recordSwitch = null;
    target.rejectCallFab = null;
    target.endCallFab = null;
    target.answerCallFab = null;

    // The listeners capture the target, so removing them breaks the path from the views back to
    // the activity.
    exitFullScreenBtnView.setOnClickListener(null);
    exitFullScreenBtnView = null;
    micSwitchView.setOnClickListener(null);
    micSwitchView = null;
    speakerSwitchView.setOnClickListener(null);
    speakerSwitchView = null;
    recordSwitchView.setOnClickListener(null);
    recordSwitchView = null;
    rejectCallFabView.setOnClickListener(null);
    rejectCallFabView = null;
    endCallFabView.setOnClickListener(null);
    endCallFabView = null;
    answerCallFabView.setOnClickListener(null);
    answerCallFabView = null;
  }
}
