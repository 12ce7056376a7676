/*
 * Drives a door call screen from the chat SDK's call state. Subclasses bind their views and call
 * showCall, which picks the buttons for an incoming or outgoing call, reads the speaker state and
 * subscribes to state changes. The listener posts each state to the UI thread. ACCEPTED starts a
 * timer that updates once a second on the main handler, and DISCONNECTED stops it and closes the
 * screen. onDestroy uses callManager, so showCall must have run before it.
 */
package com.velsavex.community.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.velsavex.community.base.BaseActivity;

import java.util.Locale;

/**
 * What the door call screens share: the call state, the running time once answered, and the
 * microphone and speaker switches. Started by CallReceiver with the caller ("username"), the
 * calling unit's description ("ext", may be absent) and "isComingCall".
 */
public abstract class CallActivity extends BaseActivity {
    protected EMCallManager callManager;
    private AudioManager audioManager;
    private TextView callStateView;
    private TextView callTimeView;
    private View answerCall;
    private View rejectCall;
    private View endCall;
    /**
     * Calls may arrive on an SDK thread, so each state is handed to the UI thread before views
     * change.
     */
    private final EMCallStateChangeListener callStateListener =
            state -> runOnUiThread(() -> showCallState(state));
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long answeredAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
            long elapsed = SystemClock.elapsedRealtime() - answeredAt;
            long seconds = elapsed / 1000;
            // At 125 s it shows "02:05"; minutes are not capped, so an hour shows "60:00".
            callTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // Waits until the next whole second since answering: at 2,350 ms elapsed it waits 650
            // ms, so the display does not drift behind.
            handler.postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    /** Called from onCreate once the views are bound. */
    protected void showCall(TextView callStateView, TextView callTimeView, View answerCall, View rejectCall,
                            View endCall, View speakerSwitch) {
        this.callStateView = callStateView;
        this.callTimeView = callTimeView;
        this.answerCall = answerCall;
        this.rejectCall = rejectCall;
        this.endCall = endCall;
        // The extra is false when absent, so an outgoing call shows only the end button.
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        answerCall.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        rejectCall.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        endCall.setVisibility(isComingCall ? View.GONE : View.VISIBLE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Full opacity means the speaker is on and half means off; switchSpeaker keeps to the same
        // rule.
        speakerSwitch.setAlpha(audioManager.isSpeakerphoneOn() ? 1f : 0.5f);
        callManager = EMClient.getInstance().callManager();
        callManager.addCallStateChangeListener(callStateListener);
        // Shows the state the call is already in, so the screen is right before any change is
        // reported.
        showCallState(callManager.getCallState());
    }

    protected void switchSpeaker(View speakerSwitch) {
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
        speakerSwitch.setAlpha(audioManager.isSpeakerphoneOn() ? 1f : 0.5f);
    }

    protected void switchMic(View micSwitch) {
        if (callManager.isVoiceTransferPaused()) {
            callManager.resumeVoiceTransfer();
        } else {
            callManager.pauseVoiceTransfer();
        }
        // Reads the state back after switching, so the alpha matches what the call manager
        // reports.
        micSwitch.setAlpha(callManager.isVoiceTransferPaused() ? 0.5f : 1f);
    }

    private void showCallState(EMCallStateChangeListener.CallState state) {
        switch (state) {
            case RINGING:
                callStateView.setText("门口机来电");
                break;
            case ACCEPTED:
                callStateView.setText("通话中");
                answerCall.setVisibility(View.GONE);
                rejectCall.setVisibility(View.GONE);
                endCall.setVisibility(View.VISIBLE);
                // Set before tick is posted, since every tick subtracts it.
                answeredAt = SystemClock.elapsedRealtime();
                callTimeView.setVisibility(View.VISIBLE);
                handler.post(tick);
                break;
            case DISCONNECTED:
                callStateView.setText("通话已结束");
                // Stops the timer before finishing; onDestroy removes it again.
                handler.removeCallbacks(tick);
                finish();
                break;
            default:
                // Any other state clears the label.
                callStateView.setText("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listener so the call manager no longer holds this closed screen.
        callManager.removeCallStateChangeListener(callStateListener);
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
