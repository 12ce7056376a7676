/*
 * Bottom popup that lets the user pick WeChat Pay (payType "1", the initial value) or Alipay ("0")
 * for a given amount and then starts the payment. Confirm posts the amount, person id and pay type
 * to the server; on status 0 the reply's order number is kept and its params go either to the
 * Alipay SDK on a background thread or to the WeChat API. Alipay reports back through mHandler and
 * WeChat through a "wx_pay_result" broadcast to broadcastReceiver, and both success paths save the
 * order number and open PayResultActivity. The receiver is registered in onCreate and removed in
 * onDismiss, unless a WeChat payment is pending, in which case it removes itself.
 */
package com.velsavex.community.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.App;
import com.velsavex.community.R;
import com.velsavex.community.bean.PayResult;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.mine.wallet.PayResultActivity;
import com.velsavex.community.utils.SpUtil;
import com.lxj.xpopup.core.BottomPopupView;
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

public class PayWayPoPup extends BottomPopupView {
    /**
     * The what value of the message that aliPay's thread sends to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static String TAG="PayWayPoPup";
    private RelativeLayout rl_weixin, rl_ali;
    private Context context;
    private CheckBox cb_weixin, cb_ali;
    private TextView tv_aoumt, tv_comfirm;
    /**
     * Shown as the displayed amount and sent unchanged as the order request's amount.
     */
    private double amount;
    private Activity activity;
    private OnClickListener mOnItemClickListener;
    private MyTokenInterceptor mti = new MyTokenInterceptor();
    /**
     * Follows the checked row: "1" after the WeChat row is tapped, "0" after the Alipay row.
     */
    private String payType = "1";
    private IWXAPI mWXApi;
    private Intent payIntent;
    private String orderInfo;
    /**
     * Order number from the server reply; saved to preferences on either success path.
     */
    private String order_no;
    private Disposable payInfoDisposable;
    /**
     * Set on confirm; tells onDismiss to leave the receiver registered for the WeChat result.
     */
    private boolean weChatPaying;

