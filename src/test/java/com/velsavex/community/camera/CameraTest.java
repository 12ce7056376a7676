package com.velsavex.community.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.google.gson.JsonObject;
import com.velsavex.community.MainActivity;
import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.statics.Constant;
import com.velsavex.community.ui.mine.personal.PersonalActivity;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.web.WebActivity;
import com.velsavex.community.zxing.CustomCaptureActivity;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Face capture (register, change, photo for the web page) and the QR scan, from the camera's frames. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends StandInTest {

    /** Logs in a person without a face: the server answers 240 and the app opens the capture. */
    private static Intent loginWithoutFace(String phone) throws Exception {
        enterCode(phone);
        return waitForStart(DetectActivity.class);
    }

    /** The front camera sends one frame, bright on its left half: the capture goes on to confirm. */
    private static Intent captured(Intent detectIntent) {
        // Camera permission is granted before opening so the activity can open the camera instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DetectActivity detect = open(DetectActivity.class, detectIntent);
        // The buffer is sized as a 4:2:0 preview frame, 640 by 480 luma bytes followed by half as
        // many chroma bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luma is 235 in columns 0 to 319 and 16 in columns 320 to 639; every chroma byte is
            // the neutral 128. E.g. i = 100 gives 235, i = 400 gives 16, i = 307200 gives 128.
            frame[i] = (byte) (i >= 640 * 480 ? 128 : i % 640 < 320 ? 235 : 16);
        }
        // The camera is taken from the activity's private field and its preview callback is fired
        // with the frame, standing in for a real preview.
        shadowOf((Camera) ReflectionHelpers.getField(detect, "camera")).invokePreviewCallback(frame);
        assertTrue(detect.isFinishing());
        Intent confirm = waitForStart(DetectConfirmActivity.class);
        // The type extra must reach the confirm screen unchanged; the differing defaults make a
        // missing extra on the confirm intent fail.
        assertEquals(detectIntent.getIntExtra("type", 1), confirm.getIntExtra("type", -1));
        // The forward flag sends confirm's result to whatever started the detect screen, which is
        // why tests pass confirm's result code to that screen.
        assertTrue((confirm.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return confirm;
    }

    private static DetectConfirmActivity capture(Intent detectIntent) {
        return open(DetectConfirmActivity.class, captured(detectIntent));
    }

    /** Permission requests aside, the app started no activity of its own. */
    private static void assertNoScreenOpened() {
        assertNull(nextStarted(component -> true));
    }

    private static JsonObject serverInfo(String phone) throws Exception {
        // Uses the token saved at login, so it reads the data of the person who is logged in.
        return post("/facex/api/v2/customer/info", "{\"phone\":\"" + phone + "\"}", SpUtil.getString(app(), "token", "")).getAsJsonObject("data");
    }

    private static Bitmap serverPicture(String url) throws Exception {
        // A fresh client downloads the stored picture so its decoded width can be compared with
        // the captured one.
        byte[] bytes = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void registerFaceAfterLoginWithoutFace() throws Exception {
        ActivityController<DetectConfirmActivity> controller = Robolectric.buildActivity(DetectConfirmActivity.class, captured(loginWithoutFace("13900001111"))).setup();
        // Home and back, then a turn: the captured face stays for the confirm button and the new screen.
        controller.pause().stop().restart().start().resume();
        // recreate returns a new instance, so the image and the button are read from the rebuilt
        // screen.
        DetectConfirmActivity confirm = controller.recreate().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) confirm.findViewById(R.id.img_user_pic)).getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        // The frame's bright half was on the left, yet the shown picture is dark near x 20 and
        // bright near x 460, so the check expects the picture flipped sideways.
        assertTrue(Color.red(shown.getPixel(20, 240)) < 50 && Color.red(shown.getPixel(460, 240)) > 200);
        click(confirm, R.id.btn_detect_confirm);
        waitForStart(MainActivity.class);
        assertTrue(confirm.isFinishing());
        // The server's stored picture must have the same 480 width as the one shown.
        assertEquals(480, serverPicture(serverInfo("13900001111").get("picurl").getAsString()).getWidth());
    }

    /** Confirms with the server out of reach: the upload's popup goes and the network failure shows. */
    private static Dialog confirmOffline(DetectConfirmActivity confirm) {
        server.stop();
        try {
            click(confirm, R.id.btn_detect_confirm);
            Dialog failed = shownDialog(R.id.tv_error);
            assertEquals(app().getString(R.string.error_network), text(failed, R.id.tv_error));
            // A parentless popup view means the loading popup was taken off the screen once the
            // failure arrived.
            assertNull(ReflectionHelpers.<View>getField(confirm, "mLoadingPopup").getParent());
            return failed;
        } finally {
            restartServer();
        }
    }

    @Test
    public void refusedOrUnsentUploadShowsFailureWithRetakeAndCancel() throws Exception {
        Intent detect = loginWithoutFace("13700002222");
        // A bad token saved after login makes the server refuse the upload, which gives the error
        // text below rather than the network one.
        SpUtil.putString(app(), "token", "expired");
        DetectConfirmActivity confirm = capture(detect);
        click(confirm, R.id.btn_detect_confirm);
        Dialog failed = shownDialog(R.id.tv_error);
        assertEquals(app().getString(R.string.error_127), text(failed, R.id.tv_error));

        // Retake finishes this confirm screen and starts a fresh detect, which is captured again
        // for the offline case.
        click(failed.findViewById(R.id.ly_reset));
        assertFalse(failed.isShowing());
        assertTrue(confirm.isFinishing());
        confirm = capture(waitForStart(DetectActivity.class));
        Dialog again = confirmOffline(confirm);
        click(again.findViewById(R.id.tv_cancel));
        assertFalse(again.isShowing());
        assertTrue(confirm.isFinishing());
        assertNoScreenOpened();
    }

    @Test
    public void changeFaceTwiceAWeekThenOnlyCancel() throws Exception {
        ActivityController<PersonalActivity> controller = fromMine(login("13812345678"), R.id.rl_personal, PersonalActivity.class);
        PersonalActivity personal = controller.get();
        // Two rounds use up the weekly allowance; each round must end with the result delivered to
        // the personal page.
        for (int i = 0; i < 2; i++) {
            click(personal, R.id.rl_avater);
            Dialog dialog = shownDialog(R.id.tv_message);
            assertEquals("一周只能更换两次底图", text(dialog, R.id.tv_message));
            click(dialog.findViewById(R.id.tv_comfirm));
            Intent detect = waitForStart(DetectActivity.class);
            // Type 0 marks a change of face, against the registration started from login.
            assertEquals(0, detect.getIntExtra("type", -1));
            // The personal page is paused while the capture screens are in front, and resumed once
            // it has its result.
            controller.pause();
            DetectConfirmActivity confirm = capture(detect);
            click(confirm, R.id.btn_detect_confirm);
            // The upload answers asynchronously, so the test waits for the screen to close rather
            // than asserting at once.
            waitUntil(confirm::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
            shadowOf(personal).receiveResult(detect, Activity.RESULT_OK, null);
            controller.resume();
        }
        assertTrue(serverInfo("13812345678").get("picurl").getAsString().endsWith(".jpg"));

        // The page sets this flag once it knows the limit is reached; clicking earlier could still
        // show the two-changes dialog.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(personal, "limitReached"));
        click(personal, R.id.rl_avater);
        Dialog limit = shownDialog(R.id.tv_message);
        assertEquals("已超出本周更换次数限制", text(limit, R.id.tv_message));
        // At the limit only cancel remains: the confirm button is gone.
        assertEquals(View.GONE, limit.findViewById(R.id.tv_comfirm).getVisibility());
        assertEquals(View.VISIBLE, limit.findViewById(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void unsentFaceChangeShowsTheNetworkFailure() throws Exception {
        click(fromMine(login("13600003333"), R.id.rl_personal, PersonalActivity.class).get(), R.id.rl_avater);
        click(shownDialog(R.id.tv_message).findViewById(R.id.tv_comfirm));
        DetectConfirmActivity confirm = capture(waitForStart(DetectActivity.class));
        click(confirmOffline(confirm).findViewById(R.id.tv_cancel));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void photoForTheWebPage() throws Exception {
        WebActivity web = platformPage();
        WebView page = webView(web);

        // Calls the method the page script reaches through the interface named android, as a page
        // button would.
        ReflectionHelpers.callInstanceMethod(shadowOf(page).getJavascriptInterface("android"), "takePhoto");
        Intent detect = waitForStart(DetectActivity.class);
        // Type 2 marks a photo for the web page.
        assertEquals(2, detect.getIntExtra("type", -1));
        DetectConfirmActivity confirm = capture(detect);
        click(confirm, R.id.btn_detect_confirm);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(web).receiveResult(detect, Activity.RESULT_OK, null);

        // The photo is kept as Base64 JPEG text in a shared constant; decoding it proves it is the
        // 480 wide capture.
        byte[] jpeg = Base64.decode(Constant.H5_IMAGE_CACHE, Base64.DEFAULT);
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // quote turns the Base64 text into a script string literal, so the page receives it as the
        // one argument of getPicData.
        assertEquals("getPicData(" + JSONObject.quote(Constant.H5_IMAGE_CACHE) + ")", shadowOf(page).getLastEvaluatedJavascript());
    }

    private static Intent openScanner(MainActivity main) {
        click(main, R.id.iv_add);
        click(main, R.id.cv_scan);
        Intent scan = waitForStart(CustomCaptureActivity.class);
        // The scanner must be started for a result; otherwise the later receiveResult on main
        // would have no request to answer.
        assertEquals(0x0000c0de, shadowOf(main).getNextStartedActivityForResult().requestCode);
        return scan;
    }

    @Test
    public void scannedCodeOpensItsPage() throws Exception {
        MainActivity main = login("13812345678");
        Intent scan = openScanner(main);
        String url = "https://web.example/facex/app/visit?door=3";
        // resultIntent builds the same intent the scanner library returns after a read, carrying
        // the url as the code's text.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, CaptureManager.resultIntent(
                new BarcodeResult(new Result(url, null, null, BarcodeFormat.QR_CODE), null), null));

        assertEquals(url, waitForStart(WebActivity.class).getStringExtra("url"));
    }

    /** A picture in the cache folder: white, with a QR code of text unless text is null. */
    private static String picture(String name, String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The matrix is asked for the bitmap's own 300 by 300 size, so each pixel below maps
            // to one matrix cell.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's path, which the album pick hands on as the chosen picture.
        return file.getPath();
    }

    private static void pickFromAlbum(Activity capture, String path) {
        click(capture, R.id.btn_album);
        waitForStart(AlbumActivity.class);
        AlbumFile file = new AlbumFile();
        file.setPath(path);
        ArrayList<AlbumFile> picked = new ArrayList<>();
        picked.add(file);
        // The static callback is called directly with one file, as if the user had picked it in
        // the album screen.
        AlbumActivity.sResult.onAction(picked);
    }

    @Test
    public void albumPictureScanOpensThePageOnlyWithACode() throws Exception {
        MainActivity main = login("13812345678");
        Intent scan = openScanner(main);
        CustomCaptureActivity capture = open(CustomCaptureActivity.class, scan);

        // A white picture has no code: a toast is shown, the scanner stays open and nothing else
        // starts.
        pickFromAlbum(capture, picture("blank.png", null));
        waitForToast("未发现二维码");
        assertFalse(capture.isFinishing());
        assertNoScreenOpened();

        String url = "https://web.example/facex/app/visit?door=7";
        pickFromAlbum(capture, picture("code.png", url));
        waitUntil(capture::isFinishing);
        // Main gets the scanner's own result code and intent, standing in for the platform's
        // result delivery.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(url, waitForStart(WebActivity.class).getStringExtra("url"));
    }
}
