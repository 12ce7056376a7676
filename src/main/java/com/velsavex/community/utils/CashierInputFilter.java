package com.velsavex.community.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入：数字，最多一个小数点，小数点后最多两位
 */
public class CashierInputFilter implements InputFilter {
    /** Digits before any point, so "12", "12." and "12.34" pass and ".5", "1.234", "1.2.3" do not. */
    private static final Pattern MONEY = Pattern.compile("^(\\d+(\\.\\d{0,2})?)?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the input; "" drops it.
        return MONEY.matcher(result).matches() ? null : "";
    }
}
