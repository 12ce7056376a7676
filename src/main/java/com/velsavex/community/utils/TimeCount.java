/*
 * Runs a countdown for a verification-code control. On each tick it disables the given TextView
 * and EditText and shows the seconds left. When the countdown finishes, it re-enables both and
 * restores the retry text.
 */
package com.velsavex.community.utils;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 获取验证码倒计时
 */
public class TimeCount extends CountDownTimer {

    private TextView tv_count;
    private EditText editText;

    public TimeCount(long millisInFuture, long countDownInterval, TextView tv_count, EditText editText) {
        super(millisInFuture, countDownInterval);
        this.tv_count = tv_count;
        this.editText = editText;
    }

    //计时过程中
    @Override
    public void onTick(long millisUntilFinished) {
        tv_count.setEnabled(false);
        editText.setEnabled(false);
        // Integer division drops the remainder, so 59,999 ms remaining shows 59 seconds.
        tv_count.setText((millisUntilFinished / 1000) + "秒重新获取");
    }

    //计时完成
    @Override
    public void onFinish() {
        tv_count.setEnabled(true);
        editText.setEnabled(true);
        tv_count.setText("重新获取验证码");
    }
}
