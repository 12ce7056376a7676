/*
 * Shows the outcome of a property-service payment, with the method taken from the launching intent
 * and the order fetched from the server by id. onCreate finds the text views before starting the
 * query, so the callback has views to fill. A status 0 reply fills amount, creation time and order
 * number from "data", sets the method text from the intent value and fixes the title. The
 * request's Disposable is cancelled in onDestroy, and both the back and confirm buttons close the
 * page.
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
 * @ClassName PayResultPropertyActivity.java
 * @Description 支付结果页面
 */
public class PayResultPropertyActivity extends BaseActivity {

    private TextView tv_paytime;
    private TextView tv_order_no;
    private TextView tv_methon;
    private TextView tv_amount;
    private TextView tv_title;

    private Intent payIntent;
    private MyTokenInterceptor mti = new MyTokenInterceptor();
    private Disposable payResultDisposable;

    /**
     * Default 1 selects the WeChat text in getResultSuccess; any other value selects Alipay, so
     * for example an extra of 2 shows Alipay.
     */
    private int method = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payresult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because getResult's callback sets text on those fields.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when getResult never assigned the request.
        if (payResultDisposable != null) {
            payResultDisposable.dispose();
        }
    }

    /**
     * Both ids finish the page; the generated binding class routes their clicks here.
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
        payIntent = getIntent();
        // The extra key is "methon"; if it is missing the default 1 leaves the WeChat text.
        method = payIntent.getIntExtra("methon", 1);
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
        // This is a GET keyed by the id saved under ORDER_ID, with no JSON body. An empty id
        // leaves the path ending in "/order/".
        payResultDisposable = EasyHttp.get("/facex/api/v2/psrv/order/" + SpUtil.getString(getApplication(), SharepreferenceString.ORDER_ID,""))
                .headers("Authorization", "Bearer " + SpUtil.getString(App.getInstance(), "token",""))
                .addInterceptor(mti)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Only a toast is shown, and the layout text stays in place.
                        ToastUtils.show("获取记录失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        // A missing "status" or "data" throws JSONException, which shows the
                        // failure toast and leaves the page unfilled.
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            int status = resultObject.getInt("status");
                            // A reply with a non-zero status is dropped without any message.
                            if (status == 0) {
                                JSONObject dataObject = resultObject.getJSONObject("data");
                                getResultSuccess(dataObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("获取记录失败");
                        }
                    }
                });
    }

    /**
     * 设置支付记录
     */
    private void getResultSuccess(JSONObject dataObject) {
        tv_amount.setText("￥" + dataObject.optString("amount"));
        // The time shown comes from the order's "created_at" field.
        tv_paytime.setText(dataObject.optString("created_at"));
        tv_order_no.setText(dataObject.optString("order_no"));
        // The method text depends only on the intent value, never on the server reply.
        if (method == 1) {
            tv_methon.setText("微信支付");
        } else {
            tv_methon.setText("支付宝支付");
        }
        // The title is the same whatever the reply contains.
        tv_title.setText("物业服务");
    }
}
