package com.velsavex.community.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.velsavex.community.MainActivity;
import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.mine.personal.EditIdcardActivity;
import com.velsavex.community.ui.mine.wallet.PayResultPropertyActivity;
import com.velsavex.community.utils.SpUtil;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.album.app.camera.CameraActivity;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class WebTest extends StandInTest {
    /**
     * PHONE is the number the page must get back as "phone". PAGE is the URL the platform page
     * loads.
     */
    static final String PHONE = "13812345678", PAGE = "https://web.example/facex/app/co_index";
    /**
     * Used as the Alipay out_trade_no, inside the WeChat prepayId and as the stored ORDER_ID, so
     * one value ties request, stored order and result screen together.
     */
    static final String ORDER = "202507150930000011";

    @Before
    public void weChatInstalled() {
        installWeChat();
    }

    /** Alipay ending with the result status the test sets; the server has the order paid when it is "9000". */
    @Implements(PayTask.class)
    public static class AlipayAnswers {
        /**
         * Set by each test before aliPay runs; a null value would make equals below throw.
         */
        static String status;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            if (status.equals("9000")) {
                // Pulls the order number out of the order string:
                // "out_trade_no=202507150930000011" becomes "202507150930000011". The server marks
                // that order paid, and the result screen is later filled from it.
                server.pay(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
            }
            return Collections.singletonMap("resultStatus", status);
        }
    }

    interface Step {
        /**
         * Unlike Runnable, a Step may throw checked exceptions such as JSONException from the
         * lambdas.
         */
        void run() throws Exception;
    }

    /** The page's "android" object; the test calls it as the page's script would. */
    static WebActivity.AndroidInterface page(WebActivity web) {
        // The app registers its bridge under the name "android"; the cast gives the test the app's
        // own methods.
        return (WebActivity.AndroidInterface) shadowOf(webView(web)).getJavascriptInterface("android");
    }

    /** Runs the step; returns the argument of the function the app then called in the page (each script is a new String). */
    static String call(WebView view, String function, Step step) throws Exception {
        String before = shadowOf(view).getLastEvaluatedJavascript();
        step.run();
        // Compares references, not text, so a second script identical to the first still counts as
        // new.
        waitUntil(() -> shadowOf(view).getLastEvaluatedJavascript() != before);
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // The script is the failure message, so a wrong function name shows what was actually
        // called.
        assertTrue(js, js.startsWith(function + "("));
        // Takes the text between the function's "(" and the final ")" as the one element of a JSON
        // array. For example, getMessage("a") becomes ["a"], which gives a.
        return new JSONArray("[" + js.substring(function.length() + 1, js.length() - 1) + "]").getString(0);
    }

    static JSONObject nextCall(WebView view, String function, Step step) throws Exception {
        return new JSONObject(call(view, function, step));
    }

    static JSONObject loaded(WebView view, String function) throws Exception {
        // Replays the end of loading the last loaded URL, which makes the app answer the page with
        // the given function.
        return nextCall(view, function, () -> shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl()));
    }

    /** The page asks WeChat to pay; returns the request WeChat gets. */
    static Intent wxPay(WebActivity web) throws Exception {
        // orderNo must be stored as ORDER_ID (checked in the second test); prepayId and partnerId
        // must reach WeChat unchanged.
        page(web).wxPay(new JSONObject().put("partnerId", "1900000109").put("prepayId", "wx" + ORDER).put("packageValue", "Sign=WXPay")
                .put("nonceStr", "5K8264IL").put("timeStamp", "1747017000").put("sign", "C380BEC2").put("orderNo", ORDER).toString());
        return sentToWeChat();
    }

    /** The status payComplete gets for the Alipay payment the page asks for. */
    static int aliPay(WebActivity web) throws Exception {
        String order = new JSONObject().put("alipay_param", "out_trade_no=" + ORDER).put("orderNo", ORDER).toString();
        return nextCall(webView(web), "payComplete", () -> page(web).aliPay(order)).getInt("status");
    }

    @Test
    public void platformPageGetsTheUserAndPlatformAndBackGoesBackInItsHistoryFirst() throws Exception {
        WebActivity web = platformPage();
        WebView view = webView(web);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        // A user with no role and no ID card still gets roleInfo as an empty object and cardid as
        // an empty string.
        JSONObject info = loaded(view, "getPlatformInfo");
        assertEquals(PHONE, info.getString("phone"));
        assertEquals("1001", info.getString("personid"));
        assertEquals("enterprise2001", info.getJSONObject("platInfo").getString("groupid"));
        assertEquals(0, info.getJSONObject("roleInfo").length());
        assertEquals("", info.getString("cardid"));

        // A link to a page on another site: that page does not get the user, the page back does.
        String sent = shadowOf(view).getLastEvaluatedJavascript();
        // History now holds PAGE and then the other site, so a back press has somewhere to go.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).pushEntryToHistory("https://news.example/today");
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://news.example/today");
        // The same String instance means no script ran for the other site's page.
        assertSame(sent, shadowOf(view).getLastEvaluatedJavascript());
        web.onBackPressed();
        // With history, back calls goBack once and the activity stays open.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // getLastLoadedUrl is still PAGE, because history entries are pushed, not loaded;
        // replaying its load sends the user again.
        assertEquals(PHONE, loaded(view, "getPlatformInfo").getString("phone"));
        assertFalse(web.isFinishing());
        // The toolbar back button closes the page even while history remains.
        click(web, R.id.iv_web_back);
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageCallsShareAndPayThroughWeChatAndAlipayOpenAuthAndClose() throws Exception {
        WebActivity web = platformPage();
        page(web).wxShare(new JSONObject().put("webpageUrl", PAGE).put("type", "0").put("userName", "gh_d43f693ca31f")
                .put("path", "pages/index?id=7").put("title", "青禾科技").put("description", "访客邀请").toString());
        SendMessageToWX.Req share = new SendMessageToWX.Req(sentToWeChat().getExtras());
        WXMiniProgramObject program = (WXMiniProgramObject) share.message.mediaObject;
        // The app appends "@app" to userName and inserts ".html" before the query, so
        // "pages/index?id=7" becomes "pages/index.html?id=7".
        assertEquals("gh_d43f693ca31f@app", program.userName);
        assertEquals("pages/index.html?id=7", program.path);
        assertEquals("访客邀请", share.message.description);

        Intent request = wxPay(web);
        PayReq pay = new PayReq();
        pay.fromBundle(request.getExtras());
        assertEquals("wx" + ORDER, pay.prepayId);
        assertEquals("1900000109", pay.partnerId);
        assertEquals(ORDER, SpUtil.getString(app(), SharepreferenceString.ORDER_ID, ""));
        assertEquals(0, nextCall(webView(web), "payComplete", () -> weChatPays(request)).getInt("status"));
        // A paid WeChat order opens the result screen with methon 1.
        assertEquals(1, waitForStart(PayResultPropertyActivity.class).getIntExtra("methon", -1));

        // Cleared so that the next assert proves aliPay stores the order again.
        SpUtil.remove(app(), SharepreferenceString.ORDER_ID);
        assertEquals(-1, aliPay(web));
        assertEquals(ORDER, SpUtil.getString(app(), SharepreferenceString.ORDER_ID, ""));
        // An unpaid Alipay answer opens no result screen.
        assertNull(nextStarted(PayResultPropertyActivity.class));

        page(web).navigateToAuth();
        waitForStart(EditIdcardActivity.class);
        page(web).closeWebview();
        assertTrue(web.isFinishing());
    }

    @Test
    @Config(shadows = AlipayAnswers.class)
    public void payResultsReachThePageAndOnlyPaidOpensTheResult() throws Exception {
        WebActivity web = platformPage();
        AlipayAnswers.status = "4000";
        assertEquals(-2, aliPay(web));
        AlipayAnswers.status = "9000";
        assertEquals(0, aliPay(web));
        PayResultPropertyActivity result = openStarted(PayResultPropertyActivity.class);
        // Polled rather than read at once, because the amount shows up only after the screen has
        // opened.
        waitUntil(() -> text(result, R.id.tv_amount).equals("￥128.50"));
        assertEquals(ORDER, text(result, R.id.tv_order_no));
        assertEquals("支付宝支付", text(result, R.id.tv_methon));

        Intent request = wxPay(web);
        // A WeChat answer of -2 passes through as status -2.
        assertEquals(-2, nextCall(webView(web), "payComplete", () -> weChatAnswers(request, -2)).getInt("status"));
        assertNull(nextStarted(PayResultPropertyActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageTakesImagesFromTheAlbumOrACompressedPhoto() throws Exception {
        WebActivity web = platformPage();
        page(web).takeImage("{\"sourceType\":\"album\",\"count\":3}");
        Intent album = waitForStart(AlbumActivity.class);
        // A count of 3 asks the album for multiple choice, limited to three images.
        assertEquals(Album.MODE_MULTIPLE, album.getIntExtra(Album.KEY_INPUT_CHOICE_MODE, -1));
        assertEquals(3, album.getIntExtra(Album.KEY_INPUT_LIMIT_COUNT, -1));

        // The permissions are granted first so that taking an image goes on to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(web).takeImage("{\"sourceType\":\"camera\"}");
        CameraActivity camera = openStarted(CameraActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The photo is written where the capture intent's EXTRA_OUTPUT points, as a camera app
        // would do.
        try (OutputStream out = app().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        JSONArray images = new JSONArray(call(webView(web), "getImageData", () -> shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null)));
        assertEquals(1, images.length());
        byte[] jpeg = Base64.decode(images.getString(0), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sent photo is 1280×960 = 1,228,800 pixels, a quarter of the 2560×1920 = 4,915,200
        // written. Comparing the area accepts either orientation.
        assertEquals(1280 * 960, sent.getWidth() * sent.getHeight());
    }

    @Test
    public void messageTabAndBillRecordPagesGetTheirMessage() throws Exception {
        MainActivity main = login(PHONE);
        click(main, R.id.ly_tab_bottom_message);
        WebView tab = webView(main);
        // The message tab loads its own fixed URL and answers with getMessage, not
        // getPlatformInfo.
        assertEquals("https://portal.example/app/message", shadowOf(tab).getLastLoadedUrl());
        assertEquals(PHONE, loaded(tab, "getMessage").getString("phone"));

        String url = "https://community.example/facex/app/message";
        WebMessageActivity record = open(WebMessageActivity.class, new Intent(app(), WebMessageActivity.class)
                .putExtra("url", url).putExtra("id", ORDER).putExtra("isOrder", true));
        WebView view = webView(record);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        JSONObject message = loaded(view, "getMessage");
        assertEquals(PHONE, message.getString("phone"));
        assertEquals(ORDER, message.getString("id"));
        assertTrue(message.getBoolean("isOrder"));
        // With no history to go back to, back closes the record page.
        record.onBackPressed();
        assertTrue(record.isFinishing());
    }
}
