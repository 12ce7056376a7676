// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.request;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(OkHttpClient okHttpClient, HttpUrl url) {
        super("GET", okHttpClient, url);
    }
}
