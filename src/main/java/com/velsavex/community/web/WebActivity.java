/*
 * Hosts a web page in an AgentWeb view and lets that page call native features through a
 * JavaScript object named "android": photo capture, album or camera picking, WeChat mini-program
 * sharing, and WeChat or Alipay payment. Each bridge call is posted to the main thread and runs
 * only while the shown page has the scheme, host and port of the url passed in the intent. Results
 * go back to the page by calling its JavaScript functions: getPlatformInfo after each page load
 * and resume, getPicData after the detect screen, getImageData after picking, shareComplete on
 * resume after a share, and payComplete after either payment. WeChat payment results arrive as a
 * "wx_pay_result" broadcast, and Alipay results as a Handler message from a worker thread.
 */
package com.velsavex.community.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.PayResult;
import com.velsavex.community.camera.DetectActivity;
import com.velsavex.community.statics.Constant;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.mine.personal.EditIdcardActivity;
import com.velsavex.community.ui.mine.wallet.PayResultPropertyActivity;
import com.velsavex.community.utils.ImageUtil;
import com.velsavex.community.utils.SpUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";
    /**
     * One id serves three uses: creating the WeChat API object, registering the app (also again on
     * each refresh broadcast), and the appId of every payment request.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private ImageView imgBack;
    private TextView txtTitle;
    /**
     * Read from the intent; it is both the first page loaded and the reference that isOpenedPage
     * compares every later page against.
     */
    private String url;
    /**
     * platInfo and roleInfo are parsed with new JSONObject in sendUserMessage, so each must hold a
     * JSON object text; if either fails to parse, the whole user message for that call is dropped.
     */
    private String platInfo;
    private String roleInfo;
    private LinearLayout layMain;
    private AgentWeb mAgentWeb;
    private LoadingPopupView mLoadingPopup;
    /**
     * Set by the picker result callbacks, which fire while the activity is not yet resumed;
     * onResume shows the wait dialog once and clears the flag.
     */
    private boolean needShowDialog = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle = findViewById(R.id.txt_web_title);
        imgBack = findViewById(R.id.iv_web_back);
        url = getIntent().getStringExtra("url");
        platInfo = getIntent().getStringExtra("platInfo");
        roleInfo = getIntent().getStringExtra("roleInfo");
        Log.d(TAG, "onCreate: url=" + url);
        Log.d(TAG, "onCreate: platInfo=" + platInfo);
        Log.d(TAG, "onCreate: roleInfo=" + roleInfo);
        initBroadcast();
        layMain = findViewById(R.id.lay_web_main);
        // initWeb must run before the back listener, onResume and the receivers use mAgentWeb,
        // since they dereference it without a check.
        initWeb();
        regToWx();
        // The back icon first steps back through the web history; only when AgentWeb reports
        // nothing to go back to does the screen itself close.
        imgBack.setOnClickListener((v) -> {
            if (!mAgentWeb.back()) {
                WebActivity.super.onBackPressed();
            }
        });
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay_result");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Turns the "status" extra (-1 when absent) into {"status":n} for the page's payComplete; only
     * status 0 also opens the payment result screen, with "methon" 1 where the Alipay path passes
     * 0.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "wx_pay_result":
                    Log.d(TAG, "onReceive: WX_PAY_RESULT");
                    int status = intent.getIntExtra("status", -1);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("status", status);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    mAgentWeb.getJsAccessEntrace().quickCallJs("payComplete", value -> Log.d(TAG, "onReceiveValue: value=" + value), data.toString());
                    if (status == 0) {
                        Intent it = new Intent(WebActivity.this, PayResultPropertyActivity.class);
                        it.putExtra("methon", 1);
                        startActivity(it);
                    }
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    /**
     * Set only after a share request is sent; the next onResume, normally on return from WeChat,
     * calls shareComplete once and clears it, whatever the share outcome was.
     */
    private boolean isToShare = false;

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        // AgentWeb's own lifecycle hooks are forwarded here and in onPause and onDestroy so the
        // WebView pauses and resumes with the activity.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
        if (needShowDialog) {
            showWaitDialog();
        }
        needShowDialog = false;
        if (isToShare) {
            mAgentWeb.getJsAccessEntrace().quickCallJs("shareComplete", value -> Log.d(TAG, "onReceiveValue: value=" + value));
        }
        isToShare = false;
        // Resending the user info on every resume lets a value stored while the user was away,
        // such as cardid, reach the page without a reload.
        if(mAgentWeb != null){
            Log.i(TAG, "onResume: mAgentWeb");
            sendUserMessage();
        }
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAgentWeb.getWebLifeCycle().onDestroy();
        // The shared image cache is emptied so a later screen does not forward a stale picture.
        Constant.H5_IMAGE_CACHE = "";
        // Both receivers registered in onCreate are removed here; each is registered once, so each
        // is unregistered once.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(wxRefreshReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // The picture does not come back in the result intent but through the shared
        // Constant.H5_IMAGE_CACHE, which takePhoto clears before launching; an empty cache means
        // nothing was produced and the page is not called, and resultCode is not checked.
        if (requestCode == REQUEST_IMAGE && Constant.H5_IMAGE_CACHE.length() > 0) {
            Log.d(TAG, "onActivityResult: " + Constant.H5_IMAGE_CACHE);
            mAgentWeb.getJsAccessEntrace().quickCallJs("getPicData", value -> Log.d(TAG, "onReceiveValue: value=" + value), Constant.H5_IMAGE_CACHE);
        }
    }

    /**
     * Builds the web view, starts loading url, then adjusts settings and adds the bridge; pages
     * call the bridge as window.android.<method>.
     */
    private void initWeb() {
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传人AgentWeb 的父控件。
                .useDefaultIndicator()// 使用默认进度条
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        Log.d(TAG, "onReceivedTitle: title=" + title);
                        txtTitle.setText(title);
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String paramString) {
                        super.onPageFinished(view, paramString);
                        Log.d(TAG, "onPageFinished: url=" + paramString);
                        // The title is set again when loading finishes, so the bar still shows the
                        // page title if the title callback did not run for this load.
                        txtTitle.setText(view.getTitle());
                        // Every finished load tries to send the user info; isOpenedPage inside
                        // sendUserMessage drops it for pages on other sites.
                        sendUserMessage();
                    }

                })
                .createAgentWeb()
                .ready()
                .go(url);
        WebSettings settings = mAgentWeb.getWebCreator().getWebView().getSettings();
        settings.setDomStorageEnabled(true);
        // Pages may use file access, but the next two settings stop file-URL pages from reading
        // other files or crossing origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this));
    }

    private IWXAPI mWXApi;
    private BroadcastReceiver wxRefreshReceiver;

    /**
     * Registers the app id with WeChat, and registers it again whenever WeChat broadcasts its
     * refresh action.
     */
    private void regToWx() {
        mWXApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        mWXApi.registerApp(WX_APP_ID);
        registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive: WX");
                mWXApi.registerApp(WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    /** Whether the page shown is on the scheme, host and port of the url this screen opened. */
    private boolean isOpenedPage() {
        // String.valueOf turns a null current url into "null", which parses with no scheme or
        // host, so it never matches a real url; getPort gives -1 when no port is written, so an
        // explicit default port on one side and none on the other counts as a different page.
        Uri page = Uri.parse(String.valueOf(mAgentWeb.getWebCreator().getWebView().getUrl())), opened = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), opened.getScheme()) && TextUtils.equals(page.getHost(), opened.getHost())
                && page.getPort() == opened.getPort();
    }

    /** Runs what the page asks on the main thread, only for the page this screen opened. */
    private void runForOpenedPage(Runnable action) {
        // Bridge methods are called off the main thread, and WebView getUrl must be read on the
        // main thread, so the check and the action both run inside the posted runnable, judged
        // against the page shown at that moment.
        runOnUiThread(() -> {
            if (isOpenedPage()) {
                action.run();
            }
        });
    }

    /** Only the page this screen opened gets the user: a page it leads to on another site does not. */
    private void sendUserMessage() {
        // Called from onResume and from onPageFinished, both on the main thread, which getUrl
        // inside isOpenedPage needs.
        if (!isOpenedPage()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", SpUtil.getString(this, "phone", ""));
            jsonObject.put("personid", SpUtil.getString(this, "personid", ""));
            // Nested as parsed objects rather than strings, so the page receives them as JSON
            // structures.
            jsonObject.put("platInfo", new JSONObject(platInfo));
            jsonObject.put("roleInfo", new JSONObject(roleInfo));
            jsonObject.put("cardid", SpUtil.getString(this, "cardid", ""));
            Log.i(TAG, "sendUserMessage: "+jsonObject.toString());
            mAgentWeb.getJsAccessEntrace().quickCallJs("getPlatformInfo", value -> Log.d(TAG, "sendUserMessage onReceiveValue: value=" + value), jsonObject.toString());
            // cardid is cleared after one successful send, so the page sees it once and later
            // calls send an empty string; if building the message throws, it is kept for the next
            // try.
            SpUtil.putString(this,"cardid","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int REQUEST_IMAGE = 100;
    private static final int REQUEST_CAMERA = 101;

    /**
     * Expects JSON with "sourceType" "album" (plus an int "count" for the picker limit) or
     * "camera"; any other value does nothing, and a missing key throws a JSONException that is
     * caught and logged.
     */
    private void gotoCamera(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            switch (jsonObject.getString("sourceType")) {
                case "album":
                    int count = jsonObject.getInt("count");
                    Album.image(WebActivity.this)
                            .multipleChoice()
                            .selectCount(count)
                            .camera(true)
                            .onResult(result -> {
                                Log.d(TAG, "gotoCamera: ");
                                needShowDialog = true;
                                // Compression and Base64 encoding run on a new thread to keep the
                                // main thread free; the dialog flagged above is dismissed once the
                                // page's getImageData call returns.
                                new Thread(() -> {
                                    Log.d(TAG, "gotoCamera: choose size=" + result.size());
                                    JSONArray jsonArray = new JSONArray();
                                    for (AlbumFile albumFile : result) {
                                        // Each picked file is compressed and encoded in pick
                                        // order, so the page receives an array of Base64 strings
                                        // matching its selection order.
                                        String res = ImageUtil.bitmapToBase64(compressImage(albumFile.getPath()));
                                        jsonArray.put(res);
                                    }
                                    Log.d(TAG, "gotoCamera: Compress complete");
                                    mAgentWeb.getJsAccessEntrace().quickCallJs("getImageData", value -> {
                                        Log.d(TAG, "onReceiveValue: value=" + value);
                                        runOnUiThread(this::dismissWaitDialog);
                                    }, jsonArray.toString());
                                }).start();
                            }).onCancel(result -> Log.d(TAG, "onCancel: result=" + result)).start();
                    break;
                case "camera":
                    Album.camera(WebActivity.this)
                            .image()
                            .onResult(result -> {
                                needShowDialog = true;
                                new Thread(() -> {
                                    Log.d(TAG, "onAction: after take photo");
                                    JSONArray jsonArray = new JSONArray();
                                    // The camera result is the path of the new photo, sent as a
                                    // one-element array so the page handles both sources the same
                                    // way.
                                    String res = ImageUtil.bitmapToBase64(compressImage(result));
                                    jsonArray.put(res);
                                    Log.d(TAG, "gotoCamera: Compress complete");
                                    mAgentWeb.getJsAccessEntrace().quickCallJs("getImageData", value -> {
                                        Log.d(TAG, "onReceiveValue: value=" + value);
                                        runOnUiThread(this::dismissWaitDialog);
                                    }, jsonArray.toString());
                                }).start();
                            }).onCancel(result -> Log.d(TAG, "onCancel: result=" + result)).start();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the image to fit within 640 by 640 at JPEG-style quality 50 and returns the bitmap,
     * or null when reading the file fails.
     */
    private Bitmap compressImage(String path) {
        try {
            return new Compressor(this)
                    .setQuality(50)
                    .setMaxHeight(640)
                    .setMaxWidth(640)
                    .compressToBitmap(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects JSON keys webpageUrl, type (a numeric string parsed to int), userName, path, title
     * and description; any missing key or a non-numeric type throws before sendReq, so isToShare
     * stays false and nothing is sent.
     */
    private void shareToWX(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = jsonObject.getString("webpageUrl"); // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = Integer.parseInt(jsonObject.getString("type"));// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = jsonObject.getString("userName");     // 小程序原始id
            miniProgramObj.path = jsonObject.getString("path");            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = jsonObject.getString("title");                    // 小程序消息title
            msg.description = jsonObject.getString("description");               // 小程序消息desc
            msg.thumbData = getThumb();                      // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            // The card is sent to a single chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(req);
            isToShare = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the bundled logo as PNG for the card thumbnail; PNG is lossless, so the quality
     * value 100 has no effect.
     */
    private byte[] getThumb() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_face);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Each call creates a new popup and keeps only the latest in mLoadingPopup, so
     * dismissWaitDialog closes only the most recent one.
     */
    private void showWaitDialog() {
        runOnUiThread(() -> {
            mLoadingPopup = (LoadingPopupView) new XPopup.Builder(WebActivity.this)
                    .asLoading("请稍后")
                    .show();
        });

    }

    private void dismissWaitDialog() {
        runOnUiThread(() -> {
            if (mLoadingPopup != null) {
                mLoadingPopup.dismiss();
            }
        });
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the main thread, so handleMessage runs there even though aliPay posts from a
     * worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    JSONObject param = new JSONObject();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            param.put("status", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(WebActivity.this, PayResultPropertyActivity.class);
                        intent.putExtra("methon", 0);
                        startActivity(intent);
                        mAgentWeb.getJsAccessEntrace().quickCallJs("payComplete", value -> Log.d(TAG, "onReceiveValue: value=" + value), param.toString());
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        try {
                            param.put("status", -2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAgentWeb.getJsAccessEntrace().quickCallJs("payComplete", value -> Log.d(TAG, "onReceiveValue: value=" + value), param.toString());
                    } else {
                        try {
                            param.put("status", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mAgentWeb.getJsAccessEntrace().quickCallJs("payComplete", value -> Log.d(TAG, "onReceiveValue: value=" + value), param.toString());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Needs partnerId, prepayId, packageValue, nonceStr, timeStamp, sign and orderNo; the outcome
     * is not read here, since the "wx_pay_result" receiver handles that action.
     */
    private void payByWX(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            PayReq request = new PayReq();
            request.appId = WX_APP_ID;
            request.partnerId = jsonObject.getString("partnerId");
            request.prepayId = jsonObject.getString("prepayId");
            request.packageValue = jsonObject.getString("packageValue");
            request.nonceStr = jsonObject.getString("nonceStr");
            request.timeStamp = jsonObject.getString("timeStamp");
            request.sign = jsonObject.getString("sign");
            mWXApi.sendReq(request);
            // orderNo is stored only after sendReq, so if it is missing the payment request has
            // already gone out but no order id is saved.
            SpUtil.putString(getApplication(), SharepreferenceString.ORDER_ID, jsonObject.getString("orderNo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aliPay only starts a thread and returns, so orderNo is saved while the payment is still
     * running.
     */
    private void payByAli(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            aliPay(jsonObject.getString("alipay_param"));
            SpUtil.putString(getApplication(), SharepreferenceString.ORDER_ID, jsonObject.getString("orderNo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a request id of the type followed by the current millisecond count, or the count alone
     * when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Each bridge method logs, queues its work through runForOpenedPage and returns its own name
     * at once, so the page gets an acknowledgement, not the result.
     */
    class AndroidInterface {

        private AgentWeb agent;
        private Context context;

        public AndroidInterface(AgentWeb agent, Context context) {
            this.agent = agent;
            this.context = context;
        }

        @JavascriptInterface
        public String takePhoto() {
            Log.d(TAG, "takePhoto: ");
            runForOpenedPage(() -> {
                // Clearing the cache before launching the detect screen with type 2 ensures
                // onActivityResult forwards only an image taken this time.
                Constant.H5_IMAGE_CACHE = "";
                Intent intent = new Intent(WebActivity.this, DetectActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUEST_IMAGE);
            });
            return "takePhoto";
        }

        @JavascriptInterface
        public String takeImage(String data) {
            Log.d(TAG, "takeImage: " + data);
            runForOpenedPage(() -> gotoCamera(data));
            return "takeImage";
        }

        @JavascriptInterface
        public String wxShare(String data) {
            Log.d(TAG, "wxShare: " + data);
            runForOpenedPage(() -> shareToWX(data));
            return "wxShare";
        }

        @JavascriptInterface
        public String wxPay(String data) {
            Log.d(TAG, "wxPay: " + data);
            runForOpenedPage(() -> payByWX(data));
            return "wxPay";
        }

        @JavascriptInterface
        public String aliPay(String data) {
            Log.d(TAG, "aliPay: " + data);
            runForOpenedPage(() -> payByAli(data));
            return "aliPay";
        }

        @JavascriptInterface
        public String closeWebview() {
            Log.d(TAG, "closeWebview: ");
            runForOpenedPage(WebActivity.this::finish);
            return "closeWebview";
        }
        @JavascriptInterface
        public String navigateToAuth(){
            // The intent is built on the bridge thread, but it is started only if the opened-page
            // check passes on the main thread.
            Intent intent = new Intent(WebActivity.this, EditIdcardActivity.class);
            runForOpenedPage(() -> startActivity(intent));
            return "navigateToAuth";
        }
    }


    /**
     * payV2 blocks until the payment ends, so it runs on its own thread; the result map is handed
     * to mHandler as an SDK_PAY_FLAG message for processing on the main thread.
     */
    public void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WebActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
