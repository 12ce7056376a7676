/*
 * Robolectric tests of the personal screen and its sub-flows. They cover the masked phone and ID
 * display, changing the phone through a sent code, and verifying the ID card from photos of both
 * sides. photograph drives Album's CameraActivity without a camera: it writes a generated PNG to
 * the file the camera was given and runs the pending static result callback. pauseAndResume
 * replays a return to a screen so its resume-time reloads run. personal opens the screen from the
 * Mine tab and waits for its avatar.
 */
package com.velsavex.community.ui.mine.personal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velsavex.community.*;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.utils.SpUtil;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.app.camera.CameraActivity;

import java.io.*;
import java.time.Duration;

import org.junit.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The phone and ID card jobs change the server: each test starts from its data file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest extends StandInTest {

    @Before
    public void freshServer() {
        restartServer();
    }

    private static String png() {
        // Builds a 320x200 single-colour bitmap and compresses it as PNG, where the quality
        // argument has no effect. It is Base64-encoded without line breaks so the text can sit
        // inside a JSON string as well as be decoded back to file bytes.
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2878c8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Taps the side's row; Album's camera takes a real picture into its file and reports it as the library does. */
    private static void photograph(Activity edit, int side) throws IOException {
        click(edit, side);
        // The camera was started with the path it is meant to write, under
        // Album.KEY_INPUT_FILE_PATH.
        String path = waitForStart(CameraActivity.class).getStringExtra(Album.KEY_INPUT_FILE_PATH);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(png(), Base64.DEFAULT));
        }
        // Both static callbacks are cleared before the result runs, so none is left over. The
        // refused-side test checks that the next camera start sets a new one.
        Action<String> result = CameraActivity.sResult;
        CameraActivity.sResult = null;
        CameraActivity.sCancel = null;
        result.onAction(path);
    }

    /** The screen goes to the background and comes back, as when a screen opened from it closes. */
    private static void pauseAndResume(Activity activity) {
        // Pause goes through Instrumentation. Resume calls the activity's hidden performResume by
        // reflection, with a boolean and a reason string, so its onResume runs as on a real
        // return.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        ReflectionHelpers.callInstanceMethod(activity, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
    }

    private static PersonalActivity personal(MainActivity main) {
        click(main, R.id.rl_personal);
        PersonalActivity personal = openStarted(PersonalActivity.class);
        // Waiting for the avatar means the screen's first answer has arrived before callers read
        // it.
        waitUntil(() -> ((ImageView) personal.findViewById(R.id.cv_avater)).getDrawable() != null);
        return personal;
    }

    /** The weekly limit itself is tested in CameraTest.changeFaceTwiceAWeekThenOnlyCancel. */
    @Test
    public void personalScreenShowsTheUser() throws Exception {
        PersonalActivity personal = personal(mineTab("13812345678"));
        // A user without a verified ID sees the unverified label in red.
        waitUntil(() -> text(personal, R.id.tv_idcard).equals("未实名"));
        assertEquals(personal.getColor(R.color.red), ((TextView) personal.findViewById(R.id.tv_idcard)).getCurrentTextColor());
        assertEquals("138****5678", text(personal, R.id.tv_phone));
    }

    @Test
    public void leavingBeforeTheAnswersDropsThem() throws Exception {
        MainActivity main = mineTab("13812345678");
        // Clears earlier toasts so only ones raised after the screen opens are counted.
        ShadowToast.reset();
        synchronized (server) { // the server answers once the screen is gone
            // The screen is opened and then paused, stopped and destroyed while this thread holds
            // the server's lock.
            fromMine(main, R.id.rl_personal, PersonalActivity.class).pause().stop().destroy();
        }
        // Half a second of wall time gives the held-back answers time to arrive. No toast means
        // they were dropped.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aShortIdNumberShowsItsEnds() throws Exception {
        click(personal(mineTab("13500004444")), R.id.rl_card);
        IdCardActivity idCard = openStarted(IdCardActivity.class);
        waitUntil(() -> text(idCard, R.id.tv_idcard).length() > 0);
        // This ID number keeps its first three and last four characters, and the nine in between
        // are starred.
        assertEquals("E12*********5678", text(idCard, R.id.tv_idcard));
    }

    @Test
    public void phoneChangeSendsACodeAndLogsOut() throws Exception {
        MainActivity main = mineTab("13812345678");
        click(personal(main), R.id.rl_phone);
        InputPhoneActivity input = openStarted(InputPhoneActivity.class);
        ((EditText) input.findViewById(R.id.et_phone)).setText("1361111");
        // A seven-digit number is refused with a toast before any code is sent.
        click(input, R.id.tv_comfirm);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_phone)).setText("13611112222");
        click(input, R.id.tv_comfirm);

        EditPhoneActivity edit = openStarted(EditPhoneActivity.class);
        waitForToast("验证码发送成功");
        TextView send = edit.findViewById(R.id.tv_sendcode);
        String first = send.getText().toString();
        // The countdown shows 60, or 59 if a tick already ran, and the send button stays disabled
        // while it counts.
        assertTrue(first, first.matches("(60|59)秒重新获取") && !send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time take ten off the count, so 60 becomes 50.
        assertEquals(Integer.parseInt(first.substring(0, 2)) - 10 + "秒重新获取", send.getText().toString());
        // Confirming with an empty code is refused.
        click(edit, R.id.tv_comfirm);
        assertEquals("输入的验证码为空", ShadowToast.getTextOfLatestToast());

        // The token is read before the change so the server can be queried afterwards under the
        // new number.
        String token = SpUtil.getString(app(), "token", "");
        ((EditText) edit.findViewById(R.id.et_code)).setText(server.codeFor("13611112222"));
        click(edit, R.id.tv_comfirm);
        // Success toasts, goes to LoginActivity, finishes the main and edit screens, and clears
        // the stored phone.
        waitForStart(LoginActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing() && edit.isFinishing());
        assertEquals("", SpUtil.getString(app(), "phone", ""));
        assertEquals("张明", post("/facex/api/v2/customer/info", "{\"phone\":\"13611112222\"}", token)
                .getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void refusedPhoneChangesShowTheirMessages() throws Exception {
        login("13812345678");
        // Each case is the phone given to EditPhoneActivity and the toast its refusal must show.
        String[][] cases = {{"13812345678", "该手机号已被注册"}, {"13611112222", "验证码验证失败"}, {"13900001111", "新手机号已存在"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            EditPhoneActivity edit = open(EditPhoneActivity.class, new Intent(app(), EditPhoneActivity.class).putExtra("phone", c[0]));
            waitForToast("验证码发送成功");
            String code = server.codeFor(c[0]);
            // For the wrong-code case it types a six-digit code that differs from the one sent.
            // Otherwise it types the code sent.
            boolean wrong = c[1].equals("验证码验证失败");
            ((EditText) edit.findViewById(R.id.et_code)).setText(wrong ? code.equals("000000") ? "111111" : "000000" : code);
            click(edit, R.id.tv_comfirm);
            waitForToast(c[1]);
            // A refusal keeps the screen open, and the stored phone stays the logged-in one.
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
        // Before verification the status reads pending, in red.
        waitUntil(() -> text(idCard, R.id.tv_verify).equals("待认证"));
        assertEquals(idCard.getColor(R.color.red), ((TextView) idCard.findViewById(R.id.tv_verify)).getCurrentTextColor());

        click(idCard, R.id.rl_verify);
        EditIdcardActivity edit = openStarted(EditIdcardActivity.class);
        // A front photo shows in its image view and relabels its row. The back photo completes the
        // check, and the screen finishes after storing the verified number.
        photograph(edit, R.id.ly_front);
        waitUntil(() -> ((ImageView) edit.findViewById(R.id.iv_idcardfront)).getDrawable() != null);
        assertEquals("重新上传", text(edit, R.id.tv_front));
        photograph(edit, R.id.ly_back);
        waitUntil(edit::isFinishing);
        assertEquals("重新上传", text(edit, R.id.tv_back));
        assertEquals("110101199003071234", SpUtil.getString(app(), "cardid", ""));

        // Two resumes in a row each reload. The half-second wait lets both answers land before the
        // values are read.
        pauseAndResume(idCard);
        pauseAndResume(idCard);
        waitUntil(() -> text(idCard, R.id.tv_name).length() > 0);
        long both = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > both);
        // The verified screen stars all but the last character of the name and the middle of the
        // number, turns the status green, and shows the verified icon.
        assertEquals("***明", text(idCard, R.id.tv_name));
        assertEquals("已认证", text(idCard, R.id.tv_verify));
        assertEquals(idCard.getColor(R.color.green_30c23f), ((TextView) idCard.findViewById(R.id.tv_verify)).getCurrentTextColor());
        assertEquals(View.VISIBLE, idCard.findViewById(R.id.iv_verify).getVisibility());
        assertEquals("110*********1234", text(idCard, R.id.tv_idcard));
        // Back returns result code 111 with the number in the idCard extra.
        click(idCard, R.id.iv_back);
        assertEquals(111, shadowOf(idCard).getResultCode());
        assertEquals("110101199003071234", shadowOf(idCard).getResultIntent().getStringExtra("idCard"));

        // The personal and main screens pick up the verified state only when they resume.
        pauseAndResume(personal);
        waitUntil(() -> text(personal, R.id.tv_idcard).equals("已认证"));
        assertEquals(personal.getColor(R.color.green_30c23f), ((TextView) personal.findViewById(R.id.tv_idcard)).getCurrentTextColor());
        pauseAndResume(main);
        waitUntil(() -> shows(main.findViewById(R.id.iv_autonym), R.drawable.icon_autonym));
        assertEquals("138****5678", text(main, R.id.tv_phone_mine));
    }

    @Test
    public void sideRefusedForANumberBoundElsewhereIsPhotographedAgain() throws Exception {
        // Before this login, the same image is registered for this phone through the face endpoint
        // under a token from another login.
        post("/facex/api/v2/customer/faceregiste?type=0", "{\"phone\":\"13900001111\",\"imageBase64\":\"" + png() + "\"}",
                loginElsewhere("13900001111"));
        click(personal(mineTab("13900001111")), R.id.rl_card);
        click(openStarted(IdCardActivity.class), R.id.rl_verify);
        EditIdcardActivity edit = openStarted(EditIdcardActivity.class);

        // A front photo of that image is refused with a message dialog, and the front label keeps
        // its default text.
        photograph(edit, R.id.ly_front);
        Dialog refused = shownDialog(R.id.tv_message);
        assertEquals("身份证已存在，请重新绑定", text(refused, R.id.tv_message));
        assertEquals(edit.getString(R.string.idcard_front), text(edit, R.id.tv_front));
        // Confirming the dialog restarts the camera with a new result callback.
        click(refused.findViewById(R.id.tv_comfirm));
        assertNotNull(waitForStart(CameraActivity.class));
        assertNotNull(CameraActivity.sResult);
    }
}
