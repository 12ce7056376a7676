package com.velsavex.community.single;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;

import java.util.Locale;

/**
 * Door voice call. Started by CallReceiver with the caller ("username"), the calling unit's
 * description ("ext", may be absent) and "isComingCall".
 */
public class VoiceCallActivity extends BaseActivity {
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

    private EMCallManager callManager;
    private AudioManager audioManager;
    private final EMCallStateChangeListener callStateListener =
            state -> runOnUiThread(() -> showCallState(state));
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long answeredAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - answeredAt;
            long seconds = elapsed / 1000;
            callTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usernameView.setText(getIntent().getStringExtra("username"));
        txtUnitInfo.setText(getIntent().getStringExtra("ext"));
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        answerCallFab.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        rejectCallFab.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        endCallFab.setVisibility(isComingCall ? View.GONE : View.VISIBLE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        speakerSwitch.setAlpha(audioManager.isSpeakerphoneOn() ? 1f : 0.5f);
        recordSwitch.setAlpha(0.5f);
        callManager = EMClient.getInstance().callManager();
        callManager.addCallStateChangeListener(callStateListener);
        showCallState(callManager.getCallState());
    }

    @OnClick({R.id.btn_exit_full_screen, R.id.btn_mic_switch, R.id.btn_speaker_switch, R.id.btn_record_switch,
            R.id.fab_reject_call, R.id.fab_end_call, R.id.fab_answer_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_full_screen:
                moveTaskToBack(true);
                break;
            case R.id.btn_mic_switch:
                if (callManager.isVoiceTransferPaused()) {
                    callManager.resumeVoiceTransfer();
                } else {
                    callManager.pauseVoiceTransfer();
                }
                micSwitch.setAlpha(callManager.isVoiceTransferPaused() ? 0.5f : 1f);
                break;
            case R.id.btn_speaker_switch:
                audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                speakerSwitch.setAlpha(audioManager.isSpeakerphoneOn() ? 1f : 0.5f);
                break;
            case R.id.btn_record_switch:
                if (callManager.isRecording()) {
                    callManager.stopRecording();
                } else {
                    callManager.startRecording();
                }
                recordSwitch.setAlpha(callManager.isRecording() ? 1f : 0.5f);
                break;
            case R.id.fab_answer_call:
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

    private void showCallState(EMCallStateChangeListener.CallState state) {
        switch (state) {
            case RINGING:
                callStateView.setText("门口机来电");
                break;
            case ACCEPTED:
                callStateView.setText("通话中");
                answerCallFab.setVisibility(View.GONE);
                rejectCallFab.setVisibility(View.GONE);
                endCallFab.setVisibility(View.VISIBLE);
                answeredAt = SystemClock.elapsedRealtime();
                callTimeView.setVisibility(View.VISIBLE);
                handler.post(tick);
                break;
            case DISCONNECTED:
                callStateView.setText("通话已结束");
                handler.removeCallbacks(tick);
                finish();
                break;
            default:
                callStateView.setText("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        callManager.removeCallStateChangeListener(callStateListener);
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
