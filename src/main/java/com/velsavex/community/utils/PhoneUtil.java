/*
 * Gives an input field focus and asks the input method to show the soft keyboard for it.
 */
package com.velsavex.community.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class PhoneUtil {

    /** 输入框获取焦点并弹出软键盘 */
    public static void open(EditText editText) {
        // Focus has to be allowed, also in touch mode, before requestFocus can take it, and
        // showSoftInput acts on the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
