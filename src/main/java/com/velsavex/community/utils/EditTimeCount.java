/*
 * Counts down the wait before another verification code can be requested, keeping the given text
 * view disabled and showing the seconds left until onFinish enables it again.
 */
package com.velsavex.community.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 修改手机号时获取验证码倒计时
 */
public class EditTimeCount extends CountDownTimer {

    private TextView tv_count;

    public EditTimeCount(long millisInFuture, long countDownInterval, TextView tv_count) {
        super(millisInFuture, countDownInterval);
        this.tv_count = tv_count;
    }

    //计时过程中
    @Override
    public void onTick(long millisUntilFinished) {
        tv_count.setEnabled(false);
        // Integer division drops the fraction, so 59,999 ms left shows "59秒重新获取".
        tv_count.setText((millisUntilFinished / 1000) + "秒重新获取");
    }

    //计时完成
    @Override
    public void onFinish() {
        tv_count.setEnabled(true);
        tv_count.setText("重新获取验证码");
    }
}
