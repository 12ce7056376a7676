// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.request;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(OkHttpClient okHttpClient, HttpUrl url) {
        super("DELETE", okHttpClient, url);
    }
}
