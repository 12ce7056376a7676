// Stand-in for Huawei's push SDK (com.huawei.hms.aaid), not served here: a push service, plain
// stand-in with the one call this app makes.
package com.huawei.hms.aaid;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The push token of this app for the given HMS app id. */
    public String getToken(String appId, String scope) {
        String app = appId + "/" + scope + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(app.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
