package com.velsavex.community.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.media.EMCallSurfaceView;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;

import java.util.Locale;

/**
 * Door video call. Started by CallReceiver with the caller ("username"), the calling unit's
 * description ("ext", may be absent) and "isComingCall".
 */
public class VideoCallActivity extends BaseActivity {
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

    private String username;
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
        return R.layout.activity_video_call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getIntent().getStringExtra("username");
        String ext = getIntent().getStringExtra("ext");
        txtUnitInfo.setText(TextUtils.isEmpty(ext) ? username : username + "  " + ext);
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        answerCallFab.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        rejectCallFab.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        endCallFab.setVisibility(isComingCall ? View.GONE : View.VISIBLE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        speakerSwitch.setAlpha(audioManager.isSpeakerphoneOn() ? 1f : 0.5f);
        callManager = EMClient.getInstance().callManager();
        callManager.setSurfaceView(localSurface, oppositeSurface);
        callManager.addCallStateChangeListener(callStateListener);
        showCallState(callManager.getCallState());
    }

    @OnClick({R.id.btn_exit_full_screen, R.id.btn_speaker_switch, R.id.iv_reject_call, R.id.iv_end_call,
            R.id.iv_answer_call, R.id.iv_open_door, R.id.iv_reverse, R.id.btn_mic_switch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_full_screen:
                moveTaskToBack(true);
                break;
            case R.id.btn_speaker_switch:
                audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                view.setAlpha(audioManager.isSpeakerphoneOn() ? 1f : 0.5f);
                break;
            case R.id.btn_mic_switch:
                if (callManager.isVoiceTransferPaused()) {
                    callManager.resumeVoiceTransfer();
                } else {
                    callManager.pauseVoiceTransfer();
                }
                view.setAlpha(callManager.isVoiceTransferPaused() ? 0.5f : 1f);
                break;
            case R.id.iv_reverse:
                callManager.switchCamera();
                break;
            case R.id.iv_open_door:
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                message.setTo(username);
                message.addBody(new EMCmdMessageBody(ACTION_OPEN_DOOR));
                EMClient.getInstance().chatManager().sendMessage(message);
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
