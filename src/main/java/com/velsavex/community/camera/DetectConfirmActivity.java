/*
 * Shows the face cropped from the shared tracked model as a mirrored preview and, on confirm,
 * sends it on according to the "type" extra. Type 0 posts it as a face update, type 1 posts it as
 * a new registration, and type 2 stores it in Constant.H5_IMAGE_CACHE and returns RESULT_OK to the
 * caller. Both network paths show a loading popup, read the JSON "status" of the reply, and end in
 * a success method, a login screen for status 127, or registerFail, whose dialog lets the user
 * retake the photo. Constant.trackedModel must be set before this screen starts and is cleared
 * once it finishes.
 */
package com.velsavex.community.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.aip.face.FaceFilter;
import com.velsavex.community.MainActivity;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.statics.Constant;
import com.velsavex.community.utils.ImageUtil;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.utils.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectConfirmActivity extends BaseActivity {

    private CircleImageView imgPic;
    private TextView txtRetake;
    private Button btnConfirm;

    /**
     * Mirrored copy of the cropped face, built once in initData and used both as the preview and
     * as the upload payload.
     */
    private Bitmap mBitmap;
    /**
     * Selects the branch in upload (0, 1 or 2) and in resetFaceSuccess (0 or anything else); with
     * any other value the confirm button sends nothing.
     */
    private int type = 0;
    /**
     * Checked by upload before anything is sent; in this class it is only ever assigned true.
     */
    private boolean mUploading = true;

    /**
     * Created anew by each request method and dismissed by whichever outcome method runs for that
     * request.
     */
    private LoadingPopupView mLoadingPopup;
    private LogoutEvent logoutEvent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgPic = findViewById(R.id.img_user_pic);
        txtRetake = findViewById(R.id.txt_re_take);
        btnConfirm = findViewById(R.id.btn_detect_confirm);

        // A missing extra falls back to 1, the registration branch, not to the field's initial 0.
        type = getIntent().getIntExtra("type", 1);
        // Retake restarts detection with the same type, so the next confirm screen takes the same
        // branch.
        txtRetake.setOnClickListener(v -> {
            Intent typeIntent = new Intent(this, DetectActivity.class);
            typeIntent.putExtra("type", type);
            startActivity(typeIntent);
            finish();
        });

        // Reads the shared model at click time, so it must still be set when the button is
        // pressed.
        btnConfirm.setOnClickListener(v -> {
            upload(Constant.trackedModel);
        });

        // Runs after the views are bound because initData writes into imgPic; a null
        // Constant.trackedModel throws a NullPointerException here.
        initData(Constant.trackedModel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detect_confirm;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The shared model is dropped only when this screen is closing. A return from the
        // background or a screen created again after a turn still reads Constant.trackedModel.
        if (isFinishing()) {
            Constant.trackedModel = null;
        }
    }

    /**
     * Copies the cropped face into a new ARGB_8888 bitmap flipped left to right. Scaling x by -1
     * maps a pixel at x to -x, and translating by the width moves it to width - x, so for a
     * 200-pixel-wide face column 0 ends at the right edge and column 199 at the left.
     */
    private void initData(FaceFilter.TrackedModel model) {
        Bitmap face = model.cropFace();
        mBitmap = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Matrix orig = new Matrix();
        orig.setScale(-1, 1);
        orig.postTranslate(face.getWidth(), 0);
        canvas.drawBitmap(face, orig, new Paint());

        imgPic.setImageBitmap(mBitmap);
    }

    /**
     * An OnLeave event only resets the gate and sends nothing; any other event encodes mBitmap and
     * dispatches it by type. Types 0 and 1 send the phone saved in preferences as the user name;
     * type 2 uses ImageUtil's encoder instead of toBase64 and makes no request.
     */
    private void upload(FaceFilter.TrackedModel model) {

        if (model.getEvent() == FaceFilter.Event.OnLeave) {
            mUploading = true;
        }else {
            if (!mUploading) {
                return;
            }
            if (type == 0)
                resetFace(toBase64(mBitmap), SpUtil.getString(getApplication(), "phone", ""));
            else if (type == 1)
                registerFace(toBase64(mBitmap), SpUtil.getString(getApplication(), "phone", ""));
            else if (type == 2) {
                Constant.H5_IMAGE_CACHE = ImageUtil.bitmapToBase64(mBitmap);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Posts the phone and the base64 JPEG as JSON with the saved bearer token; the image goes
     * under the key imgbase64 here, unlike registerFace. In the success body, status 0 leads to
     * resetFaceSuccess, 127 to login, any other value to the fail dialog, and a body that is not
     * JSON to the dialog with "-1".
     */
    public void resetFace(String imageBase64,String username){
        mLoadingPopup=new XPopup.Builder(this).dismissOnTouchOutside(false)
                .asLoading("正在上传");
        mLoadingPopup.show();
        JSONObject data=new JSONObject();
        try {
            data.put("phone",username);
            data.put("imgbase64",imageBase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post("https://faceyes.example/facex/api/v1/kaytioncloud/updateface?type=json")
                .headers("Authorization", "Bearer " + SpUtil.getString(DetectConfirmActivity.this, "token", ""))
                .params("type",0)
                .upJson(data)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String status=new JSONObject(response.body()).getString("status");
                            // Status 127 opens login and finishes this screen, without the fail
                            // dialog.
                            if (Integer.valueOf(status)==127){
                                mLoadingPopup.dismiss();
                                startActivity(new Intent(DetectConfirmActivity.this, LoginActivity.class));
                                finish();
                                return;
                            }
                            if (Integer.valueOf(status)==0){
                                resetFaceSuccess();
                            }else {
                                registerFail(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            registerFail("-1");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        response.getException().printStackTrace();
                        Log.d("Detect", "onError: ");
                        try {
                            // The error body is parsed for its own status. If there is none, or
                            // reading or parsing fails, the fail dialog gets "-1".
                            String message=response.getRawResponse().body().string();
                            if (message!=null){
                                JSONObject jsonObject=new JSONObject(message);

                                registerFail(jsonObject.getString("status"));

                            }else {
                                registerFail("-1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            registerFail("-1");
                        }

                    }
                });
    }

    /**
     * Type 0 hands RESULT_OK back to the activity that started this one; every other type opens
     * MainActivity instead. Both paths close this screen.
     */
    private void resetFaceSuccess() {
        mLoadingPopup.dismiss();
        if (type == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(new Intent(DetectConfirmActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * 上传人脸图片进行注册
     *
     */
    public void registerFace(String imageBase64,String username) {
        // Same flow as resetFace, but against the registration endpoint, with the image under
        // imageBase64 and registerSuccess on status 0.
        mLoadingPopup=new XPopup.Builder(this).dismissOnTouchOutside(false)
                .asLoading("正在上传");
        mLoadingPopup.show();
        JSONObject data=new JSONObject();
        try {
            data.put("phone",username);
            data.put("imageBase64",imageBase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post("https://faceyes.example/facex/api/v2/customer/faceregiste?type=0")
                .headers("Authorization", "Bearer " + SpUtil.getString(DetectConfirmActivity.this, "token", ""))
                .upJson(data)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String status=new JSONObject(response.body()).getString("status");
                            if (Integer.valueOf(status)==127){
                                mLoadingPopup.dismiss();
                                startActivity(new Intent(DetectConfirmActivity.this, LoginActivity.class));
                                finish();
                                return;
                            }
                            if (Integer.valueOf(status)==0){
                                registerSuccess();
                            }else {
                                registerFail(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            registerFail("-1");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        response.getException().printStackTrace();
                        try {
                            String message=response.getRawResponse().body().string();
                            if (message!=null){
                                JSONObject jsonObject=new JSONObject(message);

                                registerFail(jsonObject.getString("status"));

                            }else {
                                registerFail("-1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            registerFail("-1");
                        }
                    }
                });
    }
    //成功
    public void registerSuccess() {
        // Posts a LogoutEvent with message "logout" on the default EventBus before MainActivity
        // opens, so every LogoutEvent subscriber is notified first.
        mLoadingPopup.dismiss();
        logoutEvent = new LogoutEvent();
        logoutEvent.setMessage("logout");
        EventBus.getDefault().post(logoutEvent);
        startActivity(new Intent(DetectConfirmActivity.this, MainActivity.class));
        finish();
    }
    //失败
    public void registerFail(String status) {
        // Shared failure path for both requests: it closes the loading popup, then shows the error
        // dialog.
        mLoadingPopup.dismiss();
        failDialog(status);
    }

    /**
     * Maps the status to a string resource through StringUtils.getErrorString, so the status must
     * parse as an integer; "-1" is the value passed when no server status could be read. Retake
     * restarts DetectActivity with the same type, and cancel only closes this screen.
     */
    public void failDialog(String status) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_registeface, null);
        LinearLayout tv_reset = view.findViewById(R.id.ly_reset);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_error=view.findViewById(R.id.tv_error);
        tv_error.setTextColor(getResources().getColor(R.color.red));
        tv_error.setText(getResources().getString(StringUtils.getErrorString(Integer.valueOf(status))));
        dialog.setView(view);
        final AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        dia.setCanceledOnTouchOutside(false);
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_reset.setOnClickListener(v -> {
            dia.dismiss();
            Intent typeIntent = new Intent(this, DetectActivity.class);
            typeIntent.putExtra("type", type);
            startActivity(typeIntent);
            finish();
        });
        tv_cancel.setOnClickListener(v -> {
            dia.dismiss();
            finish();
        });
    }

    /**
     * Compresses at JPEG quality 70 and encodes with NO_WRAP, so the result has no line breaks and
     * fits in one JSON string field.
     */
    public String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bStream);
        return Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP);
    }
}
