/*
 * Checks each HTTP response body for an expired session and reacts to one. isResponseExpired flags
 * bodies whose status is "127". responseExpired then sends the user to LoginActivity, posts a
 * logout event, clears the login flags and signs out of chat, and returns a 401 response that
 * carries the original body. refreshToken logs in again synchronously with the saved credentials
 * and stores the new token under "token". processAccessTokenError resends a request with that
 * token as a Bearer header.
 */
package com.velsavex.community.interceptor;

import android.content.Intent;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.velsavex.community.App;
import com.velsavex.community.bean.ErrorBean;
import com.velsavex.community.bean.LoginResultDataBean;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.bean.LoginBean;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.JsonUtils;
import com.velsavex.community.utils.SpUtil;
import com.solbetro.develop.library.tools.utils.VMLog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.interceptor.BaseExpiredInterceptor;
import com.zhouyou.http.request.PostRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

public class MyTokenInterceptor extends BaseExpiredInterceptor {
    private ErrorBean apiResult;
    private LogoutEvent logoutEvent;

    @Override
    public boolean isResponseExpired(Response response, String bodyString) {
        // Every body is parsed as ErrorBean. responseExpired parses the body it is given again, as
        // requests running at once share this instance and this field.
        Gson gson = new Gson();
        // Gson returns null for an empty body, and that case is reported as not expired.
        apiResult = gson.fromJson(bodyString, ErrorBean.class);
        if (apiResult != null) {
            return apiResult.getStatus().equals("127");
        }
        return false;
    }

    @Override
    public Response responseExpired(Interceptor.Chain chain, String bodyString) {
        try {
            // A null status makes the switch throw. The catch below absorbs it, so the 401
            // response is still returned.
            switch (new Gson().fromJson(bodyString, ErrorBean.class).getStatus()) {
                case "127":
                    Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context and not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    App.getInstance().startActivity(intent);
                    logoutEvent = new LogoutEvent();
                    logoutEvent.setMessage("logout");
                    EventBus.getDefault().post(logoutEvent);
                    // Chat logout runs asynchronously here and again with the blocking call below.
                    // The ISLOGIN and IS_FIRST flags are cleared between the two.
                    signOut(SpUtil.getString(App.getInstance(), SharepreferenceString.PHONE, ""));
                    SpUtil.putBoolean(App.getInstance(), SharepreferenceString.ISLOGIN, false);
                    SpUtil.putBoolean(App.getInstance(), SharepreferenceString.IS_FIRST, false);
                    EMClient.getInstance().logout(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The refusal goes on to the caller as a 401 answer with the same body, so its error
        // callback reads the status and message.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized")
                .body(ResponseBody.create(MediaType.parse("application/json;charset=utf-8"), bodyString)).build();
    }


    public void refreshToken() {
        final LoginBean loginBean = new LoginBean();
        loginBean.setName(SpUtil.getString(App.getInstance().getApplicationContext(), "user", ""));
        // Both credentials come from preferences, with fallbacks for when nothing is stored.
        loginBean.setPassword(SpUtil.getString(App.getInstance().getApplicationContext(), "password", "YOUR_DEFAULT_PASSWORD"));
        PostRequest loginApi = EasyHttp.post("/facex/api/v3/raccount/jlogin")
                .upJson(JsonUtils.toJson(loginBean))
                .syncRequest(true);

        loginApi.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Only failures caused by an HTTP error response are read. Network or parse
                // failures are dropped without a message.
                if (e.getCause() instanceof HttpException) {
                    HttpException httpException = (HttpException) e.getCause();
                    String errorBody;
                    try {
                        errorBody = httpException.response().errorBody().string();
                        //其实错误信息已经存在 errorBody 中了 我们只需要正常解析即可
                        ErrorBean result = JsonUtils.fromJson(errorBody, ErrorBean.class);
                        // Status "124" gets a prompt to log out and log in again, ahead of the
                        // server message. Any other status shows the server message alone.
                        if (result.getStatus().equals("124")) {
                            ToastUtils.show("失败，请退出重新登录" + result.getMessage());
                        } else {
                            ToastUtils.show(result.getMessage());
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(String loginResult) {
                LoginResultDataBean bean = JsonUtils.fromJson(loginResult, LoginResultDataBean.class);
                // Only status "0" stores a token, and that token is the one
                // processAccessTokenError later reads.
                if (bean.getStatus().equals("0")) {
                    //使用sp保存token数据
                    SpUtil.putString(App.getInstance().getApplicationContext(), "token", bean.getToken());
                } else {

                    ToastUtils.show("失败，请退出重新登录:" + bean.getMessage());
                }
            }
        });
    }

    private Response processAccessTokenError(Interceptor.Chain chain, Request request) throws IOException {
        // The request is rebuilt from chain.request(), not from the request parameter, and
        // header() replaces any existing Authorization value.
        request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + SpUtil.getString(App.getInstance().getApplicationContext(), "token", ""))
                .build();

        return chain.proceed(request);
    }

    public void signOut(String account) {
        // Unbinding the device token is asked for only while the chat client is connected.
        EMClient.getInstance().logout(EMClient.getInstance().isConnected(), new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // A failed chat logout is only logged, and nothing is retried.
                String errorMsg = "注销失败: " + code + "; " + message;
                VMLog.i(errorMsg);
            }
        });
    }
}
