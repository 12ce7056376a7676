// Stand-in for OkGo (com.lzy.okgo), not served here: only the members this app calls.
package com.lzy.okgo.request;

import okhttp3.OkHttpClient;

public class GetRequest<T> extends BaseRequest<T, GetRequest<T>> {

    public GetRequest(OkHttpClient okHttpClient, String url) {
        super(okHttpClient, "GET", url);
    }
}
