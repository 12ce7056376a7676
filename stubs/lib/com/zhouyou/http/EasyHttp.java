// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.DeleteRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** Makes requests whose paths resolve against the base URL, sent through one OkHttp client. */
public final class EasyHttp {
    private static EasyHttp instance;
    private OkHttpClient okHttpClient;
    private HttpUrl baseUrl;

    public static EasyHttp getInstance() {
        if (instance == null) {
            instance = new EasyHttp();
        }
        return instance;
    }

    public static void init(Application app) {
        getInstance().okHttpClient = new OkHttpClient();
    }

    public EasyHttp setBaseUrl(String baseUrl) {
        this.baseUrl = HttpUrl.get(baseUrl);
        return this;
    }

    public static PostRequest post(String path) {
        return new PostRequest(getInstance().okHttpClient, getInstance().baseUrl.resolve(path));
    }

    public static GetRequest get(String path) {
        return new GetRequest(getInstance().okHttpClient, getInstance().baseUrl.resolve(path));
    }

    public static DeleteRequest delete(String path) {
        return new DeleteRequest(getInstance().okHttpClient, getInstance().baseUrl.resolve(path));
    }
}
