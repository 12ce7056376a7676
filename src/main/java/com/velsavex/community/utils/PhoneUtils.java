/*
 * Checks that a whole string is a mainland mobile number.
 */
package com.velsavex.community.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneUtils {
    /**
     * The anchors make the whole string match, so a space, a +86 prefix or a twelfth digit fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 大陆手机号：11 位，1 开头，第二位 3-9，如 13812345678 */
    public static boolean isPhoneNumber(String phone) {
        return MOBILE.matcher(phone).matches();
    }
}
