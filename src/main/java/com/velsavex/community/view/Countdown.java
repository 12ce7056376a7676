/*
 * Shows a text label with an optional loading indicator and switches between three states. In the
 * normal state the view is enabled and the indicator hidden. In the loading state it is disabled
 * and the indicator is shown in a given color. In the countdown state it is disabled and the label
 * is rewritten once a second. The countdown is the view itself posted as a Runnable: setStart
 * posts it, and run reschedules itself until the count reaches zero and then returns to the normal
 * state. Each state setter, and detaching from the window, first removes any pending run, so an
 * older countdown cannot overwrite a newer state.
 */
package com.velsavex.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavex.community.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 倒计时控件
 */
public final class Countdown extends RelativeLayout implements Runnable {
    private static final String TIME_UNIT = "s";
    private TextView tv_content;
    private AVLoadingIndicatorView loading;

    private int mCurrentTime;
    private int mTotalTime;

    private String mNormalText;
    private String mStartText;
    private String mLoadingText;

    private String mStartColor;
    private String mLoadingColor;

    private CharSequence mRecordText;
    private int mNormalColor;

    private String titleText;
    private int titleTextColor;
    private float titleTextSize;

    public Countdown(Context context) {
        this(context, null);
    }

    public Countdown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the title attributes are read here. The child views are looked up in onFinishInflate,
     * which the framework calls after XML inflation, so the setters need an instance inflated from
     * XML.
     */
    public Countdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_countdown, this, true);
        // The Header styleable gives the title text, text color and text size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Header);
        titleText = typedArray.getString(R.styleable.Header_headerText);
        titleTextColor = typedArray.getColor(R.styleable.Header_headerTextColor, Color.WHITE);
        // getDimension returns pixels, so the default is 20 raw pixels, and setPageTitleTextSize
        // applies it with COMPLEX_UNIT_PX so it is not scaled a second time.
        titleTextSize = typedArray.getDimension(R.styleable.Header_headerTextSize, 20);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_content = findViewById(R.id.tv_content);
        loading = findViewById(R.id.loading);
        if (!TextUtils.isEmpty(titleText)) {
            this.setPageTitleText(titleText);
        }
        this.setPageTitleTextColor(titleTextColor);
        this.setPageTitleTextSize(titleTextSize);
        // Captures the label and color after the title attributes are applied. These are the
        // values a finished countdown falls back to until setNormal replaces them.
        mRecordText = tv_content.getText();
        mNormalText = tv_content.getText().toString();
        mNormalColor = tv_content.getCurrentTextColor();
    }

    public void setPageTitleText(String s) {
        tv_content.setText(s);
    }

    public void setPageTitleTextColor(int pageTitleTextColor) {
        tv_content.setTextColor(pageTitleTextColor);
    }

    public void setPageTitleTextSize(float size) {
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 设置加载中样式
     */
    public void setLoading(String loadingText, String loadingColor) {
        // loadingColor goes through Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse.
        setEnabled(false);
        removeCallbacks(this);
        mLoadingColor = loadingColor;
        mLoadingText = loadingText;
        loading.setVisibility(View.VISIBLE);
        tv_content.setText(mLoadingText);
        tv_content.setTextColor(Color.parseColor(mLoadingColor));
        loading.setIndicatorColor(Color.parseColor(mLoadingColor));
    }

    /**
     * 设置默认样式
     */
    public void setNormal(String normalText, int normalColor) {
        setEnabled(true);
        removeCallbacks(this);
        mNormalColor = normalColor;
        mNormalText = normalText;
        loading.setVisibility(View.GONE);
        tv_content.setText(mNormalText);
        tv_content.setTextColor(mNormalColor);
    }

    /**
     * 开始倒计时
     */
    public void setStart(int totalTime, String startText, String startColor) {
        setEnabled(false);
        removeCallbacks(this);
        mTotalTime = totalTime;
        mStartColor = startColor;
        mStartText = startText;
        mCurrentTime = totalTime;
        loading.setVisibility(View.GONE);
        tv_content.setTextColor(Color.parseColor(mStartColor));
        // post runs the first tick on the UI thread after this call returns. Only run sets the
        // label text, so until then the old text shows in the new color.
        post(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void run() {
        // With totalTime 3 and startText " left", the label reads "3s left", then "2s left" and
        // "1s left" a second apart. The run one second later finds zero and calls setNormal, which
        // re-enables the view and stops rescheduling.
        if (mCurrentTime == 0) {
            setNormal(mNormalText, mNormalColor);
        } else {
            tv_content.setText(mCurrentTime + TIME_UNIT + mStartText);
            mCurrentTime--;
            postDelayed(this, 1000);
        }
    }
}
