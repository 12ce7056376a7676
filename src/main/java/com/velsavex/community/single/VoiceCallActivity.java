/*
 * Voice call screen built on CallActivity. onCreate fills the caller's name and the "ext" text
 * from the intent, dims the record button and passes the state, timer, answer, reject, end and
 * speaker views to showCall. A single click handler sends each button either to a CallActivity
 * helper or straight to callManager.
 */
package com.velsavex.community.single;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velsavex.community.R;
import com.velsavex.community.video.CallActivity;

/** Door voice call: the caller's name, and recording on or off. */
public class VoiceCallActivity extends CallActivity {
    @BindView(R.id.layout_root)
    View rootView;
    @BindView(R.id.text_call_state)
    TextView callStateView;
    @BindView(R.id.text_unit_info)
    TextView txtUnitInfo;
    @BindView(R.id.text_call_time)
    TextView callTimeView;
    @BindView(R.id.img_call_avatar)
    ImageView avatarView;
    @BindView(R.id.text_call_username)
    TextView usernameView;
    @BindView(R.id.btn_exit_full_screen)
    ImageButton exitFullScreenBtn;
    @BindView(R.id.btn_mic_switch)
    ImageButton micSwitch;
    @BindView(R.id.btn_speaker_switch)
    ImageButton speakerSwitch;
    @BindView(R.id.btn_record_switch)
    ImageButton recordSwitch;
    @BindView(R.id.fab_reject_call)
    FloatingActionButton rejectCallFab;
    @BindView(R.id.fab_end_call)
    FloatingActionButton endCallFab;
    @BindView(R.id.fab_answer_call)
    FloatingActionButton answerCallFab;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent; a TextView shows an empty text for null.
        usernameView.setText(getIntent().getStringExtra("username"));
        txtUnitInfo.setText(getIntent().getStringExtra("ext"));
        // Alpha 0.5 marks recording as off; the record branch below sets it to 1 while recording
        // is on.
        recordSwitch.setAlpha(0.5f);
        showCall(callStateView, callTimeView, answerCallFab, rejectCallFab, endCallFab, speakerSwitch);
    }

    @OnClick({R.id.btn_exit_full_screen, R.id.btn_mic_switch, R.id.btn_speaker_switch, R.id.btn_record_switch,
            R.id.fab_reject_call, R.id.fab_end_call, R.id.fab_answer_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_full_screen:
                // Sends the whole task to the background without finishing this screen, so the
                // call keeps running.
                moveTaskToBack(true);
                break;
            case R.id.btn_mic_switch:
                switchMic(micSwitch);
                break;
            case R.id.btn_speaker_switch:
                switchSpeaker(speakerSwitch);
                break;
            case R.id.btn_record_switch:
                if (callManager.isRecording()) {
                    callManager.stopRecording();
                } else {
                    callManager.startRecording();
                }
                // Reads isRecording again after the toggle, so the button shows the manager's
                // actual state even if the toggle did not take effect.
                recordSwitch.setAlpha(callManager.isRecording() ? 1f : 0.5f);
                break;
            case R.id.fab_answer_call:
                // For answer, reject and end, this handler only calls callManager and changes no
                // views itself.
                callManager.answerCall();
                break;
            case R.id.fab_reject_call:
                callManager.rejectCall();
                break;
            case R.id.fab_end_call:
                callManager.endCall();
                break;
        }
    }
}
