// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.request;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/** One HTTP request: its headers, query parameters and own interceptors. */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String method;
    private final HttpUrl.Builder url;
    private final Headers.Builder headers = new Headers.Builder();
    private final OkHttpClient.Builder client;
    private boolean syncRequest;

    protected BaseRequest(String method, OkHttpClient okHttpClient, HttpUrl url) {
        this.method = method;
        this.url = url.newBuilder();
        this.client = okHttpClient.newBuilder();
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.add(key, value);
        return self();
    }

    public R addInterceptor(Interceptor interceptor) {
        client.addInterceptor(interceptor);
        return self();
    }

    /** Adds a query parameter. */
    public R params(String key, String value) {
        url.addQueryParameter(key, value);
        return self();
    }

    /** With true, execute sends the request and calls back on the calling thread. */
    public R syncRequest(boolean syncRequest) {
        this.syncRequest = syncRequest;
        return self();
    }

    /** The request body; none by default. */
    protected RequestBody body() {
        return null;
    }

    /**
     * Sends the request on an IO thread and calls back on the main thread; disposing the result
     * drops the call back. What onSuccess throws reaches onError.
     */
    public Disposable execute(final SimpleCallBack<String> callBack) {
        Observable<Object> answer = Observable.fromCallable(this::send);
        if (!syncRequest) {
            answer = answer.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        return answer.subscribe(result -> {
            if (result instanceof ApiException) {
                callBack.onError((ApiException) result);
            } else {
                callBack.onSuccess((String) result);
            }
        }, e -> callBack.onError(new ApiException(e, -1)));
    }

    /** The body text of a 2xx answer, or the ApiException of the failure. */
    private Object send() {
        Request request = new Request.Builder()
                .url(url.build())
                .headers(headers.build())
                .method(method, body())
                .build();
        try (Response response = client.build().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful()) {
                return body.string();
            }
            ResponseBody errorBody = ResponseBody.create(body.contentType(), body.bytes());
            return new ApiException(new HttpException(retrofit2.Response.error(errorBody, response)),
                    response.code());
        } catch (Exception e) {
            return new ApiException(e, -1);
        }
    }
}
