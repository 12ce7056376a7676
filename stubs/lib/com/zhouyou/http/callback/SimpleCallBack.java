// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

/** Hears the outcome of a request: the body of a 2xx answer, or the failure. */
public abstract class SimpleCallBack<T> {
    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
