/*
 * Shows and refreshes the signed-in user's profile: avatar, phone number and real-name
 * verification state. onCreate fills the views from the launching Intent's extras. Every onResume
 * then asks the server again for customer info and for the weekly avatar-change allowance, so
 * coming back from the phone, ID-card or capture screens redraws the page with server data. The
 * allowance answer sets limitReached, which avaterDialogShow reads to decide whether confirming
 * may start DetectActivity. Both requests share one token interceptor, and onDestroy disposes
 * their Disposables.
 */
package com.velsavex.community.ui.mine.personal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.camera.DetectActivity;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class PersonalActivity extends BaseActivity {
    @BindView(R.id.cv_avater)
    CircleImageView cv_avater;
    @BindView(R.id.iv_idcard)
    ImageView iv_idcard;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_idcard)
    TextView tv_idcard;
    /**
     * Kept as a field so the extras read in onCreate come from the Intent that started this
     * activity.
     */
    private Intent mineIntent;
    /**
     * Request code for the avatar capture started from the change dialog.
     */
    private static final int REQUEST_CHANGE_PIC = 100;
    private Intent idCardIntent;
    /**
     * Handles of the two requests; each onResume overwrites them, so onDestroy disposes only the
     * most recent pair.
     */
    private Disposable getResetDisposable, refreshUserInfoDisposable;
    /**
     * One interceptor instance is added to both the allowance request and the customer-info
     * request.
     */
    private MyTokenInterceptor tokenInterceptor = new MyTokenInterceptor();
    private boolean limitReached;
    /**
     * Holds the server's "times" value from the last allowance response that parsed in full.
     */
    private int time;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are only initial values: refreshUserInfo replaces the avatar and verification
        // label once the server answers.
        mineIntent = getIntent();
        Glide.with(this).load(mineIntent.getStringExtra("picUrl")).into(cv_avater);
        tv_phone.setText(mineIntent.getStringExtra("phone"));
        // The default is true, so a missing "cardid" extra keeps the layout's verified look; only
        // an explicit false hides the icon and shows the red unverified label.
        if (!mineIntent.getBooleanExtra("cardid",true)){
            iv_idcard.setVisibility(View.GONE);
            tv_idcard.setText("未实名");
            tv_idcard.setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first launch right after onCreate and again on every return to this screen, so
        // both server answers are fetched each time the page becomes visible.
        refreshUserInfo();
        getResetTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an activity that is destroyed before onResume ever assigned these
        // handles; disposing stops the pending requests.
        if (getResetDisposable != null) {
            getResetDisposable.dispose();
        }
        if (refreshUserInfoDisposable != null) {
            refreshUserInfoDisposable.dispose();
        }
    }

    @OnClick({R.id.iv_back, R.id.rl_avater, R.id.rl_phone, R.id.rl_card})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_avater:
                avaterDialogShow();
                break;
            case R.id.rl_phone:
                // Nothing is returned from the phone screen; the onResume refresh picks up any
                // change.
                startActivity(new Intent(PersonalActivity.this,InputPhoneActivity.class));
                break;
            case R.id.rl_card:
                idCardIntent = new Intent(PersonalActivity.this,IdCardActivity.class);
                // Uses the literal request code 222, which is separate from REQUEST_CHANGE_PIC.
                startActivityForResult(idCardIntent,222);
                break;
        }
    }

    /**
     * limitReached holds the server's "max_limit" flag: true means the weekly change limit is
     * reached, so only the cancel button is left and confirming cannot start a capture.
     */
    public void avaterDialogShow() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(PersonalActivity.this);
        // Reuses the dialog_exit layout and rewrites its message and buttons to match the
        // allowance state.
        View view = View.inflate(PersonalActivity.this, R.layout.dialog_exit, null);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_comfirm = view.findViewById(R.id.tv_comfirm);
        TextView tv_message = view.findViewById(R.id.tv_message);
        View divider = view.findViewById(R.id.view);
        // limitReached is false until getResetTime succeeds, so a dialog opened before that answer
        // allows a change.
        if (limitReached){
            tv_cancel.setVisibility(View.VISIBLE);
            tv_comfirm.setVisibility(View.GONE);
            tv_message.setText("已超出本周更换次数限制");
            divider.setVisibility(View.GONE);
        } else {
            tv_message.setText("一周只能更换两次底图");
        }

        dialog.setView(view);
        // show() returns the created dialog, and its window is only styled after showing; the
        // listeners below dismiss this same instance.
        final AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        // A transparent window, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_cancel.setOnClickListener(v -> {
            dia.dismiss();
        });
        // limitReached is checked again when the button is clicked, so a value that arrives while
        // the dialog is open still blocks the capture.
        tv_comfirm.setOnClickListener(v -> {
            dia.dismiss();
            if (!limitReached){
                Intent intent = new Intent(this, DetectActivity.class);
                // Passes "type" 0 to DetectActivity and waits for its result under
                // REQUEST_CHANGE_PIC.
                intent.putExtra("type",0);
                startActivityForResult(intent,REQUEST_CHANGE_PIC);
            }
        });
    }

    /**
     * Updates limitReached and time only on a response with status 0; any other status leaves the
     * previous values unchanged without a message.
     */
    public void getResetTime() {
        // GET request carrying the stored token as a Bearer header and the stored phone as a query
        // parameter; both fall back to "" when nothing is saved.
        getResetDisposable = EasyHttp.get("/facex/api/v1/kaytioncloud/updateface")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(),"token",""))
                .params("phone", SpUtil.getString(getApplication(),"phone",""))
                .addInterceptor(tokenInterceptor)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e){
                        // For HTTP failures other than 502 and 404, the server's error body is
                        // parsed and its "message" is toasted; if the body can't be read or
                        // parsed, only a stack trace is printed. Every other failure toasts a
                        // fixed text followed by the code and the message.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String errorBody = httpException.response().errorBody().string();
                                ToastUtils.show(new JSONObject(errorBody).getString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }else {
                            ToastUtils.show( "获取失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            // The status string is compared as a number, so "0" goes on to parse
                            // the data while any other status is ignored.
                            if ((Integer.valueOf(status)) == 0) {
                                getResetTimeSuccess(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * A JSON error here keeps limitReached and time from before; when "max_limit" is read and
     * "times" is not, only limitReached changes.
     */
    private void getResetTimeSuccess(String s) {
        try {
            JSONObject object = new JSONObject(s);
            JSONObject data = object.getJSONObject("data");
            // max_limit is read before times, so a response missing "times" still updates
            // limitReached.
            limitReached = data.getBoolean("max_limit");
            time = data.getInt("times");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void refreshUserInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("phone", SpUtil.getString(this,"phone",""));
            // POST whose JSON body is {"phone": stored phone}, sent with the same Bearer token and
            // interceptor as getResetTime.
            refreshUserInfoDisposable = EasyHttp.post("/facex/api/v2/customer/info")
                    .headers("Authorization","Bearer "+ SpUtil.getString(this,"token",""))
                    .addInterceptor(tokenInterceptor)
                    .upJson(object.toString())
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                                HttpException httpException = (HttpException) e.getCause();
                                try {
                                    String errorBody = httpException.response().errorBody().string();
                                    ToastUtils.show(new JSONObject(errorBody).getString("message"));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }else {
                                ToastUtils.show( "获取用户信息失败" + e.getCode() + e.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Status is compared here as the exact string "0"; any other
                                // status toasts the server's "message".
                                if (jsonObject.getString("status").equals("0")) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    Glide.with(PersonalActivity.this).load(data.optString("picurl")).into(cv_avater);
                                    // optString gives "" for a missing or empty "cardid", and both
                                    // cases show the red unverified label; otherwise the icon is
                                    // made visible again, undoing an earlier hide, and the green
                                    // verified label is shown.
                                    if (data.optString("cardid").equals("")){
                                        iv_idcard.setVisibility(View.GONE);
                                        tv_idcard.setText("未实名");
                                        tv_idcard.setTextColor(getResources().getColor(R.color.red));
                                    } else {
                                        iv_idcard.setVisibility(View.VISIBLE);
                                        tv_idcard.setText("已认证");
                                        tv_idcard.setTextColor(getResources().getColor(R.color.green_30c23f));
                                    }
                                } else {
                                    ToastUtils.show(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
