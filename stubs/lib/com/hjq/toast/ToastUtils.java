// Stand-in for hjq Toast (com.hjq.toast), not served here: only the members this app calls.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Android Toasts on the application context; a call from another thread shows on the main thread. */
public final class ToastUtils {
    private static Application sApplication;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
        }
    }

    /** Shows the string resource id. */
    public static void show(int id) {
        show(sApplication.getText(id));
    }
}
