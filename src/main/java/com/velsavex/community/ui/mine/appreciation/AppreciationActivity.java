/*
 * Shows whether the user has the video value-added service and lets them open a payment popup for
 * it. On every resume, getvideoPay queries the videoPay endpoint with the stored person id and
 * token. A zero status hands the data object to getvideoPaySuccess, which uses the can_pay_video
 * and pay_video flags to pick the no-data view, the active panel with an expiry date, or the
 * unpaid panel, whose amount feeds PayWayPoPup. A request error shows the no-data view and a
 * toast.
 */
package com.velsavex.community.ui.mine.appreciation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.custom.PayWayPoPup;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.SpUtil;
import com.lxj.xpopup.XPopup;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppreciationActivity extends BaseActivity {
    /**
     * Panels whose visibility each response sets; before the first response they keep the layout's
     * initial state.
     */
    private LinearLayout ly_appreciation,ly_unappreciation,iv_nodata;
    private TextView tv_dealine;
    private Disposable getvideoPayDisposable;
    private  MyTokenInterceptor mti=new MyTokenInterceptor();
    /**
     * Used both to parse and to reformat expired_at. parse stops at the end of the pattern, so any
     * trailing time is dropped and only the yyyy-MM-dd part is shown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays 0.0 until an unpaid response sets it, and that value goes to the popup if the unpaid
     * panel is tapped earlier.
     */
    private double amount;


    @Override
    protected void onResume() {
        super.onResume();
        getvideoPay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getvideoPayDisposable != null) {
            getvideoPayDisposable.dispose();
        }
    }

    private void initView() {
        ly_appreciation=findViewById(R.id.ly_appreciation);
        ly_unappreciation=findViewById(R.id.ly_unappreciation);
        iv_nodata=findViewById(R.id.iv_nodata);
        tv_dealine=findViewById(R.id.tv_dealine);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appreciation;
    }

    @OnClick({R.id.iv_back,R.id.ly_unappreciation,R.id.ky_appreciation})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ly_unappreciation:
                // Opens the payment popup with the price from the last response.
                new XPopup.Builder(this).asCustom(new PayWayPoPup(this,this,amount)).show();
                break;


        }
    }

    /**
     * personid comes from SpUtil and is empty when nothing is stored.
     */
    public void getvideoPay(){
        getvideoPayDisposable=EasyHttp.get("/facex/api/v2/customer/videoPay")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(mti)
                .params("personid",SpUtil.getString(getApplication(), SharepreferenceString.PERSONID, ""))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e)  {
                        getvideoPayFail();
                    }

                    @Override
                    public void onSuccess(String s)  {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            // A non-zero status is ignored, with no toast, and the panels stay as
                            // they were.
                            if (status == 0) {
                                JSONObject data=jsonObject.getJSONObject("data");

                                getvideoPaySuccess(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void getvideoPaySuccess(JSONObject data) throws JSONException {
        // Hidden first so a no-data state left by an earlier failure does not linger.
        iv_nodata.setVisibility(View.GONE);
        // When both flags are false, only the no-data view is made visible; the other two panels
        // keep whatever state they had.
        if (!data.getBoolean("can_pay_video")&&!data.getBoolean("pay_video")){
            iv_nodata.setVisibility(View.VISIBLE);
            return;
        }

        // The two branches below do the same thing in the end, so the visible panel depends only
        // on pay_video: true shows the active panel, false shows the unpaid panel.
        if (!data.getBoolean("can_pay_video")) {
            ly_appreciation.setVisibility(View.GONE);
            ly_unappreciation.setVisibility(View.GONE);

            if(data.getBoolean("pay_video")){
                ly_appreciation.setVisibility(View.VISIBLE);
                ly_unappreciation.setVisibility(View.GONE);
                // An empty expired_at leaves tv_dealine unchanged; a date that fails to parse is
                // only logged.
                if(!data.getString("expired_at").equals("")){
                    try {
                        Date date = dateFormat.parse(data.getString("expired_at"));
                        tv_dealine.setText(dateFormat.format(date)+" 到期");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


            }else{
                ly_appreciation.setVisibility(View.GONE);
                ly_unappreciation.setVisibility(View.VISIBLE);
                // If "amount" is missing, getDouble throws; onSuccess catches that and only logs
                // it, so the panels are left partly updated.
                amount=data.getDouble("amount");
                // A true pay_video extra opens the popup automatically, and it opens again on
                // every resume while the service is still unpaid.
                if(getIntent().getBooleanExtra("pay_video",false)){
                    //弹框
                    new XPopup.Builder(this).asCustom(new PayWayPoPup(this,this,amount)).show();
                }
            }

        } else {
            if(data.getBoolean("pay_video")){
                ly_appreciation.setVisibility(View.VISIBLE);
                ly_unappreciation.setVisibility(View.GONE);
                if(!data.getString("expired_at").equals("")){
                    try {
                        Date date = dateFormat.parse(data.getString("expired_at"));
                        tv_dealine.setText(dateFormat.format(date)+" 到期");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


            }else{
                ly_appreciation.setVisibility(View.GONE);
                ly_unappreciation.setVisibility(View.VISIBLE);
                amount=data.getDouble("amount");
                if(getIntent().getBooleanExtra("pay_video",false)){
                    //弹框
                    new XPopup.Builder(this).asCustom(new PayWayPoPup(this,this,amount)).show();
                }
            }
        }

    }
    /**
     * Shows the no-data view without hiding the other panels.
     */
    private void getvideoPayFail(){
        iv_nodata.setVisibility(View.VISIBLE);
        ToastUtils.show("获取视频服务失败");
    }

}
