/*
 * Converts dimension values between units and screen pixels using the display metrics of the given
 * Context. Each method reads those metrics on every call, so no state is kept between calls.
 */
package com.velsavex.community.utils;

import android.content.Context;

/**
 * 系统尺寸工具类
 *
 */
public class DensityUtils {
    public static final int COMPLEX_UNIT_PX = 1; //像素
    public static final int COMPLEX_UNIT_DIP = 2; //独立比例像素
    public static final int COMPLEX_UNIT_SP = 3; //可比例像素
    public static final int COMPLEX_UNIT_PT = 4; //磅
    public static final int COMPLEX_UNIT_IN = 5; //英寸
    public static final int COMPLEX_UNIT_MM = 6; //毫米

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dpValue
     * @return
     */
    public static int dip2px(float dpValue,Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 11dp
        // at density 1.5 is 16.5, plus 0.5 is 17.0, so the result is 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param pxValue
     * @return
     */
    public static float px2dip(int pxValue,Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The result is not rounded. For example, 15px at density 1.5 gives 10.0.
        return (pxValue / scale);
    }

    /**
     * 将指定单位的数值换算成像素，未知单位返回 0
     */
    public static float applyDimension(int unit, float value, Context context){
        // A point is 1/72 inch and a millimetre is 1/25.4 inch, so those cases scale by xdpi, the
        // horizontal dots per inch. For example, 72pt at an xdpi of 320 gives 320px. An unknown
        // unit code returns 0.
        switch (unit) {
            case COMPLEX_UNIT_PX:
                return value;
            case COMPLEX_UNIT_DIP:
                return value * context.getResources().getDisplayMetrics().density;
            case COMPLEX_UNIT_SP:
                return value * context.getResources().getDisplayMetrics().scaledDensity;
            case COMPLEX_UNIT_PT:
                return value * context.getResources().getDisplayMetrics().xdpi * (1.0f/72);
            case COMPLEX_UNIT_IN:
                return  value * context.getResources().getDisplayMetrics().xdpi;
            case COMPLEX_UNIT_MM:
                return value * context.getResources().getDisplayMetrics().xdpi * (1.0f/25.4f);

        }
        return 0;
    }
}
