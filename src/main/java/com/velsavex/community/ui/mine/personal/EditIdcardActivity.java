/*
 * Lets the user photograph both sides of an ID card, uploads each photo and, once both sides are
 * accepted, fetches the customer record and closes. Tapping the front or back area opens the
 * camera through Album. The captured file is compressed on an io thread, base64-encoded and posted
 * along with its side. A status-0 reply shows the captured photo in that side's ImageView and sets
 * isFront or isBack. Once both flags are set, getUserInfo stores the returned cardid and finishes
 * the activity whatever its outcome. A failed compression or upload opens a dialog whose confirm
 * button reopens the camera for the same side.
 */
package com.velsavex.community.ui.mine.personal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.utils.ImageUtil;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.utils.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class EditIdcardActivity extends BaseActivity {
    private static final String TAG = "IdCardActivity";
    /* 设置存储相关 */
    public final static String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath()+"/velsavexHead/";
    /**
     * Holds the last encoded image. updateIdCard receives the same value as a parameter.
     */
    private String imagebase64;
    private TextView tv_front,tv_back;
    private ImageView iv_idcardfront, iv_idcardback;

    /**
     * Each flag is set on that side's first successful upload and is never cleared. After both are
     * true, another successful upload of either side calls getUserInfo again.
     */
    private boolean isFront = false;
    private boolean isBack = false;
    private MyTokenInterceptor mti = new MyTokenInterceptor();
    /**
     * Each field holds only the latest request of its kind. onDestroy disposes whichever ones are
     * set.
     */
    private Disposable idcardDisposable,mGetUserInfoDisposable,compressDisposable;
    private LoadingPopupView mLoadingPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verifycard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field may still be null if that step never ran, so nulls are skipped.
        for (Disposable disposable : new Disposable[] {idcardDisposable, mGetUserInfoDisposable, compressDisposable}) {
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    private void initView() {
        iv_idcardfront = findViewById(R.id.iv_idcardfront);
        iv_idcardback = findViewById(R.id.iv_idcardback);

        tv_front = findViewById(R.id.tv_front);
        tv_back = findViewById(R.id.tv_back);
    }

    private void initData() {
        createFile();
    }

    /**
     * ly_front captures the front side and ly_back the back side; iv_back closes the screen.
     */
    @OnClick({R.id.iv_back, R.id.ly_back, R.id.ly_front})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ly_back:
                openCamera("back");
                break;
            case R.id.ly_front:
                openCamera("front");
                break;
        }
    }

    /**
     * side is "front" or "back". It is sent as idcardside, and updateSuccess treats anything
     * other than "front" as the back.
     */
    public void openCamera(String side) {
        Album.camera(this)
                .image() // Image capture.
                .filePath(PHOTO_PATH + "idCard"+ (int)(Math.random() *10000000)+".png")
                .onResult(new Action<String>() {
                    @Override
                    public void onAction( String result) {
                        Log.i(TAG, "onAction: "+Uri.parse(result));
                        // result is the path of the uncompressed capture. It is carried through to
                        // updateSuccess so the ImageView shows the original, not the compressed
                        // copy.
                        initCompressorRxJava(result,side);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction( String result) {
                    }
                })
                .start();
    }

    /*图片处理*/
    private void initCompressorRxJava(String path, String side) {
        // Compressor writes a copy at quality 50 on an io thread. The result is delivered on the
        // main thread because the next steps show a popup and start a request.
        compressDisposable = new Compressor(this)
                .setQuality(50)
                .compressToFileAsFlowable(new File(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                       Log.i(TAG, "accept: 图片压缩成功"+file.length()+" "+file.getAbsolutePath());
                        // The compressed file is what gets uploaded, while path still points at
                        // the original for display.
                        imagebase64 = ImageUtil.fileToBase64(file);
                        updateIdCard(imagebase64,side,path);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        Log.e(TAG, "accept: 图片压缩失败");
                        // Compression failure is reported as status -1, which is not 329, so the
                        // dialog keeps its default message.
                        cardDialogShow(side, "-1");
                    }
                });
    }


    /**
     * Posts phone, idcardside and imagebase64 as JSON with the bearer token. The loading popup is
     * stored in a field so that each callback path, and updateSuccess, can close it.
     */
    public void updateIdCard(String imagebase64, String side, String result) {
        // The popup cannot be closed by touching outside. It is dismissed on every answer.
        mLoadingPopup = (LoadingPopupView) new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asLoading("正在上传")
                .show();
        JSONObject data = new JSONObject();
        try {

            data.put("phone", SpUtil.getString(getApplication(), "phone", ""));
            data.put("idcardside", side);
            data.put("imagebase64", imagebase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        idcardDisposable = EasyHttp.post("/facex/api/v1/kaytioncloud/identifyidcard?type=json")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(mti)
                .upJson(data.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        mLoadingPopup.dismiss();
                        // cardDialogShow parses status with Integer.valueOf, so the value passed
                        // here must be numeric text.
                        cardDialogShow(side,StringUtils.getErrorStatus(e));

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The status is read as text and then parsed, which works whether the
                            // server sends it as a number or a string. For example, 329 goes to
                            // the dialog with the duplicate-card message.
                            String status = jsonObject.getString("status");
                                if (Integer.valueOf(status) == 0) {
                                    updateSuccess(side,result);
                                } else {
                                    mLoadingPopup.dismiss();
                                    cardDialogShow(side,status);
                                }
                        } catch (JSONException e) {
                            mLoadingPopup.dismiss();
                            cardDialogShow(side,"-1");
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * The status-0 branch in onSuccess does not dismiss the popup, so it is closed here. The
     * chosen side's label changes to the re-upload text, and the side's flag is set.
     */
    private void updateSuccess(String side, String result) {
        mLoadingPopup.dismiss();
        if (side.equals("front")) {
            tv_front.setText("重新上传");
            isFront = true;
            Glide.with(this).load(result).into(iv_idcardfront);

        }else {
            tv_back.setText("重新上传");
            isBack = true;
            Glide.with(this).load(result).into(iv_idcardback);

        }

        // The customer record is requested only after both sides have been accepted in this
        // screen.
        if (isFront && isBack) {
            getUserInfo();
        }
    }

    /**
     * Creates PHOTO_PATH only when it is missing. A failed mkdirs is only logged, and nothing else
     * stops.
     */
    private void createFile() {

        File dirFile = new File(PHOTO_PATH);
        Log.d("dirFile",dirFile+"");
        if (!dirFile.exists()) {
            boolean mkdirs = dirFile.mkdirs();
            if (!mkdirs) {
                Log.e(TAG, "文件夹创建失败");
            }else {
                Log.e(TAG, "文件夹创建成功");

            }
        }
    }

    /**
     * Status 329 replaces the message with text saying the ID card already exists; any other
     * number keeps the layout's default message. Confirm reopens the camera for the same side,
     * which runs compression and upload again.
     */
    public void cardDialogShow(String side, String status) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this,R.layout.dialog_update,null);

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_comfirm = view.findViewById(R.id.tv_comfirm);
        TextView tv_message = view.findViewById(R.id.tv_message);
        if (Integer.valueOf(status) == 329){
            tv_message.setText("身份证已存在，请重新绑定");
        }

        dialog.setView(view);
        final  AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        // 在显示对话框之后，再设置样式
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_cancel.setOnClickListener(v -> {
            dia.dismiss();
        });
        tv_comfirm.setOnClickListener(v ->{
            dia.dismiss();
            openCamera(side);
            });
    }

    /**
     * Posts the stored phone number. A status of "0" stores data.cardid, and any other status
     * toasts the server's message. Every path, including errors, ends by finishing the activity.
     */
    public void getUserInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("phone", SpUtil.getString(getApplication(),"phone",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGetUserInfoDisposable = EasyHttp.post("/facex/api/v2/customer/info")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(mti)
                .upJson(data.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // The error reporting follows the same rule as the other requests: for an
                        // HTTP error other than 502 or 404 the body's message is toasted;
                        // otherwise the failure text, code and exception message are shown.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String errorInfo = httpException.response().errorBody()
                                        .string();
                                JSONObject jsonObject = new JSONObject(errorInfo);
                                ToastUtils.show(jsonObject.getString("message"));
                            }catch (Exception exception) {
                                exception.printStackTrace();

                            }
                        }else {
                            ToastUtils.show("获取用户信息失败"+e.getCode()+e.getMessage());
                        }
                        finish();



                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Compared as text, so a numeric 0 and the string "0" both match,
                            // since getString turns a number into its text.
                            if (jsonObject.getString("status").equals("0")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                SpUtil.putString(getApplication(), "cardid", data.optString("cardid"));
                            }else {
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
    }

}
