/*
 * Shows one of two fixed web pages in a WebView, chosen by the "type" extra that onCreate reads
 * once; the back button only finishes the activity.
 */
package com.velsavex.community.ui.mine.setting.about;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;

public class ServerActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.velsavex_web)
    WebView velsavexWeb;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is 0, and any value other than 1 loads the clause page and leaves the
        // layout's title unchanged.
        type = getIntent().getIntExtra("type",0);
        if (type == 1){
            tvTitle.setText("隐私条款");
            velsavexWeb.loadUrl("https://www.vendor.example/law.html");
        } else {
            velsavexWeb.loadUrl("https://www.vendor.example/clause.html");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server;
    }


    @OnClick({R.id.btn_back})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
