package com.velsavex.community.statics;

/**
 * Values of the signed-in session.
 */
public class UserInfo {
    /** Wallet balance from the last user info. */
    public static String amount;
    /** Token of the last login, also stored under the preference "token". */
    public static String token;
}
