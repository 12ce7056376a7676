/*
 * Receives WeChat's pay response. The intent from onCreate or onNewIntent goes to the SDK, which
 * calls onResp; only a pay response is broadcast inside this app, and only that closes the screen.
 */
package com.velsavex.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opened by the WeChat SDK with the pay response. Hands its errCode on as the "wx_pay_result"
 * broadcast (int extra "status") to this package, then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent checks the intent and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the screen is reused, the new intent is handled as well, so a later response still
        // arrives.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("wx_pay_result");
            // errCode 0 is a completed payment; the tests' paid answer sends 0.
            intent.putExtra("status", resp.errCode);
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            // Any other response type leaves the screen open.
            finish();
        }
    }
}
