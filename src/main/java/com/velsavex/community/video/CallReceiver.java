package com.velsavex.community.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsavex.community.single.VoiceCallActivity;

/**
 * Hears the chat SDK's incoming-call broadcast (extras "from" and "type", "video" or "voice")
 * and opens the matching call screen with the caller.
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> screen = "video".equals(intent.getStringExtra("type")) ? VideoCallActivity.class : VoiceCallActivity.class;
        Intent call = new Intent(context, screen);
        call.putExtra("username", intent.getStringExtra("from"));
        call.putExtra("ext", intent.getStringExtra("ext"));
        call.putExtra("isComingCall", true);
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }
}
