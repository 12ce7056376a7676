package com.velsavex.community.utils;

import androidx.annotation.StringRes;

import com.velsavex.community.R;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 服务器错误状态及其提示文字
 */
public class StringUtils {

    /**
     * The "status" of an HTTP error body such as {"status": "139", "message": "..."}; "-1" when
     * the error has no body or it cannot be read. The body can be read only once.
     */
    public static String getErrorStatus(ApiException e) {
        if (e.getCause() instanceof HttpException) {
            try {
                String body = ((HttpException) e.getCause()).response().errorBody().string();
                return new JSONObject(body).getString("status");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return "-1";
    }

    /** The message for a server status; statuses without their own get the general one. */
    @StringRes
    public static int getErrorString(int status) {
        switch (status) {
            case -1:
                return R.string.error_network;
            case 127:
                return R.string.error_127;
            case 131:
                return R.string.error_131;
            case 139:
                return R.string.error_139;
            case 220:
                return R.string.error_220;
            case 240:
                return R.string.error_240;
            case 329:
                return R.string.error_329;
            default:
                return R.string.error_general;
        }
    }
}
