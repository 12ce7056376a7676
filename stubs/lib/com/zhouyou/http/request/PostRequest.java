// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.request;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private String json = "";

    public PostRequest(OkHttpClient okHttpClient, HttpUrl url) {
        super("POST", okHttpClient, url);
    }

    /** Sends the text as the JSON body. */
    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
    }
}
