package com.velsavex.community.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.hyphenate.chat.EMClient;

/**
 * 华为推送 token
 */
public class HMSPushHelper {
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    /** On a Huawei device, hands the HMS push token to the chat client; elsewhere nothing. */
    public void getHMSToken(Activity activity) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        new Thread(() -> {
            String token = HmsInstanceId.getInstance(activity).getToken("YOUR_HMS_APP_ID", "HCM");
            if (!TextUtils.isEmpty(token)) {
                EMClient.getInstance().sendHMSPushTokenToServer(token);
            }
        }).start();
    }
}
