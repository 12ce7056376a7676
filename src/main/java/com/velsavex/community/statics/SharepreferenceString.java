package com.velsavex.community.statics;

/**
 * Preference keys. Each equals the literal key the same value is stored under elsewhere.
 */
public class SharepreferenceString {
    public static final String PHONE = "phone";
    public static final String PERSONID = "personid";
    public static final String IS_FIRST = "ISFIRT";
    public static final String ISLOGIN = "isLogin";
    public static final String AUTONYM = "autonym";
    public static final String ORDER_NO = "order_no";
    public static final String ORDER_ID = "order_id";
}