    public PayWayPoPup(Context context, Activity activity, double amount) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.view_payway;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
        initData();
        initBroadcast();
    }

    private void initData() {
        mWXApi= WXAPIFactory.createWXAPI(context,"YOUR_WECHAT_APP_ID",false);
        tv_aoumt.setText(String.valueOf(amount));
        // The two rows act as radio buttons: tapping one unchecks the other, and payType changes
        // only when the tapped box was unchecked.
        rl_weixin.setOnClickListener(v -> {
            if (cb_ali.isChecked())
                cb_ali.setChecked(false);
            if (!cb_weixin.isChecked()) {
                cb_weixin.setChecked(true);
                payType = "1";
            }
        });

        rl_ali.setOnClickListener(v -> {
            if (cb_weixin.isChecked())
                cb_weixin.setChecked(false);
            if (!cb_ali.isChecked()) {
                cb_ali.setChecked(true);
                payType = "0";
            }
        });

        tv_comfirm.setOnClickListener(v -> {
            // The request is asynchronous. The popup closes at once, and the callbacks below still
            // run against this instance. WeChat answers by broadcast, so its receiver stays until then.
            getPayInfo(payType);
            // Must be set before dismiss, because onDismiss reads it to decide whether to
            // unregister the receiver.
            weChatPaying = payType.equals("1");
            dismiss();
        });
    }

    private void initView() {
        rl_weixin = findViewById(R.id.rl_weixin);
        rl_ali = findViewById(R.id.rl_ali);
        cb_weixin = findViewById(R.id.cb_weixin);
        cb_ali = findViewById(R.id.cb_ali);
        tv_aoumt = findViewById(R.id.tv_aoumt);
        tv_comfirm = findViewById(R.id.tv_comfirm);

    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map is
     * handed to mHandler as an SDK_PAY_FLAG message.
     */
    public void aliPay(final String orderInfo) {
        Runnable payRunnable=new Runnable() {
            @Override
            public void run() {
                PayTask alipay=new PayTask(activity);
                Map<String,String>result=alipay.payV2(orderInfo,true);
                Log.i("msp",result.toString());
                Message msg=new Message();
                msg.what=SDK_PAY_FLAG;
                msg.obj=result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread=new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Takes the whole server reply and reads mch_id from data and prepayid, package, nonceStr,
     * timeStamp and paySign from data.params into a PayReq; a missing key in either object ends in
     * the JSONException catch and no request is sent.
     */
    public void WXPay(String msg) {
        JSONObject json = null;
        JSONObject params = null;
        try {
            json = new JSONObject(msg);
            JSONObject data = json.optJSONObject("data");
            params = data.getJSONObject("params");
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = data.getString("mch_id");
            request.prepayId= params.getString("prepayid");
            request.packageValue = params.getString("package");
            request.nonceStr= params.getString("nonceStr");
            request.timeStamp= params.getString("timeStamp");
            request.sign= params.getString("paySign");
            mWXApi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    /**
     * Keeps the receiver during a WeChat payment, because that result arrives by broadcast after
     * the popup has closed.
     */
    @Override
    protected void onDismiss() {
        if (!weChatPaying) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnClickListener {
        void onItemClick(int payType);
    }

    /**
     * Registered as not exported, so only broadcasts from within this app reach it.
     */
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay_result");
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "wx_pay_result":
                    int status = intent.getIntExtra("status", -1);
                    // Unregisters itself on the first result whatever its status, since onDismiss
                    // left it registered for the WeChat path.
                    PayWayPoPup.this.context.unregisterReceiver(this);
                    // Only status 0 is acted on; any other value, including -1 when the extra is
                    // missing, does nothing more.
                    if (status == 0) {
                        SpUtil.putString(context, SharepreferenceString.ORDER_NO, order_no);
                        payIntent = new Intent(context, PayResultActivity.class);
                        ActivityUtils.startActivity(payIntent);
                        // Sets the same ISFIRT flag as the Alipay success branch.
                        SpUtil.putBoolean(App.getInstance(), "ISFIRT", true);
                    }
                    break;
            }
        }
    };


    /**
     * Sends personid, amount and pay_type as JSON with the saved bearer token and the interceptor.
     * Only a reply with status 0 starts a payment: pay type "0" passes data.params.alipay_param to
     * aliPay, and any other passes the whole reply to WXPay. Other statuses and parse errors are
     * dropped silently; only a request error shows a toast.
     */
    public void getPayInfo(String payType) {
        String api = "/facex/api/v2/customer/videoPay";
        JSONObject data = new JSONObject();
        try {
            data.put("personid", SpUtil.getString(App.getInstance(), SharepreferenceString.PERSONID, ""));
            data.put("amount", amount);
            data.put("pay_type", payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payInfoDisposable = EasyHttp.post(api).headers("Authorization", "Bearer " +
                SpUtil.getString(App.getInstance(), "token", ""))
                .addInterceptor(mti)
                .upJson(data.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show("获取订单参数失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        JSONObject json = null;
                        JSONObject data = null;
                        JSONObject params = null;
                        try {
                            json = new JSONObject(s);
                            int status = json.getInt("status");
                            if (status == 0) {
                                data = json.optJSONObject("data");
                                order_no = data.optString("order_no");
                                params = data.optJSONObject("params");
                                if (payType.equals("0")) {
                                    aliPay(params.getString("alipay_param"));
                                } else {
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
     * Created when the popup is built, so handleMessage runs on the thread that built it, not on
     * aliPay's payment thread.
     */
    private Handler mHandler=new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(Message msg){
            switch (msg.what){
                case SDK_PAY_FLAG:{
                    // The result map is wrapped in PayResult to read its status; a success saves
                    // the flag and order number before opening the result screen, and any other
                    // status shows the fail dialog.
                    PayResult payResult=new PayResult((Map<String,String>)msg.obj);
                    String resultInfo=payResult.getResult();
                    String resultStatus=payResult.getResultStatus();
                    //判断resultStatus为9000则代表支付成功
                    if (TextUtils.equals(resultStatus,"9000")){
                        SpUtil.putBoolean(App.getInstance(), "ISFIRT", true);
                        Intent intent = new Intent(context, PayResultActivity.class);
                        SpUtil.putString(App.getInstance(), SharepreferenceString.ORDER_NO, order_no);
                        ActivityUtils.startActivity(intent);
                    }else {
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
     * Shows the dialog_payfail layout with a transparent window background; no click listeners are
     * attached to it here.
     */
    public void payFailDialogShow() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_payfail, null);// 找到只需显示消息的布局
        dialog.setView(view);
        final AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 注意：要想显示自定义的对话框圆角，必须要写这句话
    }

}
