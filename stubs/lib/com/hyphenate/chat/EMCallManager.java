// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
// The far side of a call (the door unit) can't be had: this keeps one call's state, with no media.
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An incoming call arrives as the broadcast getIncomingCallBroadcastAction() with the extras "from"
 * (the caller), "type" ("video" or "voice") and, if the caller gave one, "ext" (its description of
 * itself); hearing it, the call becomes RINGING.
 */
public class EMCallManager {
    private static final String INCOMING_CALL_ACTION = "com.hyphenate.action.incoming_call";

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile CallState callState = CallState.IDLE;
    private volatile boolean voicePaused;
    private volatile boolean recording;

    void init(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                voicePaused = false;
                recording = false;
                setCallState(CallState.RINGING);
            }
        }, new IntentFilter(INCOMING_CALL_ACTION));
    }

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }

    public CallState getCallState() {
        return callState;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void answerCall() {
        if (callState == CallState.RINGING) {
            setCallState(CallState.ACCEPTED);
        }
    }

    public void rejectCall() {
        if (callState == CallState.RINGING) {
            setCallState(CallState.DISCONNECTED);
        }
    }

    public void endCall() {
        if (callState == CallState.RINGING || callState == CallState.ACCEPTED) {
            setCallState(CallState.DISCONNECTED);
        }
    }

    /** Stops sending the microphone. */
    public void pauseVoiceTransfer() {
        voicePaused = true;
    }

    public void resumeVoiceTransfer() {
        voicePaused = false;
    }

    public boolean isVoiceTransferPaused() {
        return voicePaused;
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void switchCamera() {
        // No camera is sending here.
    }

    public void setSurfaceView(EMCallSurfaceView local, EMCallSurfaceView opposite) {
        // Nothing renders into them here.
    }

    private void setCallState(CallState state) {
        callState = state;
        if (state == CallState.DISCONNECTED) {
            recording = false;
        }
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state);
        }
    }
}
