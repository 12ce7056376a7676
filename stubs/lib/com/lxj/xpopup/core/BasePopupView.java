// Stand-in for XPopup (com.lxj.xpopup), not served here: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup shown as a full-size layer over the activity's content view. The layer is the shadow
 * background (when hasShadowBg) and a tap on it dismisses the popup (when dismissOnTouchOutside).
 * The popup's own views sit in {@link #popupImplContainer}, placed by each kind of popup.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    protected final FrameLayout popupImplContainer;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        popupImplContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int maxHeight = BasePopupView.this.getMaxHeight();
                if (maxHeight > 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // Taps inside the popup stop here and do not reach the layer.
        popupImplContainer.setClickable(true);
        addView(popupImplContainer);
        setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    /** Where the popup's views go inside the layer that covers parent. */
    abstract FrameLayout.LayoutParams implLayoutParams(ViewGroup parent);

    protected int getImplLayoutId() {
        return 0;
    }

    /** The popup's views are no taller than this; 0 sets no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Runs once, after the impl layout is inflated into the popup. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        ViewGroup content = getActivity().findViewById(android.R.id.content);
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        popupImplContainer.setLayoutParams(implLayoutParams(content));
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupImplContainer, true);
            }
            onCreate();
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
