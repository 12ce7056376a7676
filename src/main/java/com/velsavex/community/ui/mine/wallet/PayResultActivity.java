/*
 * Shows the outcome of a payment by looking up an order number saved in preferences and filling
 * the page from the server's reply. onCreate finds the text views first and then starts the query,
 * so the response callback always has views to write into. The query posts {"order_no": ...} with
 * a bearer token. A reply with status 0 fills amount, pay time, order number, method and title
 * from its "data" object, and any other reply leaves the layout text in place. The request's
 * Disposable is kept so onDestroy can cancel it, and both the back and confirm buttons only close
 * the page.
 */
package com.velsavex.community.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velsavex.community.App;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName PayResultActivity.java
 * @Description 支付结果页面
 */
public class PayResultActivity extends BaseActivity {

    private TextView tv_paytime;
    private TextView tv_order_no;
    private TextView tv_methon;
    private TextView tv_amount;
    private TextView tv_title;

    private Intent payIntent;
    private MyTokenInterceptor mti = new MyTokenInterceptor();
    /**
     * Set by getResult and disposed in onDestroy, so a reply that arrives after the page is gone
     * does not reach the views.
     */
    private Disposable payResultDisposable;
    /**
     * Read from preferences in initData; when nothing was saved it is the empty string, and that
     * is still sent as the order number.
     */
    private String order_no;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payresult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: getResult's callback writes into the fields assigned by initView.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null only if getResult never assigned it.
        if (payResultDisposable != null) {
            payResultDisposable.dispose();
        }
    }

    /**
     * Both ids lead to finish(); the generated binding class attaches this method to the two
     * views.
     */
    @OnClick({R.id.iv_back, R.id.tv_comfirm})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_comfirm:
                this.finish();
                break;
            default:
                break;
        }
    }


    private void initData() {

        order_no = SpUtil.getString(getApplication(), SharepreferenceString.ORDER_NO, "");
        getResult();
    }

    private void initView() {
        tv_paytime = findViewById(R.id.tv_paytime);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_methon = findViewById(R.id.tv_methon);
        tv_amount = findViewById(R.id.tv_amount);
        tv_title = findViewById(R.id.tv_title);
    }




    /**
     * 查询支付结果
     */
    public void getResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_no", order_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is read from the "token" preference on each call, so with no saved token the
        // header is just "Bearer ".
        payResultDisposable = EasyHttp.post("/facex/api/v2/customer/payment/query")
                .headers("Authorization", "Bearer " + SpUtil.getString(App.getInstance(), "token",""))
                .addInterceptor(mti)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Only a toast is shown; the views keep their layout text.
                        ToastUtils.show("获取记录失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            // getInt throws when "status" is missing; the catch below only prints
                            // the trace, so the page stays unfilled with no message.
                            int status = resultObject.getInt("status");
                            // Any non-zero status is ignored silently.
                            if (status == 0) {
                                JSONObject dataObject = resultObject.getJSONObject("data");
                                getResultSuccess(dataObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 设置支付记录
     */
    private void getResultSuccess(JSONObject dataObject) {
        // optString gives "" for a missing key, so an absent amount shows only "￥"; an amount of
        // "12.50" shows "￥12.50".
        tv_amount.setText("￥" + dataObject.optString("amount"));
        tv_paytime.setText(dataObject.optString("pay_time"));
        tv_order_no.setText(dataObject.optString("order_no"));
        // There is no default branch, so any other method value, including a missing one, leaves
        // tv_methon unchanged.
        switch (dataObject.optString("method")) {
            case "alipay":
                tv_methon.setText("支付宝支付");
                break;
            case "wechatApp":
                tv_methon.setText("微信支付");
                break;
        }

        // Only "video_pay_order" gets its own title; every other value, including a missing one,
        // falls to the default.
        switch (dataObject.optString("pay_able")) {
            case "video_pay_order":
                tv_title.setText("增值服务-视屏对讲");
                break;
            default:
                tv_title.setText("脸名智能支付");
                break;
        }
    }
}
