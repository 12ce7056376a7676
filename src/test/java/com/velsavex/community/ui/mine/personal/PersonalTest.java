package com.velsavex.community.ui.mine.personal;

import static com.velsavex.community.ui.MineTest.mineTab;
import static com.velsavex.community.ui.MineTest.shows;
import static com.velsavex.community.ui.MineTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.*;
import com.velsavex.community.*;
import com.velsavex.community.camera.DetectActivity;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.utils.SpUtil;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.app.camera.CameraActivity;

import java.io.*;
import java.time.Duration;

import okhttp3.*;

import org.junit.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ServerStandIn;

/** The phone and ID card jobs change the server: each test starts from its data file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest extends StandInTest {

    @Before
    public void freshServer() {
        server.stop();
        server = ServerStandIn.start();
    }

    /** A call straight to the server stand-in, for state the test needs there. */
    private static JsonObject post(String path, String token, String json) throws IOException {
        Request request = new Request.Builder().url(System.getProperty("community.server") + path)
                .header("Authorization", "Bearer " + token).post(RequestBody.create(MediaType.get("application/json"), json)).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private static String png() {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2878c8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Taps the side's row; Album's camera takes a real picture into its file and reports it as the library does. */
    private static void photograph(Activity edit, int side) throws IOException {
        click(edit, side);
        String path = waitForStart(CameraActivity.class).getStringExtra(Album.KEY_INPUT_FILE_PATH);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(png(), Base64.DEFAULT));
        }
        Action<String> result = CameraActivity.sResult;
        CameraActivity.sResult = null;
        CameraActivity.sCancel = null;
        result.onAction(path);
    }

    /** The screen goes to the background and comes back, as when a screen opened from it closes. */
    private static void pauseAndResume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        ReflectionHelpers.callInstanceMethod(activity, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
    }

    private static PersonalActivity personal(MainActivity main) {
        click(main, R.id.rl_personal);
        PersonalActivity personal = openStarted(PersonalActivity.class);
        waitUntil(() -> ((ImageView) personal.findViewById(R.id.cv_avater)).getDrawable() != null);
        return personal;
    }

    private static TextView inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void personalScreenShowsTheUserAndLimitsFaceChanges() throws Exception {
        PersonalActivity personal = personal(mineTab("13812345678"));
        waitUntil(() -> text(personal, R.id.tv_idcard).equals("未实名"));
        assertEquals(personal.getColor(R.color.red), ((TextView) personal.findViewById(R.id.tv_idcard)).getCurrentTextColor());
        assertEquals("138****5678", text(personal, R.id.tv_phone));
        click(personal, R.id.rl_avater);
        assertEquals("一周只能更换两次底图", inDialog(R.id.tv_message).getText().toString());
        click(inDialog(R.id.tv_comfirm));
        Intent detect = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(DetectActivity.class.getName(), detect.getComponent().getClassName());
        assertEquals(0, detect.getIntExtra("type", -1));

        for (int i = 0; i < 2; i++) {
            post("/facex/api/v1/kaytioncloud/updateface?type=json", SpUtil.getString(app(), "token", ""),
                    "{\"phone\":\"13812345678\",\"imgbase64\":\"" + png() + "\"}");
        }
        pauseAndResume(personal);
        waitUntil(() -> {
            click(personal, R.id.rl_avater);
            ShadowDialog.getLatestDialog().dismiss();
            return inDialog(R.id.tv_message).getText().toString().equals("已超出本周更换次数限制");
        });
        assertEquals(View.GONE, inDialog(R.id.tv_comfirm).getVisibility());
        assertEquals(View.VISIBLE, inDialog(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void phoneChangeSendsACodeAndLogsOut() throws Exception {
        MainActivity main = mineTab("13812345678");
        click(personal(main), R.id.rl_phone);
        InputPhoneActivity input = openStarted(InputPhoneActivity.class);
        ((EditText) input.findViewById(R.id.et_phone)).setText("1361111");
        click(input, R.id.tv_comfirm);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_phone)).setText("13611112222");
        click(input, R.id.tv_comfirm);

        EditPhoneActivity edit = openStarted(EditPhoneActivity.class);
        waitUntil(() -> server.codeFor("13611112222") != null);
        TextView send = edit.findViewById(R.id.tv_sendcode);
        String first = send.getText().toString();
        assertTrue(first, first.matches("(60|59)秒重新获取") && !send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Integer.parseInt(first.substring(0, 2)) - 10 + "秒重新获取", send.getText().toString());
        click(edit, R.id.tv_comfirm);
        assertEquals("输入的验证码为空", ShadowToast.getTextOfLatestToast());

        String token = SpUtil.getString(app(), "token", "");
        ((EditText) edit.findViewById(R.id.et_code)).setText(server.codeFor("13611112222"));
        click(edit, R.id.tv_comfirm);
        waitForStart(LoginActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing() && edit.isFinishing());
        assertEquals("", SpUtil.getString(app(), "phone", ""));
        assertEquals("张明", post("/facex/api/v2/customer/info", token, "{\"phone\":\"13611112222\"}")
                .getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void refusedPhoneChangesShowTheirMessages() throws Exception {
        login("13812345678");
        String[][] cases = {{"13812345678", "该手机号已被注册"}, {"13611112222", "验证码验证失败"}, {"13900001111", "新手机号已存在"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            EditPhoneActivity edit = open(EditPhoneActivity.class, new Intent(app(), EditPhoneActivity.class).putExtra("phone", c[0]));
            waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
            String code = server.codeFor(c[0]);
            boolean wrong = c[1].equals("验证码验证失败");
            ((EditText) edit.findViewById(R.id.et_code)).setText(wrong ? code.equals("000000") ? "111111" : "000000" : code);
            click(edit, R.id.tv_comfirm);
            waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(edit.isFinishing());
        }
        assertEquals("13812345678", SpUtil.getString(app(), "phone", ""));
    }

    @Test
    public void idCardIsVerifiedFromBothSides() throws Exception {
        MainActivity main = mineTab("13812345678");
        PersonalActivity personal = personal(main);
        click(personal, R.id.rl_card);
        IdCardActivity idCard = openStarted(IdCardActivity.class);
        waitUntil(() -> text(idCard, R.id.tv_verify).equals("待认证"));
        assertEquals(idCard.getColor(R.color.red), ((TextView) idCard.findViewById(R.id.tv_verify)).getCurrentTextColor());

        click(idCard, R.id.rl_verify);
        EditIdcardActivity edit = openStarted(EditIdcardActivity.class);
        photograph(edit, R.id.ly_front);
        waitUntil(() -> ((ImageView) edit.findViewById(R.id.iv_idcardfront)).getDrawable() != null);
        assertEquals("重新上传", text(edit, R.id.tv_front));
        photograph(edit, R.id.ly_back);
        waitUntil(edit::isFinishing);
        assertEquals("重新上传", text(edit, R.id.tv_back));
        assertEquals("110101199003071234", SpUtil.getString(app(), "cardid", ""));

        pauseAndResume(idCard);
        waitUntil(() -> text(idCard, R.id.tv_name).length() > 0);
        assertEquals("***明", text(idCard, R.id.tv_name));
        assertEquals("110*********1234", text(idCard, R.id.tv_idcard));
        click(idCard, R.id.iv_back);
        assertEquals(111, shadowOf(idCard).getResultCode());
        assertEquals("110101199003071234", shadowOf(idCard).getResultIntent().getStringExtra("idCard"));

        pauseAndResume(personal);
        waitUntil(() -> text(personal, R.id.tv_idcard).equals("已认证"));
        assertEquals(personal.getColor(R.color.green_30c23f), ((TextView) personal.findViewById(R.id.tv_idcard)).getCurrentTextColor());
        pauseAndResume(main);
        waitUntil(() -> shows(main.findViewById(R.id.iv_autonym), R.drawable.icon_autonym));
        assertEquals("138****5678", text(main, R.id.tv_phone_mine));
    }

    @Test
    public void sideRefusedForANumberBoundElsewhereIsPhotographedAgain() throws Exception {
        String phone = "{\"phone\":\"13900001111\"";
        post("/facex/api/v1/account/sms/send", "", phone + "}");
        String token = post("/facex/api/v2/customer/app/login", "", phone + ",\"code\":\"" + server.codeFor("13900001111") + "\"}")
                .get("token").getAsString();
        post("/facex/api/v2/customer/faceregiste?type=0", token, phone + ",\"imageBase64\":\"" + png() + "\"}");
        click(personal(mineTab("13900001111")), R.id.rl_card);
        click(openStarted(IdCardActivity.class), R.id.rl_verify);
        EditIdcardActivity edit = openStarted(EditIdcardActivity.class);

        photograph(edit, R.id.ly_front);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && inDialog(R.id.tv_message) != null);
        assertEquals("身份证已存在，请重新绑定", inDialog(R.id.tv_message).getText().toString());
        assertEquals(edit.getString(R.string.idcard_front), text(edit, R.id.tv_front));
        click(inDialog(R.id.tv_comfirm));
        assertNotNull(waitForStart(CameraActivity.class));
        assertNotNull(CameraActivity.sResult);
    }
}
