/*
 * Runs the first step of phone login: the user types a phone number, and on a valid tap the screen
 * asks the server to send a login SMS code, then opens CodeVerifyActivity with that number. The
 * last number that got a successful send is kept in preferences under "phone" and loaded back into
 * the field on every resume. A text watcher and onResume keep the clear icon and the login
 * button's background in step with the field. The screen registers with EventBus in onCreate and
 * unregisters in onDestroy, and finishes itself when a "logout" LogoutEvent arrives.
 */
package com.velsavex.community.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.ui.mine.setting.about.ServerActivity;
import com.velsavex.community.utils.PhoneUtil;
import com.velsavex.community.utils.PhoneUtils;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText edtPhone;
    @BindView(R.id.bt_login)
    TextView btLogin;
    @BindView(R.id.iv_clear_name)
    ImageView ivClearName;
    @BindView(R.id.ly_server)
    LinearLayout lyServer;

    /**
     * Holds only the most recent SMS request, so a new send or onDestroy can cancel a call still
     * in flight.
     */
    private Disposable mSendCodeDisposable;
    /**
     * Set only after PhoneUtils.isPhoneNumber accepts the input; sendCode and its success callback
     * read it, so it must be assigned before sendCode runs.
     */
    private String phone;
    MyTokenInterceptor mti = new MyTokenInterceptor();
    public boolean isKeyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces whatever is in the field with the saved number each time the screen resumes,
        // including when it comes back from CodeVerifyActivity.
        edtPhone.setText(SpUtil.getString(this, "phone",""));

        // The active background shows only for exactly 11 characters, e.g. "1380013800" (10) stays
        // grey. This only changes looks; the button stays clickable either way.
        if (!edtPhone.getText().toString().isEmpty() && edtPhone.getText().toString().length() == 11){
            btLogin.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
        }else {
            btLogin.setBackgroundResource(R.drawable.border_shape_666666_bg);
        }

        // Uses the trimmed length here, but the watcher uses the raw length. So a field holding
        // only spaces shows the icon while typing and hides it after a resume.
        if (edtPhone.getText().toString().trim().length()>0){
            ivClearName.setVisibility(View.VISIBLE);
        }else {
            ivClearName.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a double registration, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic setText in onResume and the
                // clear in onViewClicked, so the icon and button also update on those paths.
                if (s.toString().length() > 0){
                    ivClearName.setVisibility(View.VISIBLE);
                }else {
                    ivClearName.setVisibility(View.INVISIBLE);
                }


                if (s.toString().length() == 11){
                    btLogin.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                }else {
                    btLogin.setBackgroundResource(R.drawable.border_shape_666666_bg);
                }
            }
        });

        PhoneUtil.open(edtPhone);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending send so its callbacks cannot start CodeVerifyActivity or show toasts
        // after this screen is gone.
        if (mSendCodeDisposable != null) {
            mSendCodeDisposable.dispose();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(LogoutEvent event) {
        // Any other message text is ignored; a null message would throw here.
        if (event.getMessage().equals("logout")) {
            finish();
        }
    }

    @OnClick({R.id.tv_privacy, R.id.iv_clear_name, R.id.bt_login, R.id.tv_server})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_name:
                edtPhone.getText().clear();
                break;
            case R.id.tv_privacy:
                Intent privacyIntent = new Intent(this, ServerActivity.class);
                privacyIntent.putExtra("type", 1);
                startActivity(privacyIntent);
                break;
            case R.id.tv_server:
                startActivity(new Intent(this, ServerActivity.class));
                break;
            case R.id.bt_login:
                // Only input accepted by PhoneUtils.isPhoneNumber reaches the network. Otherwise a
                // short toast is shown and the phone field is left unchanged.
                if (PhoneUtils.isPhoneNumber(edtPhone.getText().toString())) {
                    phone = edtPhone.getText().toString();
                    sendCode();
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }

    public void sendCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 0);// 0 登陆短信
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tapping login again cancels the earlier request, so at most one send is in flight at a
        // time.
        if (mSendCodeDisposable != null) {
            mSendCodeDisposable.dispose();
        }
        // The bearer token comes from preferences; if none is stored, the header is just "Bearer "
        // with nothing after it.
        mSendCodeDisposable = EasyHttp.post("/facex/api/v1/account/sms/send")
                .headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""))
                .addInterceptor(mti)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Only HTTP errors other than 502 and 404 have their error body parsed for
                        // a "message" field. For example, a 400 shows the server's message, while
                        // a 404, a 502 or a connection failure shows the fixed prefix followed by
                        // the code and the exception message.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) { //HTTP错误
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String json = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(json);
                                ToastUtils.show(jsonObject.getString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else { //连接错误
                            ToastUtils.show("发送验证码失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The server signals success with the string status "0". Only then is
                            // the phone saved for the next resume and the code screen opened. Any
                            // other status shows the server's message, and malformed JSON is only
                            // logged.
                            if (jsonObject.getString("status").equals("0")) {
                                Intent intent = new Intent(LoginActivity.this, CodeVerifyActivity.class);
                                intent.putExtra("phone", phone);
                                SpUtil.putString(LoginActivity.this, "phone", phone);
                                startActivity(intent);
                            } else {
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
