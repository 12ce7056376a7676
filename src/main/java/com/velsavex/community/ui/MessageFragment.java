/*
 * Builds an AgentWeb page inside the fragment's container once the view exists. The web view's
 * resume, pause and destroy are tied to the fragment's own. After each finished page load, the
 * page's getMessage JavaScript function is called with a JSON object holding the stored phone. The
 * page's reply is only logged.
 */
package com.velsavex.community.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseFragment;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页: shows the message page that WebMessageActivity also loads and hands it the user's phone
 * through getMessage once the page has loaded.
 */
public class MessageFragment extends BaseFragment {
    private static final String TAG = "MessageFragment";

    @BindView(R.id.lay_web_main)
    LinearLayout layMain;
    /**
     * Created in onViewCreated, which runs before onResume, so the lifecycle overrides below find
     * it set.
     */
    private AgentWeb mAgentWeb;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWeb();
    }

    @Override
    public void onResume() {
        // The web view resumes before the fragment's own onResume and pauses before its onPause.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed together with the view, because initWeb builds a new web view each time the
        // view is created.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    private void initWeb() {
        mAgentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(layMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Runs after every finished load, including reloads and navigations, so
                        // the phone is sent again each time.
                        sendUserMessage();
                    }
                })
                .createAgentWeb()
                .ready()
                .go("https://portal.example/app/message");

        // DOM storage is turned on only after go has already started the first load.
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
    }

    private void sendUserMessage() {
        try {
            JSONObject data = new JSONObject();
            // An empty string is sent when no phone is stored.
            data.put("phone", SpUtil.getString(getContext(), SharepreferenceString.PHONE, ""));
            mAgentWeb.getJsAccessEntrace().quickCallJs("getMessage", value -> Log.d(TAG, "onReceiveValue: value=" + value), data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
