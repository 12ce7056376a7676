/*
 * Confirms a phone-number change by SMS code. onCreate reads the new number from the "phone"
 * intent extra, shows it, starts the resend countdown and requests a code for it. When the user
 * taps confirm, editPhone sends the typed code along with the stored old number and the new one.
 * On success it broadcasts a LogoutEvent, drops the stored phone and opens LoginActivity; on error
 * it maps the server status to a toast. newPhone and codeCount are set in onCreate and read by
 * both request methods, so neither method may run before onCreate.
 */
package com.velsavex.community.ui.mine.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.statics.UserInfo;
import com.velsavex.community.utils.EditTimeCount;
import com.velsavex.community.utils.PhoneUtil;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.utils.StringUtils;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneActivity extends BaseActivity {


    @BindView(R.id.tv_sendcode)
    TextView tvSendcode;

    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_comfirm)
    TextView tvComfirm;
    @BindView(R.id.tv_editphone)
    TextView tvEditphone;
    private Intent phoneIntent;
    /**
     * Number the code is sent to and the target of the change; null if the starting intent had no
     * "phone" extra.
     */
    private String newPhone;
    private Disposable editPhoneDisposable;
    private MyTokenInterceptor tokenInterceptor = new MyTokenInterceptor();
    private EditTimeCount codeCount;
    private String  code;
    private LogoutEvent logoutEvent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editphone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before tvEditphone and tvSendcode are first used below.
        ButterKnife.bind(this);
        phoneIntent = getIntent();
        newPhone = phoneIntent.getStringExtra("phone");

        tvEditphone.setText("验证码已发送至 +86 " + newPhone);
        // Must be built before sendPhoneCode runs, because that method calls start() on it;
        // onDestroy cancels it.
        codeCount = new EditTimeCount(60000, 1000, tvSendcode);

        // A code is requested as soon as the screen opens; tapping tv_sendcode requests another
        // through the same method.
        sendPhoneCode();

        // The isRegistered check prevents a second registration of the same subscriber; onDestroy
        // unregisters with the same guard.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer drives tvSendcode after the activity is gone.
        codeCount.cancel();

        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_comfirm, R.id.tv_sendcode})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendPhoneCode();
                break;
            case R.id.tv_comfirm:
                editPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Only changes how the confirm button looks: blue when at least one character is entered, grey
     * when the field is empty. The button stays clickable, so editPhone checks for an empty code
     * itself.
     */
    private void initData() {
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() != 0) {
                    tvComfirm.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                } else {
                    tvComfirm.setBackground(getResources().getDrawable(R.drawable.border_shape_c5c5c5_bg));
                }
            }
        });

        PhoneUtil.open(etCode);
    }

    /**
     *修改手机号码
     */
    public void editPhone(){
        code = etCode.getText().toString();
        // An empty code stops here with a toast, and no request is sent.
        if(TextUtils.isEmpty(code)){
            ToastUtils.show("输入的验证码为空");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            // The old number comes from the PHONE preference and falls back to an empty string
            // when none is stored.
            jsonObject.put("oriphone", SpUtil.getString(getApplication(), SharepreferenceString.PHONE,""));
            jsonObject.put("newphone", newPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This request carries the stored token and the token interceptor, unlike the code request
        // in sendPhoneCode.
        editPhoneDisposable = EasyHttp.post("/facex/api/v1/kaytioncloud/modifyphone")
                .headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""))
                .addInterceptor(tokenInterceptor)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        editFail(StringUtils.getErrorStatus(e));
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.optInt("status");
                            // Only status 0 goes on to editSuccess; any other status in a
                            // successful reply shows nothing.
                            if (status == 0) {
                                editSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Three status codes get their own messages. Any other status is parsed as an integer and
     * passed to StringUtils.getErrorString for its text.
     */
    private void editFail(String status) {

        Log.d("editFail", "editFail: " + status);

        if(status.equalsIgnoreCase("131")){
            ToastUtils.show("该手机号已被注册");
        }else if(status.equalsIgnoreCase("139")){
            ToastUtils.show("验证码验证失败");
        }else if(status.equalsIgnoreCase("220")){
            ToastUtils.show("新手机号已存在");
        }else {
            ToastUtils.show(StringUtils.getErrorString(Integer.valueOf(status)));
        }
    }

    private void editSuccess() {
        ToastUtils.show("修改成功");

        //发送退出eventbus
        logoutEvent = new LogoutEvent();
        logoutEvent.setMessage("logout");
        EventBus.getDefault().post(logoutEvent);

        // 修改成功后，回到登录页面
        SpUtil.remove(getApplication(), SharepreferenceString.PHONE);
        startActivity(new Intent(this, LoginActivity.class));
        finish();

    }


    /**
     * Starts the countdown before the request, so it runs whether or not the code is delivered.
     * The header uses the static UserInfo.token rather than the stored token, and no interceptor
     * is added.
     */
    public void sendPhoneCode() {
        codeCount.start();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", newPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editPhoneDisposable = EasyHttp.post("/facex/api/v1/account/sms/send")
                .headers("Authorization", "Bearer " + UserInfo.token)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show("验证码发送失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Here status is read as a string and then parsed; only 0 shows the
                            // success toast.
                            String status = jsonObject.getString("status");
                            if (Integer.valueOf(status) == 0) {
                                ToastUtils.show("验证码发送成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }


}
