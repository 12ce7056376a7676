/*
 * Handles the back, About and logout buttons. Logout opens the login screen and posts a
 * LogoutEvent so listening screens close. It then signs out through MyTokenInterceptor with the
 * stored phone, clears the login and first-run flags, logs out of the chat client and finishes.
 */
package com.velsavex.community.ui.mine.setting;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.hyphenate.chat.EMClient;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.mine.setting.about.AboutActivity;
import com.velsavex.community.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置: About and log out.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @OnClick({R.id.iv_back, R.id.rl_about, R.id.tv_logout})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    /**
     * The steps MyTokenInterceptor takes when the server answers status 127.
     */
    private void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TOP removes any activities above an existing login screen in its
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        LogoutEvent logoutEvent = new LogoutEvent();
        logoutEvent.setMessage("logout");
        EventBus.getDefault().post(logoutEvent);
        // Gets an empty string when no phone is stored.
        new MyTokenInterceptor().signOut(SpUtil.getString(getApplication(), SharepreferenceString.PHONE, ""));
        SpUtil.putBoolean(getApplication(), SharepreferenceString.ISLOGIN, false);
        SpUtil.putBoolean(getApplication(), SharepreferenceString.IS_FIRST, false);
        // true also unbinds the device token from the chat client's push.
        EMClient.getInstance().logout(true);
        finish();
    }
}
