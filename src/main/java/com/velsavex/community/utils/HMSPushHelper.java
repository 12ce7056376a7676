package com.velsavex.community.utils;

import android.app.Activity;

/**
 * 华为推送 token
 */
public class HMSPushHelper {
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    /**
     * On a Huawei device the HMS push token would go to the chat client; fetching it needs
     * Huawei's push SDK, which this build does not include, so nothing is fetched on any device.
     */
    public void getHMSToken(Activity activity) {
    }
}
