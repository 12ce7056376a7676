// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState { IDLE, RINGING, ACCEPTED, DISCONNECTED }

    void onCallStateChanged(CallState callState);
}
