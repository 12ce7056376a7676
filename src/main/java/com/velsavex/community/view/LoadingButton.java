/*
 * Shows a text label that can switch to a loading look and back. The loading look swaps in a
 * different background drawable, shows an indicator and replaces the text. Loading state lives
 * only in a flag that callers read through isLoading. The view does not disable itself, so callers
 * must check that flag to ignore taps while loading.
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

public class LoadingButton extends RelativeLayout {
    private TextView tv_content;
    private AVLoadingIndicatorView loading;
    private boolean mIsLoading;
    private CharSequence mRecordText;
    private String titleText;
    private int titleTextColor;
    private float titleTextSize;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_loading_button, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Header);
        titleText = typedArray.getString(R.styleable.Header_headerText);
        titleTextColor = typedArray.getColor(R.styleable.Header_headerTextColor, Color.WHITE);
        titleTextSize = typedArray.getDimension(R.styleable.Header_headerTextSize, 20);
        typedArray.recycle();
    }

    /**
     * The framework calls this only for XML-inflated instances. The child lookups happen here, and
     * mRecordText captures the label after the title attribute is applied; this is the text
     * setNormal restores.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_content = findViewById(R.id.tv_content);
        loading = findViewById(R.id.loading);
        mIsLoading = false;
        if (!TextUtils.isEmpty(titleText)) {
            this.setPageTitleText(titleText);
        }
        this.setPageTitleTextColor(titleTextColor);
        this.setPageTitleTextSize(titleTextSize);
        mRecordText = tv_content.getText();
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
    public void setLoading(String loadingText) {
        // The loading text replaces the label without updating mRecordText, so setNormal still
        // brings back the text captured at inflation.
        mIsLoading = true;
        this.setBackgroundResource(R.drawable.border_shape_666666_bg);
        loading.setVisibility(View.VISIBLE);
        tv_content.setText(loadingText);
    }

    /**
     * 设置默认样式
     */
    public void setNormal() {
        // Restores the text captured in onFinishInflate, so any text set later through
        // setPageTitleText is lost after a loading cycle.
        mIsLoading = false;
        loading.setVisibility(View.GONE);
        this.setBackgroundResource(R.drawable.border_shape_black_bg);
        tv_content.setText(mRecordText);
    }

    public boolean isLoading() {
        return mIsLoading;
    }
}
