// Stand-in for OkGo (com.lzy.okgo), not served here: only the members this app calls.
package com.lzy.okgo.request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class PostRequest<T> extends BaseRequest<T, PostRequest<T>> {
    private String json = "";

    public PostRequest(OkHttpClient okHttpClient, String url) {
        super(okHttpClient, "POST", url);
    }

    /** Adds a query parameter (the body is the JSON). */
    public PostRequest<T> params(String key, int value) {
        url.addQueryParameter(key, String.valueOf(value));
        return this;
    }

    public PostRequest<T> upJson(JSONObject json) {
        this.json = json.toString();
        return this;
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
    }
}
