// Stand-in for AgentWeb (com.just.agentweb), not served here: only the members this app calls.
package com.just.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * An android.webkit.WebView with JavaScript on, added (in a FrameLayout, under the default
 * indicator when asked for) to the parent given to the builder.
 */
public class AgentWeb {
    private final FrameLayout mFrame;
    private final WebView mWebView;
    private final JsAccessEntrace mJsAccessEntrace = new JsAccessEntrace();
    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle();
    private final WebCreator mWebCreator = new WebCreator();
    private final JsInterfaceHolder mJsInterfaceHolder = new JsInterfaceHolder();

    private AgentWeb(AgentBuilder builder) {
        Activity activity = builder.activity;
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(builder.webViewClient);
        mWebView.setWebChromeClient(builder.webChromeClient);
        mFrame = new FrameLayout(activity);
        mFrame.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.defaultIndicator) {
            ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            mFrame.addView(indicator, new FrameLayout.LayoutParams(-1, height));
            builder.webChromeClient.indicator = indicator;
        }
        builder.parent.addView(mFrame, builder.layoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    /** Goes back in the page history when it can; false when there is nothing to go back to. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return mJsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean defaultIndicator;
        private WebChromeClient webChromeClient = new WebChromeClient();
        private WebViewClient webViewClient = new WebViewClient();

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A thin progress bar over the top of the page while it loads. */
        public AgentBuilder useDefaultIndicator() {
            defaultIndicator = true;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        private PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * ready() does no work in this stub, since createAgentWeb has already built and attached
         * the WebView, unlike AgentWeb, where ready() does the page setup and go() calls it first
         * when it has not run.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.mWebView.loadUrl(url);
            return agentWeb;
        }
    }

    public class JsAccessEntrace {

        /**
         * Evaluates method(params...) in the page, each param as a JavaScript string; from another
         * thread it is run on the main thread.
         */
        public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                js.append(JSONObject.quote(params[i]));
            }
            js.append(')');
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mWebView.evaluateJavascript(js.toString(), callback);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> mWebView.evaluateJavascript(js.toString(), callback));
            }
        }
    }

    public class WebLifeCycle {

        public void onResume() {
            mWebView.onResume();
        }

        public void onPause() {
            mWebView.onPause();
        }

        public void onDestroy() {
            mFrame.removeView(mWebView);
            mWebView.destroy();
        }
    }

    public class WebCreator {

        public WebView getWebView() {
            return mWebView;
        }
    }

    public class JsInterfaceHolder {

        /** The object's @JavascriptInterface methods become window.name in the page. */
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            mWebView.addJavascriptInterface(object, name);
            return this;
        }
    }
}
