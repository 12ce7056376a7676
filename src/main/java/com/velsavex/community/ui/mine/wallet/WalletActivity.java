/*
 * Shows the user's balance and refreshes it from the server on every onResume, so it updates when
 * the user returns from RechargeActivity. getUserInfo posts the saved phone number with the bearer
 * token and writes data.amount into tv_amount. Clicks open RechargeActivity or BillActivity, or
 * close the screen.
 */
package com.velsavex.community.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.ui.mine.wallet.bill.BillActivity;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 钱包界面
 */


public class WalletActivity extends BaseActivity{

    /**
     * Looked up in onCreate, before the first onResume, so getUserInfo's callback can set the
     * balance text.
     */
    private TextView tv_amount;
    /**
     * Reassigned by each getUserInfo call; onDestroy disposes whichever request is current.
     */
    private Disposable getAmountDisposable;
    private MyTokenInterceptor mti = new MyTokenInterceptor();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after returning from recharge or bill screens, so the
        // balance reflects completed payments.
        getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getAmountDisposable != null) {
            getAmountDisposable.dispose();
        }
    }

    private void initView() {
        tv_amount = findViewById(R.id.tv_amount);
    }


    @OnClick({R.id.iv_back,R.id.tv_recharge,R.id.rl_bill})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recharge:
                startActivity(new Intent(WalletActivity.this,RechargeActivity.class));
                break;
            case R.id.rl_bill:
                startActivity(new Intent(WalletActivity.this,BillActivity.class));
                break;
        }
    }

    // 刷新余额
    public void getUserInfo(){
        JSONObject json = new JSONObject();
        try {
            // The body carries only the phone saved in preferences, or an empty string if none is
            // stored.
            json.put("phone", SpUtil.getString(getApplication(), "phone",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getAmountDisposable = EasyHttp.post("/facex/api/v2/customer/info")
                .headers("Authorization", "Bearer "+SpUtil.getString(getApplication(), "token",""))
                .addInterceptor(mti)
                .upJson(json.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                        // Other HTTP failures carry a JSON error body, whose "message" is shown as
                        // a toast. Codes 502 and 404, and non-HTTP causes, get a generic toast
                        // with the code and message. If the body cannot be read or parsed, nothing
                        // is shown.
                        if (e.getCause() instanceof HttpException && e.getCode()!=502 && e.getCode()!=404){
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String errorJson = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorJson);
                                String message = jsonObject.getString("message");
                                ToastUtils.show(message);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }else {
                            ToastUtils.show("获取用户信息失败"+e.getCode()+e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject data = new JSONObject(s);
                            // Status is read as a string, so a numeric 0 from the server becomes
                            // "0". On success the raw amount string is displayed; otherwise the
                            // server's message is shown.
                            String status = data.getString("status");
                            if(status.equals("0")){
                                JSONObject json = data.optJSONObject("data");
                                tv_amount.setText(json.optString("amount"));
                            }else {
                                ToastUtils.show(data.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
