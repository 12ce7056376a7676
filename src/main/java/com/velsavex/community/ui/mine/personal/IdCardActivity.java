/*
 * Loads the user's profile each time the screen resumes. If an ID card is on file, it shows a
 * masked name and ID number with a verified label; otherwise it shows a no-ID layout with a
 * pending label. getUserInfo posts the stored phone with the stored token, and a reply with status
 * "0" is passed to getUserInfoSuccess, which parses the data object and switches the layouts.
 * idCard keeps the last loaded number and is returned to the caller when the back view is tapped.
 * Tapping the verify row opens EditIdcardActivity, and the reload in onResume picks up any change
 * made there.
 */
package com.velsavex.community.ui.mine.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * @description: 身份证校验页面，可以看到当前用户是否填写了身份证，并且可以进行编辑修改身份证
 */
public class IdCardActivity extends BaseActivity {

    private Disposable mGetUserInfoDisposable;
    private MyTokenInterceptor tokenInterceptor = new MyTokenInterceptor();
    private LinearLayout ly_hasnoidcard;
    private LinearLayout ly_hasidcard;
    private TextView tv_idcard;
    private TextView tv_verify;
    private ImageView iv_verify;
    /**
     * Starts empty, so the back result carries an empty string if no load has finished yet.
     */
    private String idCard = "";
    private TextView tv_name;
    private boolean hasIdcard;
    private String name;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, refreshes the screen after returning from
        // EditIdcardActivity.
        getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up here, before onResume starts the first load that writes to them.
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each load replaces this reference, so only the most recent request is disposed.
        if (mGetUserInfoDisposable != null) {
            mGetUserInfoDisposable.dispose();
        }
    }


    @OnClick({R.id.iv_back, R.id.rl_verify})
    public void OnClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                Intent back = new Intent();
                back.putExtra("idCard", idCard);
                // The caller receives result code 111 with the "idCard" extra; the result is set
                // before finish so it is delivered.
                setResult(111, back);
                finish();
                break;
            case R.id.rl_verify:
                startActivity(new Intent(this, EditIdcardActivity.class));
                break;
            default:
                break;
        }
    }

    private void initView() {
        tv_name = findViewById(R.id.tv_name);
        tv_idcard = findViewById(R.id.tv_idcard);
        ly_hasnoidcard = findViewById(R.id.ly_hasnoidcard);
        ly_hasidcard = findViewById(R.id.ly_hasidcard);
        tv_verify = findViewById(R.id.tv_verify);
        iv_verify = findViewById(R.id.iv_verify);
    }

    private void initData() {


    }


    /**
     * 获取用户信息
     */
    public void getUserInfo() {

        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the phone stored under the literal key "phone", defaulting to an empty string.
            jsonObject.put("phone", SpUtil.getString(getApplication(), "phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mGetUserInfoDisposable = EasyHttp.post("/facex/api/v2/customer/info")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(tokenInterceptor)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // For an HTTP error other than 502 or 404, the server's JSON error body is
                        // read and its message is shown; a failure while reading or parsing it is
                        // only logged. Any other error shows a generic toast with the code and
                        // message.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String errorBody = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBody);
                                ToastUtils.show(jsonObject.getString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            ToastUtils.show("获取用户信息失败" + e.getCode() + e.getMessage());
                        }
                    }
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            // Status is compared as the string "0"; any other status shows the
                            // server's message instead.
                            if (status.equals("0")) {
                                getUserInfoSuccess(s);
                            } else {
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }

    private void getUserInfoSuccess(String s) {

        try {
            JSONObject jsonRoot = new JSONObject(s);
            JSONObject jsonObject = jsonRoot.getJSONObject("data");
            // optString returns an empty string for a missing cardid, so a missing key counts as
            // having no ID card.
            hasIdcard = !jsonObject.optString("cardid").equals("");
            idCard = jsonObject.optString("cardid");
            name = jsonObject.optString("name");
            //有身份证的情况下显示有身份证的布局，否则显示无身份证的布局
            if (hasIdcard) {
                // The name is masked as "***" plus its last character. For a three-character name
                // that is substring(2, 3). Cleared first, as tv_idcard is, so a reload shows it once.
                tv_name.setText("");
                tv_name.append("***");
                tv_name.append(name.substring(name.length()-1, name.length()));
                // 身份证号部分隐藏显示
                tv_idcard.setText("");
                String idcard = jsonObject.optString("cardid");
                // Keeps the first 3 characters, then 9 asterisks, then the last 4 characters.
                // An 18-character ID shows 3 + 9 + 4 = 16 characters. Values of 7 characters or
                // fewer are shown unmasked.
                if (idcard.length() > 7) {
                    tv_idcard.append(idcard.substring(0, 3));
                    tv_idcard.append("*********");
                    tv_idcard.append(idcard.substring(idcard.length() - 4));
                } else {
                    tv_idcard.setText(idcard);
                }
                ly_hasidcard.setVisibility(View.VISIBLE);
                ly_hasnoidcard.setVisibility(View.GONE);
                tv_verify.setText(R.string.verified);
                tv_verify.setTextColor(getResources().getColor(R.color.green_30c23f));
                iv_verify.setVisibility(View.VISIBLE);
            } else {
                // The pending label turns red and the verified icon is hidden.
                ly_hasidcard.setVisibility(View.GONE);
                ly_hasnoidcard.setVisibility(View.VISIBLE);
                tv_verify.setText("待认证");
                tv_verify.setTextColor(getResources().getColor(R.color.red));
                iv_verify.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
