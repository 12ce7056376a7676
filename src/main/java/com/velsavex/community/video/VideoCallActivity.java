/*
 * Door video call screen: reads the caller and the optional unit description from the intent,
 * gives the call manager the local and remote video surfaces, then hands its views to
 * CallActivity, which handles the buttons and the call state. One click handler sends each button
 * to the base class's speaker or microphone switch, to the call manager's camera, answer, reject
 * or end call, or to a command message that asks the calling unit to open the door.
 */
package com.velsavex.community.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.media.EMCallSurfaceView;
import com.velsavex.community.R;

/** Door video call: the calling unit's video, the camera switch and the door opening. */
public class VideoCallActivity extends CallActivity {
    /** The command the door unit opens the door on. */
    public static final String ACTION_OPEN_DOOR = "open_door";

    @BindView(R.id.local_surface)
    EMCallSurfaceView localSurface;
    @BindView(R.id.layout_root)
    View rootView;
    @BindView(R.id.layout_call_control)
    View controlLayout;
    @BindView(R.id.layout_surface_container)
    RelativeLayout surfaceLayout;
    @BindView(R.id.surface_view)
    EMCallSurfaceView oppositeSurface;
    @BindView(R.id.btn_exit_full_screen)
    ImageButton exitFullScreenBtn;
    @BindView(R.id.text_call_state)
    TextView callStateView;
    @BindView(R.id.text_unit_info)
    TextView txtUnitInfo;
    @BindView(R.id.text_call_time)
    TextView callTimeView;
    @BindView(R.id.btn_speaker_switch)
    ImageButton speakerSwitch;
    @BindView(R.id.iv_reject_call)
    ImageView rejectCallFab;
    @BindView(R.id.iv_end_call)
    ImageView endCallFab;
    @BindView(R.id.iv_answer_call)
    ImageView answerCallFab;
    @BindView(R.id.iv_open_door)
    ImageView iv_open_door;
    @BindView(R.id.layout_calling)
    LinearLayout layoutCalling;
    @BindView(R.id.iv_reverse)
    ImageView iv_reverse;

    /**
     * The caller's chat user name; the open-door command goes back to this name.
     */
    private String username;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getIntent().getStringExtra("username");
        String ext = getIntent().getStringExtra("ext");
        // With caller "door01" and ext "Unit 3" the label is "door01  Unit 3", two spaces between
        // them; when ext is null or empty, only the name.
        txtUnitInfo.setText(TextUtils.isEmpty(ext) ? username : username + "  " + ext);
        EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
        // Sets the base class's callManager, which the camera, answer, reject and end branches
        // use.
        showCall(callStateView, callTimeView, answerCallFab, rejectCallFab, endCallFab, speakerSwitch);
    }

    @OnClick({R.id.btn_exit_full_screen, R.id.btn_speaker_switch, R.id.iv_reject_call, R.id.iv_end_call,
            R.id.iv_answer_call, R.id.iv_open_door, R.id.iv_reverse, R.id.btn_mic_switch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_full_screen:
                // Sends the whole task to the background; the screen is not finished and the call
                // goes on.
                moveTaskToBack(true);
                break;
            case R.id.btn_speaker_switch:
                switchSpeaker(view);
                break;
            case R.id.btn_mic_switch:
                switchMic(view);
                break;
            case R.id.iv_reverse:
                callManager.switchCamera();
                break;
            case R.id.iv_open_door:
                // A CMD message carries just the action string "open_door", addressed to the
                // caller.
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                message.setTo(username);
                message.addBody(new EMCmdMessageBody(ACTION_OPEN_DOOR));
                EMClient.getInstance().chatManager().sendMessage(message);
                // The toast confirms only that the message was handed to the chat manager, not
                // that the door opened.
                ToastUtils.show("已发送开门指令");
                break;
            case R.id.iv_answer_call:
                callManager.answerCall();
                break;
            case R.id.iv_reject_call:
                callManager.rejectCall();
                break;
            case R.id.iv_end_call:
                callManager.endCall();
                break;
        }
    }
}
