// Stand-in for OkGo (com.lzy.okgo), not served here: only the members this app calls.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/** Makes requests to whole URLs, sent through one OkHttp client. */
public class OkGo {
    private static OkGo instance;
    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public OkGo init(Application app) {
        okHttpClient = new OkHttpClient();
        return this;
    }

    /** Replaces the client that init made. */
    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(getInstance().okHttpClient, url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(getInstance().okHttpClient, url);
    }
}
