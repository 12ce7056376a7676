// Stand-in for JPush (cn.jpush.android.api), a push service not reached from here: only the
// members this app calls.
package cn.jpush.android.api;

import android.content.Context;

/** No push service here: the alias goes nowhere, and push is never stopped. */
public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void resumePush(Context context) {
    }
}
