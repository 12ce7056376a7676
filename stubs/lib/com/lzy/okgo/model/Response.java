// Stand-in for OkGo (com.lzy.okgo), not served here: only the members this app calls.
package com.lzy.okgo.model;

/**
 * The outcome of a request: the body text of a 2xx answer, or the exception of the failure; the
 * raw OkHttp response (body still readable) whenever an answer came.
 */
public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
