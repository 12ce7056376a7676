// Stand-in for Banner (com.youth.banner), not served here: only the members this app calls.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images one at a time through the ImageLoader and moves to the next one every
 * delayTime ms, with a row of dots centred at the bottom.
 */
public class Banner extends FrameLayout {
    private final ImageView imageView;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            showPage((current + 1) % images.size());
            handler.postDelayed(this, delayTime);
        }
    };
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private List<?> images = new ArrayList<>();
    private int current;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One ImageView shows every page, so pages change without sliding and cannot be swiped,
        // whereas the library's Banner pages through a ViewPager that a finger can drag.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = dp(10);
        addView(indicator, params);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        // 1, the dots: the only style here.
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        // 6, centred: the only gravity here.
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images = imageUrls;
        return this;
    }

    /** Shows the first image and starts paging when there is more than one. */
    public Banner start() {
        handler.removeCallbacks(nextPage);
        indicator.removeAllViews();
        if (images.isEmpty()) {
            imageView.setImageDrawable(null);
            return this;
        }
        if (images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                dot.setBackground(shape);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
                params.leftMargin = dp(4);
                params.rightMargin = dp(4);
                indicator.addView(dot, params);
            }
        }
        showPage(0);
        if (images.size() > 1) {
            handler.postDelayed(nextPage, delayTime);
        }
        return this;
    }

    private void showPage(int page) {
        current = page;
        imageLoader.displayImage(getContext(), images.get(page), imageView);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground()).setColor(i == page ? 0xFFFFFFFF : 0x88FFFFFF);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(nextPage);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
