/*
 * Sets up shared state once per process. onCreate first stores the instance for getInstance. It
 * then starts the HTTP clients, the toast helper, the chat and push clients, the album picker with
 * a Glide image loader and the utility library. Last, it registers CallReceiver for the chat
 * client's incoming-call broadcast. getInstance returns null until onCreate has run.
 */
package com.velsavex.community;

import android.app.Application;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.hyphenate.chat.EMClient;
import com.lzy.okgo.OkGo;
import com.velsavex.community.video.CallReceiver;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;
import com.zhouyou.http.EasyHttp;

import cn.jpush.android.api.JPushInterface;

/**
 * Keeps the application instance and sets up the libraries before any screen runs.
 */
public class App extends Application {

    /** EasyHttp base URL: the system property "community.server", else the app's server. */
    public static final String SERVER_URL = System.getProperty("community.server", "https://faceyes.example");

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any library setup, so getInstance is already non-null while the steps below
        // run.
        instance = this;
        // MyTokenInterceptor is added per request by the callers, not here.
        EasyHttp.init(this);
        // Relative paths later given to EasyHttp.post, such as the bills path in BillActivity, are
        // resolved against this base.
        EasyHttp.getInstance().setBaseUrl(SERVER_URL);
        OkGo.getInstance().init(this);
        ToastUtils.init(this);
        // Must run before the receiver registration below, which asks this client for its call
        // manager's broadcast action.
        EMClient.getInstance().init(this);
        JPushInterface.init(this);
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new AlbumLoader() {
                    @Override
                    public void load(ImageView imageView, AlbumFile albumFile) {
                        // Album files go to the path overload, so both kinds of image are loaded
                        // through Glide.
                        load(imageView, albumFile.getPath());
                    }

                    @Override
                    public void load(ImageView imageView, String url) {
                        Glide.with(imageView.getContext()).load(url).into(imageView);
                    }
                })
                .build());
        Utils.init(this);
        // Registered on the application itself, so the receiver stays registered for as long as
        // the process lives.
        registerReceiver(new CallReceiver(), new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction()));
    }
}
