package com.velsavex.community.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.velsavex.community.MainActivity;
import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.camera.DetectActivity;
import com.velsavex.community.statics.UserInfo;
import com.velsavex.community.ui.mine.setting.about.ServerActivity;
import com.velsavex.community.ui.mine.wallet.WalletActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandInTest {
    private static final String PHONE = "13812345678";
    /**
     * The login button's background colour when the number is complete and when it is not.
     */
    private static final int BLUE = 0xFF3D73DD, GREY = 0xFF666666;

    @Test
    public void asksForALoginCode() {
        // The launcher intent from the package manager makes sure LoginActivity is what the app
        // starts from.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        LoginActivity login = controller.get();
        EditText phone = login.findViewById(R.id.et_phone);
        View clear = login.findViewById(R.id.iv_clear_name);
        assertEquals(View.INVISIBLE, clear.getVisibility());
        phone.setText("1381234567");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Ten digits leave the button grey; the eleventh digit turns it blue.
        assertEquals(GREY, buttonColor(login));
        phone.append("8");
        assertEquals(BLUE, buttonColor(login));
        click(clear);
        assertEquals("", phone.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        phone.setText(PHONE);
        click(login, R.id.bt_login);
        assertEquals(PHONE, waitForStart(CodeVerifyActivity.class).getStringExtra("phone"));
        assertNotNull(server.codeFor(PHONE));
        // The number is saved once a code is sent.
        assertEquals(PHONE, prefs().getString("phone", ""));

        phone.setText("139");
        // After the screen goes to the background and comes back, the saved number replaces the
        // "139" typed meanwhile, and the button is blue again.
        controller.pause().stop().restart().start().resume();
        assertEquals(PHONE, phone.getText().toString());
        assertEquals(BLUE, buttonColor(login));
    }

    @Test
    public void numbersPhoneUtilsRefusesSendNoCode() throws Exception {
        // Refused for a wrong second digit, ten digits, a country prefix and dashes.
        String[] refused = {"12812345678", "1381234567", "+8613812345", "138-1234-56"};
        Activity login = launch();
        for (String bad : refused) {
            // The toast log is cleared each round, so an older toast cannot make the assertion
            // pass.
            ShadowToast.reset();
            ((EditText) login.findViewById(R.id.et_phone)).setText(bad);
            click(login, R.id.bt_login);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) login.findViewById(R.id.et_phone)).setText("13711112222");
        click(login, R.id.bt_login);
        waitForToast("用户不存在");
        // An unknown person gets a toast and no code, while a known one below goes on to the code
        // screen.
        assertNull(server.codeFor("13711112222"));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900001111");
        click(login, R.id.bt_login);
        assertEquals("13900001111", waitForStart(CodeVerifyActivity.class).getStringExtra("phone"));
        for (String bad : refused) {
            assertNull(server.codeFor(bad));
        }
    }

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        // Logging out first means the connection checked later must come from this login.
        EMClient.getInstance().logout(true);
        Activity loginScreen = launch();
        CodeVerifyActivity verify = askForCode(loginScreen, PHONE);
        View countdown = verify.findViewById(R.id.countdown);
        assertEquals("验证码已发送至 + 86 " + PHONE, text(verify, R.id.tv_phone));
        assertEquals("60s后重新获取", text(verify, R.id.tv_content));
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2.5f, app().getResources().getDisplayMetrics()),
                ((TextView) verify.findViewById(R.id.tv_content)).getTextSize(), 0.01f);
        assertFalse(countdown.isEnabled());
        // Sixty-one seconds of main-looper time run the 60 second countdown out, which re-enables
        // the resend control.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(verify, R.id.tv_content));
        assertTrue(countdown.isEnabled());
        click(countdown);
        waitUntil(() -> text(verify, R.id.tv_content).equals("60s后重新获取"));

        ((EditText) verify.findViewById(R.id.et_login_code)).setText(server.codeFor(PHONE));
        Intent main = waitForStart(MainActivity.class);
        assertTrue(main.getBooleanExtra("has_login_mob", false));
        assertEquals(32, prefs().getString("token", "").length());
        assertEquals(prefs().getString("token", ""), UserInfo.token);
        assertTrue(prefs().getBoolean("ISFIRT", false));
        assertTrue(EMClient.getInstance().isConnected());
        assertTrue(verify.isFinishing());
        assertTrue(loginScreen.isFinishing());
        MainActivity home = open(MainActivity.class, main);
        // The home screen masks the number, keeping the first three and last four digits.
        waitUntil(() -> text(home, R.id.tv_phone_mine).equals("138****5678"));
    }

    @Test
    public void aWrongCodeIsRefusedAndAPersonWithoutFaceRegistersOne() throws Exception {
        CodeVerifyActivity verify = askForCode(launch(), "13900001111");
        String code = server.codeFor("13900001111");
        EditText field = verify.findViewById(R.id.et_login_code);
        // Adding one modulo a million and padding to six digits always gives a different six-digit
        // code, e.g. "999999" becomes "000000".
        field.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        waitForToast("登录失败，请检查验证码");
        assertEquals("", prefs().getString("token", ""));

        field.setText(code);
        // A person without a face gets a token but is sent to face capture instead of the home
        // screen.
        waitForStart(DetectActivity.class);
        assertEquals("请跳转录入人脸界面", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getString("token", "").isEmpty());
        // The code screen stays open, so the person can come back to it from capture.
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(verify, R.id.tv_modify);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void readsTheTermsAndPrivacy() throws Exception {
        Activity login = launch();
        openTermsPage(login, R.id.tv_server, "用户协议", "https://www.vendor.example/clause.html");
        ServerActivity privacy = openTermsPage(login, R.id.tv_privacy, "隐私条款", "https://www.vendor.example/law.html");
        click(privacy, R.id.btn_back);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() throws Exception {
        MainActivity main = login(PHONE);
        // Waiting for the chat connection first makes the disconnected check below mean something.
        waitUntil(() -> EMClient.getInstance().isConnected());
        // Logging the same number in elsewhere invalidates this session, so the next request, here
        // the wallet's, is refused.
        loginElsewhere(PHONE);

        fromMine(main, R.id.rl_wallet, WalletActivity.class);
        Intent login = waitForStart(LoginActivity.class);
        // The clear-top flag drops the screens above login, and main is seen finishing.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        waitUntil(main::isFinishing);
        waitForToast("登录已过期，请重新登录");
        assertFalse(prefs().getBoolean("isLogin", true));
        assertFalse(prefs().getBoolean("ISFIRT", true));
        assertFalse(EMClient.getInstance().isConnected());
    }

    @Test
    public void choosesAPlatform() throws Exception {
        MainActivity main = login(PHONE);
        SelectPlatformActivity select = open(SelectPlatformActivity.class, new Intent(app(), SelectPlatformActivity.class));
        RecyclerView list = select.findViewById(R.id.rv_platform);
        // The person has two platforms; the first load also saves the person's id.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("1001", prefs().getString("personid", ""));
        assertEquals("嘉园小区", rowText(list, 0));
        assertEquals("翠湖苑", rowText(list, 1));

        click(list.findViewHolderForAdapterPosition(0).itemView);
        // Choosing a platform saves its details, including the login status, and finishes the old
        // home screen.
        waitUntil(() -> "2".equals(prefs().getString("loginStatus", "")));
        // One child left under the content view means the loading popup was removed.
        assertEquals("the loading popup is gone", 1, ((ViewGroup) select.findViewById(android.R.id.content)).getChildCount());
        assertEquals("district1001", prefs().getString("groupid", ""));
        assertEquals("jiayuan@district.example", prefs().getString("email", ""));
        assertEquals("嘉园小区", prefs().getString("districtName", ""));
        assertTrue(prefs().getString("districtAvatar", "").endsWith("/pics/district.png"));
        assertEquals("3-1", prefs().getString("unitid", ""));
        assertEquals("502", prefs().getString("roomname", ""));
        assertEquals(50021, prefs().getInt("uniq_id", 0));
        assertEquals(50021, prefs().getInt("district_uniq_id", 0));
        assertTrue(main.isFinishing());

        click(list.findViewHolderForAdapterPosition(1).itemView);
        // The second platform gives a different status and saves staff fields.
        waitUntil(() -> "13".equals(prefs().getString("loginStatus", "")));
        assertEquals("district1002", prefs().getString("groupid", ""));
        assertEquals("保洁", prefs().getString("staff_type_name", ""));
        assertEquals(7001, prefs().getInt("staff_id", 0));

        click(select, R.id.iv_back);
        waitForStart(LoginActivity.class);
        assertTrue(select.isFinishing());
    }

    @Test
    public void choosingWithoutPlatformsShowsTheEmptyView() throws Exception {
        enterCode("13700002222");
        waitForStart(DetectActivity.class);
        SelectPlatformActivity select = open(SelectPlatformActivity.class, new Intent(app(), SelectPlatformActivity.class));
        RecyclerView list = select.findViewById(R.id.rv_platform);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("暂无数据", rowText(list, 0));
    }

    private static SharedPreferences prefs() {
        // Mode 0 is private to the app; "community" is the file the app saves its login state in.
        return app().getSharedPreferences("community", 0);
    }

    private static int buttonColor(Activity login) {
        return ((GradientDrawable) login.findViewById(R.id.bt_login).getBackground()).getColor().getDefaultColor();
    }

    private static String rowText(RecyclerView list, int position) {
        // Follows the first child at each level down to a TextView, so a row's first leaf must be
        // the text to compare.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        while (!(row instanceof TextView)) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        return ((TextView) row).getText().toString();
    }
}
