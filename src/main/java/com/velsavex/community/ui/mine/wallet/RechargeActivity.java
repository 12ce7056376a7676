/*
 * Lets the user choose a recharge amount, either from six preset buttons or typed into et_amount,
 * and choose Alipay or WeChat as the payment channel. On confirm, getPayInfo posts the amount to
 * the server and passes the returned order parameters to aliPay or WXPay. The Alipay result comes
 * back through mHandler on the main thread. The WeChat result arrives as a "wx_pay_result"
 * broadcast, which broadcastReceiver handles; it is registered in onCreate and unregistered in
 * onDestroy. Either success path saves order_no to preferences and opens PayResultActivity; a
 * failure shows the pay-fail dialog.
 */
package com.velsavex.community.ui.mine.wallet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.App;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.PayResult;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.CashierInputFilter;
import com.velsavex.community.utils.SpUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity{

    @BindView(R.id.cb_ali)
    CheckBox cb_ali;

    @BindView(R.id.cb_weixin)
    CheckBox cb_weixin;

    @BindView(R.id.et_amount)
    EditText et_amount;

    @BindView(R.id.tv_10_amount)
    TextView tv_10_amount;

    @BindView(R.id.tv_30_amount)
    TextView tv_30_amount;

    @BindView(R.id.tv_50_amount)
    TextView tv_50_amount;

    @BindView(R.id.tv_100_amount)
    TextView tv_100_amount;

    @BindView(R.id.tv_300_amount)
    TextView tv_300_amount;

    @BindView(R.id.tv_5_amount)
    TextView tv_5_amount;

    /**
     * Starts at 5.00, matching the tv_5_amount preset. A preset click or non-empty typed text
     * overwrites it, and getPayInfo refuses to send a value of 0.
     */
    private Double amount = 5.00;

    /**
     * Holds the pending recharge request so onDestroy can cancel its callback.
     */
    private Disposable payInfoDisposable;
    /**
     * Only assigned in broadcastReceiver when the WeChat result reports success.
     */
    private Intent payIntent;
    /**
     * Shared by every request this screen makes, added to each one through addInterceptor.
     */
    private MyTokenInterceptor mti = new MyTokenInterceptor();

    private IWXAPI mWXApi;
    /**
     * "0" routes the server response to aliPay and "1" to WXPay. It starts at "1" and changes only
     * when rl_ali or rl_weixin switches the checked box.
     */
    private String pay_type="1";
    /**
     * Filled from the recharge response in getPayInfo, then written to preferences by the Alipay
     * and WeChat success handlers before PayResultActivity opens.
     */
    private String order_no;
    /**
     * The Message.what tag that aliPay uses and mHandler matches to recognise an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*view注入*/
        ButterKnife.bind(this);
        // initData uses et_amount, so it must run after ButterKnife.bind has injected the views.
        initData();
        // Registers broadcastReceiver for WeChat results; onDestroy's unregisterReceiver depends
        // on this having run.
        initBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcast, so the receiver does not outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
        if (payInfoDisposable != null) {
            // Cancels a recharge request still in flight, so its callback does not try to start
            // payment on a destroyed activity.
            payInfoDisposable.dispose();
        }

    }

    /**
     * Each preset case highlights its own button (white text, filled background), resets the other
     * five to blue3 with the rectangle border, clears the typed amount and sets amount. For
     * example, tapping tv_30_amount gives amount = 30.0 whatever was typed before.
     */
    @OnClick({R.id.iv_back,R.id.tv_comfirm,R.id.rl_ali,R.id.rl_weixin,R.id.tv_10_amount,R.id.tv_30_amount,
            R.id.tv_50_amount,R.id.tv_100_amount,R.id.tv_300_amount,R.id.tv_5_amount})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_ali:
                // The two rows act as radio buttons: selecting Alipay first unchecks WeChat.
                // pay_type changes only if cb_ali was not already checked, so a repeated tap
                // changes nothing.
                if(cb_weixin.isChecked()){
                    cb_weixin.setChecked(false);
                }
                if(!cb_ali.isChecked()){
                    cb_ali.setChecked(true);
                    pay_type = "0";
                }

                break;

            case R.id.rl_weixin:
                // Mirror of the Alipay case: unchecks Alipay, then checks WeChat and sets pay_type
                // to "1" only if it was not already checked.
                if(cb_ali.isChecked()){
                    cb_ali.setChecked(false);
                }
                if(!cb_weixin.isChecked()){
                    cb_weixin.setChecked(true);
                    pay_type = "1";
                }
                break;

            case R.id.tv_10_amount:
                tv_10_amount.setTextColor(getResources().getColor(R.color.white));
                tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                tv_5_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_30_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_50_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_100_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_300_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                // clear() fires afterTextChanged with empty text, and that watcher skips empty
                // input. So the preset value assigned on the next line is the one that stays.
                et_amount.getText().clear();
                amount = 10.00;
                break;
            case R.id.tv_30_amount:
                tv_30_amount.setTextColor(getResources().getColor(R.color.white));
                tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                tv_10_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_5_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_50_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_100_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_300_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                et_amount.getText().clear();
                amount = 30.00;
                break;

            case R.id.tv_50_amount:
                tv_50_amount.setTextColor(getResources().getColor(R.color.white));
                tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                tv_10_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_30_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_5_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_100_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_300_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                et_amount.getText().clear();
                amount = 50.00;
                break;
            case R.id.tv_100_amount:
                tv_100_amount.setTextColor(getResources().getColor(R.color.white));
                tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                tv_10_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_30_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_50_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_5_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_300_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                et_amount.getText().clear();
                amount = 100.00;
                break;
            case R.id.tv_300_amount:
                tv_300_amount.setTextColor(getResources().getColor(R.color.white));
                tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                tv_10_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_30_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_50_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_100_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_5_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                et_amount.getText().clear();
                amount = 300.00;
                break;
            case R.id.tv_5_amount:
                tv_5_amount.setTextColor(getResources().getColor(R.color.white));
                tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_3d73dd_bg));
                tv_10_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_30_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_50_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_100_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                tv_300_amount.setTextColor(getResources().getColor(R.color.blue3));
                tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                et_amount.getText().clear();
                amount = 5.00;
                break;
            case R.id.tv_comfirm:
                // Uses whichever channel was last selected; amount is read inside getPayInfo.
                getPayInfo(pay_type);
                break;
        }
    }

    private void initData() {
        // The WeChat API instance used by WXPay's sendReq. Its app id string must match the one
        // set in PayReq.appId.
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        InputFilter[] filters = {new CashierInputFilter()};
        // The filter acts on typed characters before afterTextChanged parses the text into amount.
        et_amount.setFilters (filters);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Typed text clears every preset highlight and becomes the amount, e.g. "12.5"
                // gives 12.5. Empty text is ignored, so deleting the typed value keeps the last
                // amount.
                if(s.length()!=0){
                    tv_300_amount.setTextColor(getResources().getColor(R.color.blue3));
                    tv_300_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                    tv_10_amount.setTextColor(getResources().getColor(R.color.blue3));
                    tv_10_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                    tv_30_amount.setTextColor(getResources().getColor(R.color.blue3));
                    tv_30_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                    tv_50_amount.setTextColor(getResources().getColor(R.color.blue3));
                    tv_50_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                    tv_100_amount.setTextColor(getResources().getColor(R.color.blue3));
                    tv_100_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                    tv_5_amount.setTextColor(getResources().getColor(R.color.blue3));
                    tv_5_amount.setBackground(getResources().getDrawable(R.drawable.border_shape_rectangle));
                    amount = Double.valueOf(s.toString());
                }

            }
        });

    }

    private void initBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one used by the sender of the WeChat result.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast.
        intentFilter.addAction("wx_pay_result");
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void getPayInfo(String payType){
        // Rejects a zero amount with a toast ("amount cannot be zero") before any request is sent.
        if(amount == 0){
            ToastUtils.show("金额不能为零");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The request body carries the saved person id (empty string if none), the amount as a
            // number and the channel code.
            json.put("personid", SpUtil.getString( App.getInstance(), SharepreferenceString.PERSONID,""));
            json.put("amount",amount);
            json.put("pay_type",payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is handled asynchronously. The bearer token is read from preferences at
        // call time, and the returned Disposable is kept for onDestroy.
        payInfoDisposable = EasyHttp.post("/facex/api/v2/customer/app/recharge")
                .headers("Authorization", "Bearer "+SpUtil.getString(App.getInstance(), "token",""))
                .addInterceptor(mti)
                .upJson(json.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show("获取订单参数失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject data = new JSONObject(s);
                            // Only status 0 continues to payment; any other status ends with no
                            // message to the user.
                            int status = data.getInt("status");
                            if(status == 0){
                                JSONObject json = data.optJSONObject("data");
                                // Stored in the field because the later Alipay and WeChat success
                                // handlers save it to preferences.
                                order_no = json.optString("order_no");
                                JSONObject params = json.optJSONObject("params");
                                // Alipay needs only the alipay_param string from params. WeChat
                                // gets the whole response text s, because WXPay re-parses it to
                                // read fields both inside and outside params.
                                if (payType.equals("0")){
                                    aliPay(params.getString("alipay_param"));
                                }
                                if(payType.equals("1")){
                                    WXPay(s);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is handed back to the main thread through mHandler.
     */
    public void aliPay(String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Log.i("msp", result.toString());

                // The result map travels in msg.obj; mHandler casts it back to Map<String, String>
                // for PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付，结果经 mHandler 回到主线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper. That lets handleMessage start activities and show dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // order_no must be saved before PayResultActivity starts. finish() removes
                        // the recharge screen from the back stack.
                        Intent intent = new Intent(RechargeActivity.this,PayResultActivity.class);
                        SpUtil.putString(getApplication(), SharepreferenceString.ORDER_NO,order_no);
                        startActivity(intent);
                        finish();
                    } else {
                        // Every status other than 9000 leads here, including a cancel by the user.
                        payFailDialogShow();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Parses the full recharge response. partnerId comes from data.mch_id, while the prepay fields
     * come from data.params. order_no is saved from the response directly, not from the field.
     * sendReq only hands the request to WeChat; the outcome arrives later through
     * broadcastReceiver.
     */
    public void WXPay(String orderinfo){
        JSONObject json = null;

        try {
            json = new JSONObject(orderinfo);
            JSONObject jsonData = json.optJSONObject("data");
            JSONObject params = jsonData.getJSONObject("params");
            // Saved here before sendReq, so preferences already hold the order number when the
            // result broadcast arrives.
            SpUtil.putString(getApplication(), SharepreferenceString.ORDER_NO,jsonData.getString("order_no"));
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = jsonData.getString("mch_id");
            req.prepayId = params.getString("prepayid");
            req.packageValue = params.getString("package");
            req.nonceStr = params.getString("nonceStr");
            req.timeStamp = params.getString("timeStamp");
            req.sign = params.getString("paySign");
            mWXApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 微信支付结果
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is mapped to "" because a switch on a null String throws
            // NullPointerException.
            switch (intent.getAction() == null ? "" : intent.getAction()) {
                case "wx_pay_result":
                    // Only status 0 counts as success; a missing extra defaults to -1 and shows
                    // the failure dialog.
                    int status = intent.getIntExtra("status", -1);
                    if (status == 0) {
                        payIntent = new Intent(RechargeActivity.this, PayResultActivity.class);
                        // Saves order_no before opening the result screen, the same order as in
                        // the Alipay success path.
                        SpUtil.putString(getApplication(), SharepreferenceString.ORDER_NO,order_no);
                        startActivity(payIntent);
                        finish();
                    } else {
                        payFailDialogShow();
                    }
                    break;
            }


        }
    };

    /**
     * Shows a dialog built from dialog_payfail. getWindow is called after show(), and its
     * background is made transparent so that only the inflated layout's own background is visible.
     */
    public void payFailDialogShow(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_payfail,null);
        dialog.setView(view);
        AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
