/*
 * Attached popup with one scan card: tapping it starts a ZXing scan through IntentIntegrator with
 * CustomCaptureActivity as the capture screen, then closes the popup. The scan is launched from
 * the given activity, so that activity receives the result in onActivityResult.
 */
package com.velsavex.community.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.velsavex.community.R;
import com.velsavex.community.zxing.CustomCaptureActivity;
import com.lxj.xpopup.core.AttachPopupView;

public class CustomAttachPopup2 extends AttachPopupView {
    private final Context mContext;
    private Activity activity;
    private CardView cv_scan;

    /**
     * The context builds the popup's views, while the activity is the one the scan is started
     * from.
     */
    public CustomAttachPopup2(@NonNull Context context, Activity activity) {
        super(context);
        mContext = context;
        this.activity = activity;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_attach_popup2;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    private void initView() {
        cv_scan = findViewById(R.id.cv_scan);
        cv_scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
                intentIntegrator.setCaptureActivity(CustomCaptureActivity.class);
                intentIntegrator.initiateScan();
                dismiss();
            }
        });
    }
}
