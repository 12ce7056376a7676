// Stand-in for RxEasyHttp (com.zhouyou.http), not served here: only the members this app calls.
package com.zhouyou.http.interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads each response body as text and asks whether it means an expired session; if so, the answer
 * of responseExpired replaces the response.
 */
public abstract class BaseExpiredInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        MediaType contentType = response.body().contentType();
        byte[] bytes = response.body().bytes();
        String bodyString = new String(bytes,
                contentType == null ? StandardCharsets.UTF_8 : contentType.charset(StandardCharsets.UTF_8));
        response = response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
        if (isResponseExpired(response, bodyString)) {
            return responseExpired(chain, bodyString);
        }
        return response;
    }

    public abstract boolean isResponseExpired(Response response, String bodyString);

    public abstract Response responseExpired(Chain chain, String bodyString);
}
