/*
 * Hosts an AgentWeb page inside lay_web_main and pushes user data to it through JavaScript calls.
 * onCreate reads the url, id and isOrder extras, then initWeb loads the page. Each finished page
 * load runs sendUserMessage, which calls the page's getMessage function with a JSON object. Each
 * resume after the first successful push does the same. Results for picked or captured images are
 * forwarded to the page as strings, and the AgentWeb lifecycle is driven from the matching
 * activity callbacks.
 */
package com.velsavex.community.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.statics.Constant;
import com.velsavex.community.utils.ImageUtil;
import com.velsavex.community.utils.SpUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebMessageActivity extends BaseActivity {
    private static final String TAG = "WebMessageActivity";

    private LinearLayout layMain;
    private TextView tv_message;
    private ImageView iv_back;
    private AgentWeb mAgentWeb;
    private IWXAPI mWXApi;

    private int mTargetScene = 0;
    /**
     * Request code whose result forwards Constant.H5_IMAGE_CACHE to the page's getPicData
     * function.
     */
    private static final int REQUEST_IMAGE = 100;
    /**
     * Request code whose result is read from photoUri and sent, base64 encoded, to the page's
     * getImageData function.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int WEB_RESUME = 102;

    private String url;
    private String id;
    private boolean isOrder;
    private Uri photoUri;

    private  CustomHandler mHandler ;

    /**
     * Becomes true once sendUserMessage has called getMessage without an exception; onResume
     * resends data only after that.
     */
    private boolean isFirst = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new CustomHandler(this);

        // Extras from the starting Intent: url and id are null when absent, while isOrder defaults
        // to false.
        url= getIntent().getStringExtra("url");
        id= getIntent().getStringExtra("id");
        isOrder= getIntent().getBooleanExtra("isOrder", false);
        Log.d(TAG, "onCreate: url=" + url);
        Log.d(TAG, "onCreate: id=" + id);
        Log.d(TAG, "onCreate: isOrder=" + isOrder);
        // The views must be bound before initWeb, which attaches the web view to layMain and
        // writes page titles into tv_message.
        layMain = findViewById(R.id.lay_web_main);
        tv_message = findViewById(R.id.tv_message);
        iv_back = findViewById(R.id.iv_back);

        //webview设置
        initWeb();

        iv_back.setOnClickListener((v) -> {finish();});
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();

        // On returning to the activity after data has been pushed once, the id is reloaded from
        // the notice_id preference (empty by default) and sent to the page again.
        if(mAgentWeb != null && isFirst){
            url= "https://portal.example/app/message";
            id= SpUtil.getString(getApplication(), "notice_id", "");
            Log.i(TAG, "onResume: id");
            //发送消息
            sendUserMessage();

        }
    }

    @Override
    public void onBackPressed() {
        // back() first steps through the web view's history; the activity closes only when there
        // is nothing to go back to.
        if (!mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAgentWeb.getWebLifeCycle().onDestroy();
        // Drops pending CustomHandler messages, which ends its self-rescheduling loop together
        // with the activity.
        mHandler.removeCallbacksAndMessages(null);
        // Clears the shared image cache so a later REQUEST_IMAGE result does not forward this
        // session's image string.
        Constant.H5_IMAGE_CACHE = "";
    }


    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // A picked image is expected to already sit in Constant.H5_IMAGE_CACHE; the string is
        // passed as-is to getPicData, and the JavaScript return value is only logged.
        if(requestCode==REQUEST_IMAGE &&resultCode == Activity.RESULT_OK){
            Log.d(TAG, "onActivityResult: " +Constant.H5_IMAGE_CACHE);
            //拍完照后得到图片的base64编码，然后h5把处理完的图片返回给Android
            mAgentWeb.getJsAccessEntrace().quickCallJs("getPicData", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d(TAG, "onReceiveValue: value=" + value);
                }
            }, Constant.H5_IMAGE_CACHE);
        }else if(requestCode==REQUEST_CAMERA &&resultCode == Activity.RESULT_OK){

            try {
                // The captured photo is read back from photoUri; any exception while opening,
                // decoding or calling the page is caught and only printed, and then nothing is
                // sent.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
                String base64 = ImageUtil.bitmapToBase64(bitmap);
                Log.d(TAG, "onActivityResult: " + base64);
                //拍完照后得到图片的base64编码，然后h5把处理完的图片返回给Android
                mAgentWeb.getJsAccessEntrace().quickCallJs("getImageData", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d(TAG, "onReceiveValue: value=" + value);
                    }
                }, base64);

                // The base64 string is already built, so the bitmap's pixel memory can be released
                // here.
                bitmap.recycle();

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * 页面加载
     */
    private void initWeb() {

        // The web view fills layMain and shows AgentWeb's default progress indicator; go(url)
        // starts loading at once.
        mAgentWeb=AgentWeb.with(this)
                .setAgentWebParent(layMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient(){

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        Log.d(TAG, "onPageFinished: title=" + title);
                        // The page title replaces the text in the header TextView.
                        tv_message.setText(title);
                    }
                })
                .setWebViewClient(new WebViewClient(){

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Every finished load pushes the user data again, so a freshly loaded page
                        // always receives it.
                        Log.d(TAG, "onPageFinished: url=" + url);

                        //发送消息
                        sendUserMessage();
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);

        // These settings are applied after go(url) has been called; they enable DOM storage and
        // file access, including from file URLs, which the page's image upload relies on.
        WebSettings webSettings = mAgentWeb.getWebCreator().getWebView().getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);//解决h5 上传图片打不开文件的问题

    }

    //进到消息页时，给前端h5页面传数据
    private void sendUserMessage(){
        Log.i(TAG, "sendUserMessage: ");
        // Builds an object with phone, id and isOrder. Phone comes from the phone preference with
        // an empty default, and if id is null, JSONObject.put leaves the id key out.
        try {
            JSONObject data = new JSONObject();
            data.put("phone", SpUtil.getString(this, "phone",""));
            data.put("id", id);
            data.put("isOrder", isOrder);
            mAgentWeb.getJsAccessEntrace().quickCallJs("getMessage", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d(TAG, "onReceiveValue: value=" + value);
                }
            }, data.toString());
            // Set only after the call is issued, so an exception while building the JSON keeps
            // onResume from resending.
            isFirst = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds an AgentWeb and a Context passed to its constructor; it declares no methods.
     */
    class AndroidInterface {

        private  Context context;
        private  AgentWeb agent;

        public AndroidInterface(AgentWeb agent, Context context) {
            this.agent = agent;
            this.context = context;
        }

    }




    /**
     * 使用静态内部类+弱引用的方式优化Handler
     */
    private static class CustomHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued.
         */
        private final WeakReference<WebMessageActivity> mTarget;

        private CustomHandler(WebMessageActivity activity) {
            super();
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebMessageActivity activity = mTarget.get();
            // Stops handling once the activity has been collected.
            if (activity == null) {
                return;
            }
            //调用JS接口刷新图片
            activity.mAgentWeb.getJsAccessEntrace().quickCallJs("getPicData", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d(TAG, "onReceiveValue: value=" + value);
                }
            }, "123456");
            // Reschedules itself with what 1 every 10000 ms, so once started it keeps calling
            // getPicData until onDestroy removes the messages.
            sendEmptyMessageDelayed(1, 10000);
        }
    }



}
