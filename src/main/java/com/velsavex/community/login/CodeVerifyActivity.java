/*
 * Runs the second step of phone login: the user enters an SMS code, and the screen signs in to the
 * backend, then to the chat SDK, then checks the customer profile. onCreate shows the number,
 * starts the resend countdown and focuses the code box. A sixth character triggers `login`. On
 * status "0", `login` stores the token and calls `loginToEaseMob`. Each chat-login outcome reaches
 * `loginMob`, which records the result and calls `checkCustomerInfoByPhone`. That check either
 * opens `MainActivity` or sends the user to face capture. The shared `mLoadingPopup` is opened by
 * the text watcher and closed on the error and finishing paths of `login` and the profile check.
 */
package com.velsavex.community.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.hjq.toast.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.velsavex.community.MainActivity;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.camera.DetectActivity;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.server.TagAliasOperatorHelper;
import com.velsavex.community.statics.UserInfo;
import com.velsavex.community.ui.mine.setting.about.ServerActivity;
import com.velsavex.community.utils.PhoneUtil;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.view.Countdown;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class CodeVerifyActivity extends BaseActivity {
    private static final String TAG = "CodeVerifyActivity";
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.et_login_code)
    EditText edt_code;
    @BindView(R.id.countdown)
    Countdown countdown;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_modify)
    TextView tv_modify;
    /**
     * Phone number from the "phone" intent extra. It is the SMS target, the chat user name and the
     * push alias.
     */
    private String phone;
    /**
     * Created when the sixth character is typed. It is still open when `checkCustomerInfoByPhone`
     * runs, which dismisses it.
     */
    private LoadingPopupView mLoadingPopup;
    /**
     * Set by `loginMob` and passed to `MainActivity` as "has_login_mob", so chat-login failure is
     * reported there instead of blocking entry.
     */
    private boolean hasLoginMob = false;
    private Timer timer = new Timer();
    /**
     * The same interceptor instance is added to each request this screen sends.
     */
    MyTokenInterceptor mti = new MyTokenInterceptor();

    /**
     * The back arrow and the modify link both just finish, returning to the previous screen.
     * Privacy and server both open `ServerActivity`, but only privacy passes type 1.
     */
    @OnClick({R.id.countdown, R.id.iv_back, R.id.tv_modify, R.id.tv_privacy, R.id.tv_server})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.countdown:
                // Shows the grey sending state before the request, so the view stays in it until
                // `sendCode` resets or restarts the countdown.
                countdown.setLoading("正在发送", "#D1D1D1");
                sendCode();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_modify:
                finish();
                break;
            case R.id.tv_privacy:
                Intent intent = new Intent(this, ServerActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_server:
                startActivity(new Intent(this, ServerActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        phone = getIntent().getStringExtra("phone");
        // If the extra is missing, `phone` is null and string concatenation shows the text "null".
        tv_phone.setText("验证码已发送至 + 86 " + phone);
        edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever the text becomes exactly six characters. Deleting a digit and
                // typing another one sends a second login with a new popup.
                if (s.length() == 6) {
                    mLoadingPopup = (LoadingPopupView) new XPopup.Builder(CodeVerifyActivity.this).asLoading("登录中").show();
                    login(s.toString());
                }
            }
        });
        // Starts the 60-second resend lock at once, matching the label that says a code has
        // already been sent.
        countdown.setStart(60, "后重新获取", "#D1D1D1");
        edt_code.requestFocus();
        // The keyboard request is posted 50 ms later, so it runs after `requestFocus` and
        // `onCreate` have finished, not during window setup.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edt_code, InputMethodManager.SHOW_FORCED);//开小键盘
            }
        }, 50);
        PhoneUtil.open(edt_code);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling the `Timer` ends its background thread with the activity.
        timer.cancel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_verify;
    }

    /**
     * Asks the server to send a type-0 SMS code to `phone`. The countdown restarts only when the
     * response status is "0". Any other status, parse error or HTTP failure puts the button back
     * to its tappable state so the user can retry.
     */
    public void sendCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 0);
            jsonObject.put("phone", phone);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        PostRequest request = EasyHttp.post("/facex/api/v1/account/sms/send");
        request.headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""));
        request.addInterceptor(mti);
        request.upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Only HTTP errors other than 502 and 404 are expected to carry a JSON
                        // body with "message". For example, a 400 with such a body toasts the
                        // server message. A 502, or a failure whose cause is not an
                        // `HttpException`, shows a generic text with the code and message.
                        if ((e.getCause() instanceof HttpException) && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String string = httpException.response().errorBody().string();
                                JSONObject object = new JSONObject(string);
                                ToastUtils.show(object.getString("message"));
                                countdown.setNormal("重新获取", Color.parseColor("#326AFF"));
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                ToastUtils.show("发送验证码失败" + e.getCode() + e.getMessage());
                                countdown.setNormal("重新获取", Color.parseColor("#326AFF"));
                            }
                        } else {
                            ToastUtils.show("发送验证码失败" + e.getCode() + e.getMessage());
                            countdown.setNormal("重新获取", Color.parseColor("#326AFF"));
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // Status is compared as text. `getString` turns a numeric 0 into "0",
                            // so both forms match.
                            if (status.equals("0")) {
                                countdown.setStart(60, "后重新获取", "#D1D1D1");
                            } else {
                                ToastUtils.show(object.getString("message"));
                                countdown.setNormal("重新获取", Color.parseColor("#326AFF"));
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            countdown.setNormal("重新获取", Color.parseColor("#326AFF"));
                        }
                    }
                });

    }

    /**
     * Posts phone and code to the login endpoint. Success with status "0" saves the session and
     * moves on to chat login. Every other outcome dismisses the popup and stops here.
     */
    private void login(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("code", code);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        PostRequest request = EasyHttp.post("/facex/api/v2/customer/app/login");
        request.headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""));
        request.addInterceptor(mti);
        request.upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Dismissed first, so the popup closes on each error branch below.
                        mLoadingPopup.dismiss();
                        if ((e.getCause() instanceof HttpException) && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String string = httpException.response().errorBody().string();
                                JSONObject object = new JSONObject(string);
                                // The server message only goes to the log. The user sees the fixed
                                // text asking them to check the code.
                                Log.e(TAG, "onError: " + object.getString("message"));
                                ToastUtils.show("登录失败，请检查验证码");
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                ToastUtils.show("登录失败" + e.getCode() + e.getMessage());
                            }
                        } else {
                            ToastUtils.show("登录失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                String token = object.getString("token");
                                // The token is saved before the later requests, because
                                // `checkCustomerInfoByPhone` reads "token" from preferences for
                                // its `Authorization` header.
                                SpUtil.putString(CodeVerifyActivity.this, "token", token);
                                UserInfo.token = token;
                                SpUtil.putString(CodeVerifyActivity.this, "phone", phone);
                               // The popup is left open here. `checkCustomerInfoByPhone` dismisses
                               // it once the profile check answers.
                               loginToEaseMob(phone);
                            } else {
                                mLoadingPopup.dismiss();
                                ToastUtils.show("登录失败");
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            mLoadingPopup.dismiss();
                        }
                    }
                });

    }

    /**
     * Asks the server whether the profile for `phone` is complete. Status "0" finishes login.
     * Status "240", in either a success or an error body, opens face capture and leaves this
     * screen open. Any other status only dismisses the popup.
     */
    private void checkCustomerInfoByPhone() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        PostRequest request = EasyHttp.post("/facex/api/v2/customer/checkCustomerInfoByPhone");
        request.headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""));
        request.addInterceptor(mti);
        request.upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        mLoadingPopup.dismiss();
                        if ((e.getCause() instanceof HttpException) && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String string = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(string);
                                ToastUtils.show(jsonObject.getString("message"));
                                // Same "240" routing as the success path. Here it also runs after
                                // a non-2xx response.
                                if (jsonObject.getString("status").equals("240")) {
                                    startActivity(new Intent(CodeVerifyActivity.this, DetectActivity.class));
                                    ToastUtils.show("请跳转录入人脸界面");
                                }

                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        } else {
                            ToastUtils.show("获取用户信息完整性失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        mLoadingPopup.dismiss();
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            if (status.equals("0")) {
                                // Posted on the default bus. This activity is registered too, so
                                // `onGetMessage` also receives it.
                                logoutEvent = new LogoutEvent();
                                logoutEvent.setMessage("logout");
                                EventBus.getDefault().post(logoutEvent);
                                // Binds push messages to the phone number as alias, then restarts
                                // push delivery.
                                JPushInterface.setAlias(CodeVerifyActivity.this, TagAliasOperatorHelper.sequence, phone);
                                JPushInterface.resumePush(CodeVerifyActivity.this);
                                Intent intent = new Intent(CodeVerifyActivity.this, MainActivity.class);
                                // Stored before `MainActivity` starts, so the flag is already set
                                // when it reads preferences.
                                SpUtil.putBoolean(CodeVerifyActivity.this, "ISFIRT", true);
                                intent.putExtra("has_login_mob", hasLoginMob);
                                startActivity(intent);
                                finish();
                            } else if (status.equals("240")) {
                                startActivity(new Intent(CodeVerifyActivity.this, DetectActivity.class));
                                ToastUtils.show("请跳转录入人脸界面");
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                    }
                });
    }

   /**
    * Both chat-login outcomes converge here. The profile check runs whether or not chat login
    * worked.
    */
   final void loginMob(boolean result) {
        hasLoginMob = result;
        checkCustomerInfoByPhone();
    }

    /**
     * Logs in to the chat SDK on a new thread, with the phone as user name and a fixed password.
     * Error code 204 leads to creating the account and then one retry via `reLoginEaseMob`. Any
     * other code reports false.
     */
    private void loginToEaseMob(String phone) {
        new Thread(() -> EMClient.getInstance().login(phone, "123456", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
                loginMob(true);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "login mob failed "+i+"  "+s);
                if(i==204){
                    try {
                        // `createAccount` is a blocking call that throws `HyphenateException`. It
                        // runs on the SDK's callback thread, not the UI thread.
                        EMClient.getInstance().createAccount(phone,"123456");
                        reLoginEaseMob(phone);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // Error code 203 from account creation still leads to a login retry. Any
                        // other code reports false.
                        if(e.getErrorCode()==203){
                            reLoginEaseMob(phone);
                        }else{
                            loginMob(false);
                        }
                    }
                }else{
                    loginMob(false);
                }

            }

            @Override
            public void onProgress(int i, String s) {
                Log.d(TAG, "login mob progress="+i+"  status=" + s);
            }
        })).start();
    }

    /**
     * Single retry with no account-creation branch, so a second failure reports false instead of
     * looping.
     */
    final void reLoginEaseMob(String phone) {
        new Thread(() -> EMClient.getInstance().login(phone, "123456", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
                loginMob(true);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "login mob failed "+i+"  "+s);
                loginMob(false);
            }

            @Override
            public void onProgress(int i, String s) {
                Log.d(TAG, "login mob progress="+i+"  status=" + s);
            }
        })).start();
    }

    /**
     * Set only on the profile-check success path before being posted.
     */
    private LogoutEvent logoutEvent;

    /**
     * Delivered on the main thread. Any `LogoutEvent` with message "logout" finishes this screen,
     * including the one this activity posts itself just before it opens `MainActivity`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(LogoutEvent logoutEvent) {
        if (logoutEvent.getMessage().equals("logout")) {
            finish();
        }
    }
}
