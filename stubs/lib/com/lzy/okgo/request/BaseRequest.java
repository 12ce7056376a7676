// Stand-in for OkGo (com.lzy.okgo), not served here: only the members this app calls.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/** One HTTP request to a whole URL, with its headers. */
public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {
    private final OkHttpClient okHttpClient;
    private final String method;
    protected final HttpUrl.Builder url;
    private final Headers.Builder headers = new Headers.Builder();

    protected BaseRequest(OkHttpClient okHttpClient, String method, String url) {
        this.okHttpClient = okHttpClient;
        this.method = method;
        this.url = HttpUrl.get(url).newBuilder();
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.add(key, value);
        return self();
    }

    /** The request body; none by default. */
    protected RequestBody body() {
        return null;
    }

    /**
     * Sends the request and calls back on the main thread: onSuccess for a 2xx answer, onError
     * otherwise.
     */
    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(url.build())
                .headers(headers.build())
                .method(method, body())
                .build();
        // Only onSuccess or onError is ever called here, while OkGo's own request also calls the
        // callback's onStart before sending and onFinish after the outcome.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(new Response<String>(null, e, null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    MediaType contentType = raw.body().contentType();
                    byte[] bytes = raw.body().bytes();
                    okhttp3.Response kept = raw.newBuilder()
                            .body(ResponseBody.create(contentType, bytes)).build();
                    if (raw.isSuccessful()) {
                        String text = new String(bytes, contentType == null
                                ? StandardCharsets.UTF_8 : contentType.charset(StandardCharsets.UTF_8));
                        mainHandler.post(() -> callback.onSuccess(new Response<>(text, null, kept)));
                    } else {
                        IOException e = new IOException("HTTP " + raw.code() + " " + raw.message());
                        mainHandler.post(() -> callback.onError(new Response<String>(null, e, kept)));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
