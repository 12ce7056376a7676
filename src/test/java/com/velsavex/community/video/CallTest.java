/*
 * Robolectric tests of how the app handles calls from door units. Each test fakes the
 * incoming-call broadcast named by the chat SDK's call manager, lets the main looper deliver it,
 * and takes the activity the app then starts. The video test walks one call from ringing to
 * accepted, checks the timer and mic pause, sends the open-door message and hangs up. The voice
 * test rejects the call, and the last test ends it from the call manager's side. All tests share
 * one call manager, so call state is read from it after each click.
 */
package com.velsavex.community.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.single.VoiceCallActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Door calls: the door unit rings through the chat SDK's incoming-call broadcast. */
public class CallTest extends StandInTest {
    /**
     * Taken from the client singleton, so the calls made by the app and the states checked by the
     * tests are the same manager's.
     */
    private final EMCallManager calls = EMClient.getInstance().callManager();

    /** The caller's part, as the SDK does it; returns the screen the app opens. */
    private Intent ring(String from, String type) {
        // The action comes from the call manager rather than a literal. As the asserts show,
        // "from" becomes the unit name shown on screen and "type" chooses the video or the voice
        // screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(calls.getIncomingCallBroadcastAction())
                .putExtra("from", from).putExtra("type", type));
        // Broadcasts are delivered on the main looper, so unless the looper idles, the receiver
        // never runs and nothing is started.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null if the receiver started nothing, and the callers' getComponent() would then
        // throw.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void videoCallIsAnsweredOpensTheDoorAndEnds() {
        Intent started = ring("door01", "video");
        assertEquals(VideoCallActivity.class.getName(), started.getComponent().getClassName());
        // The app's own intent is passed through, so the screen reads the extras the receiver set.
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, started).setup().get();
        assertEquals("door01", ((TextView) screen.findViewById(R.id.text_unit_info)).getText().toString());
        assertEquals(CallState.RINGING, calls.getCallState());

        click(screen.findViewById(R.id.iv_answer_call));
        assertEquals(CallState.ACCEPTED, calls.getCallState());
        // Advances the paused looper clock by five seconds and runs the delayed timer updates due
        // in that time, so the timer reads 00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", ((TextView) screen.findViewById(R.id.text_call_time)).getText().toString());

        click(screen.findViewById(R.id.btn_mic_switch));
        assertTrue(calls.isVoiceTransferPaused());
        click(screen.findViewById(R.id.btn_exit_full_screen));
        // Leaving full screen must keep the call screen open; only hanging up closes it.
        assertFalse(screen.isFinishing());

        click(screen.findViewById(R.id.iv_open_door));
        List<EMMessage> sent = EMClient.getInstance().chatManager().getSentMessages();
        // The last sent message is taken as the one the open-door click produced.
        EMMessage open = sent.get(sent.size() - 1);
        assertEquals("door01", open.getTo());
        assertEquals("open_door", open.getBody().action());

        click(screen.findViewById(R.id.iv_end_call));
        assertEquals(CallState.DISCONNECTED, calls.getCallState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceCallIsRejected() {
        Intent started = ring("door02", "voice");
        assertEquals(VoiceCallActivity.class.getName(), started.getComponent().getClassName());
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, started).setup().get();
        assertEquals("door02", ((TextView) screen.findViewById(R.id.text_call_username)).getText().toString());

        click(screen.findViewById(R.id.fab_reject_call));
        assertEquals(CallState.DISCONNECTED, calls.getCallState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCallerHangingUpClosesTheScreen() {
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, ring("door03", "video")).setup().get();
        // Plays the far end hanging up. The state change reaches the screen through the looper,
        // which is why the looper idles before the check.
        calls.endCall();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
