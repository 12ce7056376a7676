// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.exception;

/**
 * A failed request. For an HTTP error the code is the HTTP status and the cause a
 * retrofit2.HttpException holding the error body; otherwise the code is -1 and the cause what failed.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
