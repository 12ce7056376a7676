/*
 * Shows the app's version name and opens ServerActivity for either of two documents. The terms
 * link starts it with no extras, so ServerActivity falls back to its default type 0, while the law
 * link passes type 1.
 */
package com.velsavex.community.ui.mine.setting.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.utils.PhoneManagerUtil;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the version lookup fails, the stack trace is printed and the layout's own text stays
        // in place.
        try {
            tvVersion.setText("版本号 " + PhoneManagerUtil.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_velsavex;
    }


    @OnClick({R.id.iv_back, R.id.tv_server, R.id.tv_law})
    public void OnClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_server:
                Intent intent = new Intent(this, ServerActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_law:
                Intent lawIntent = new Intent(this, ServerActivity.class);
                // type 1 makes ServerActivity set the privacy title and load the law page.
                lawIntent.putExtra("type",1);
                startActivity(lawIntent);
                break;
        }
    }

}
