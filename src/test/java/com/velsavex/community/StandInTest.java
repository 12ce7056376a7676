package com.velsavex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velsavex.community.login.CodeVerifyActivity;
import com.velsavex.community.ui.mine.setting.about.ServerActivity;
import com.velsavex.community.web.WebActivity;
import com.velsavex.community.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

/** Runs the app under Robolectric against the server stand-in of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final String WECHAT = "com.tencent.mm";
    protected static ServerStandIn server;

    @BeforeClass
    public static void startServer() {
        server = ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the server again from its data file, for tests that change it. */
    protected static void restartServer() {
        server.stop();
        server = ServerStandIn.start();
    }

    /** The OkGo calls name whole URLs: send them to the stand-in, keeping path and query. */
    @Before
    public void pointWholeUrlsAtServer() {
        HttpUrl base = HttpUrl.get(System.getProperty("community.server"));
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast with the text has shown; later toasts may cover it. */
    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /** Waits for a showing dialog that passes and returns it, the latest shown if several do. */
    protected static Dialog shownDialog(Predicate<Dialog> which) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && which.test(dialog)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a showing dialog that holds the view. */
    protected static Dialog shownDialog(int id) {
        return shownDialog(dialog -> dialog.findViewById(id) != null);
    }

    /** The next activity the app started whose component passes, or null; the ones before it are dropped. */
    protected static Intent nextStarted(Predicate<ComponentName> which) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && which.test(intent.getComponent())) {
                return intent;
            }
        }
        return null;
    }

    protected static Intent nextStarted(Class<? extends Activity> cls) {
        return nextStarted(component -> component.getClassName().equals(cls.getName()));
    }

    /** Waits until the app starts an activity of the class and returns the intent. */
    protected static Intent waitForStart(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted(cls)) != null);
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity the app started last with this class. */
    protected static <T extends Activity> T openStarted(Class<T> cls) {
        return open(cls, waitForStart(cls));
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    protected static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull(intent);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** A tap: ButterKnife drops a second click until the main looper has run. */
    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whether the view shows the drawable resource (drawables of one resource share their state). */
    protected static boolean shows(ImageView view, int drawable) {
        return view.getContext().getDrawable(drawable).getConstantState() == view.getDrawable().getConstantState();
    }

    /** On the login screen: types the phone and asks for a code; returns the code screen. */
    protected static CodeVerifyActivity askForCode(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        click(login, R.id.bt_login);
        return openStarted(CodeVerifyActivity.class);
    }

    /** From the app's start, asks for a code and types the SMS code the server sent. */
    protected static CodeVerifyActivity enterCode(String phone) throws ClassNotFoundException {
        CodeVerifyActivity verify = askForCode(launch(), phone);
        ((EditText) verify.findViewById(R.id.et_login_code)).setText(server.codeFor(phone));
        return verify;
    }

    /** Logs in from the app's start with the SMS code the server sent; returns the main screen. */
    protected static MainActivity login(String phone) throws ClassNotFoundException {
        enterCode(phone);
        return openStarted(MainActivity.class);
    }

    /** Logs in and taps the mine tab; returns once the tab shows the user. */
    protected static MainActivity mineTab(String phone) throws ClassNotFoundException {
        MainActivity main = login(phone);
        click(main, R.id.ly_tab_bottom_mine);
        waitUntil(() -> text(main, R.id.tv_phone_mine).length() > 0);
        return main;
    }

    /** Taps the mine tab and the row; sets up the screen the row started. */
    protected static <T extends Activity> ActivityController<T> fromMine(Activity main, int row, Class<T> cls) {
        click(main, R.id.ly_tab_bottom_mine);
        click(main, row);
        return Robolectric.buildActivity(cls, waitForStart(cls)).setup();
    }

    /** The list's rows, laid out wide enough for every row. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt).collect(Collectors.toList());
    }

    protected static List<String> texts(List<View> rows, int id) {
        return rows.stream().map(row -> text(row, id)).collect(Collectors.toList());
    }

    /** The home's platform rows, once there are this many. */
    protected static List<View> platforms(MainActivity main, int count) {
        waitUntil(() -> rows(main.findViewById(R.id.rv_platform_home)).size() == count);
        return rows(main.findViewById(R.id.rv_platform_home));
    }

    /** Taps the home's platform of this name; returns the WebActivity intent it starts. */
    protected static Intent openPlatform(MainActivity main, int count, String name) {
        List<View> rows = platforms(main, count);
        click(rows.get(texts(rows, R.id.tv_platform_name).indexOf(name)));
        return waitForStart(WebActivity.class);
    }

    /** Logs in 13812345678 and opens the page of the enterprise platform. */
    protected static WebActivity platformPage() throws ClassNotFoundException {
        return open(WebActivity.class, openPlatform(login("13812345678"), 4, "青禾科技"));
    }

    /** Taps the link to the terms or privacy page; checks the page's title and address and returns it. */
    protected static ServerActivity openTermsPage(Activity from, int link, String title, String url) {
        click(from, link);
        ServerActivity page = openStarted(ServerActivity.class);
        assertEquals(title, text(page, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.velsavex_web)).getLastLoadedUrl());
        return page;
    }

    /** The WebView AgentWeb put, in its frame, into the page's parent. */
    protected static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.lay_web_main)).getChildAt(0)).getChildAt(0);
    }

    /** A pull down. The end of the spinner's animation, which drawing reports, starts the refresh; Robolectric draws nothing. */
    protected static void pullDown(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        assertTrue(refresh.isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    /** A call straight to the server stand-in, as another device makes it; with the token if one is given. */
    protected static JsonObject post(String path, String json, String... token) throws IOException {
        Request.Builder request = new Request.Builder().url(System.getProperty("community.server") + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        for (String t : token) {
            request.header("Authorization", "Bearer " + t);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Logs the phone in as another device would: the token the app holds stops being valid. Returns the new one. */
    protected static String loginElsewhere(String phone) throws IOException {
        post("/facex/api/v1/account/sms/send", "{\"phone\":\"" + phone + "\"}");
        return post("/facex/api/v2/customer/app/login", "{\"phone\":\"" + phone + "\",\"code\":\"" + server.codeFor(phone) + "\"}")
                .get("token").getAsString();
    }

    /** Puts the WeChat app on the device, with the pay entry its SDK looks for. */
    protected static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WECHAT;
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WECHAT;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        shadowOf(app().getPackageManager()).installPackage(wx);
    }

    /** Waits for the next request the app hands the WeChat app. */
    protected static Intent sentToWeChat() {
        Intent[] sent = new Intent[1];
        waitUntil(() -> (sent[0] = nextStarted(component -> component.getPackageName().equals(WECHAT))) != null);
        return sent[0];
    }

    /** WeChat answers that it paid: the order of the request is paid on the server first. */
    protected static void weChatPays(Intent request) {
        server.pay(request.getStringExtra("_wxapi_payreq_prepayid").substring(2));
        weChatAnswers(request, 0);
    }

    /** WeChat answers the pay request: WXPayEntryActivity gets a PayResp with the extras the SDK checks. */
    protected static void weChatAnswers(Intent request, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = request.getStringExtra("_wxapi_payreq_prepayid");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdk = request.getIntExtra("_mmessage_sdkVersion", 0);
        Intent answer = new Intent(app(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "weixin://pay")
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", b.a("weixin://pay", sdk, WECHAT));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }
}
