/*
 * Lets a logged-in phone user pick one of their communities and then finishes the login with that
 * choice. On create, it posts the saved phone number to the ownaddr endpoint. It lists the
 * returned "district" entries, followed by "property_service_staff" entries whose groupid is not
 * already listed. Tapping an entry saves its groupid, email, name and avatar to preferences, then
 * calls getRoom. getRoom sends the phone and email to the realties endpoint and stores the
 * role-specific profile fields from the first record. It then marks the user as logged in and
 * posts a "login" MessageWrap on EventBus. Every step passes data on through SpUtil preferences
 * rather than through fields.
 */
package com.velsavex.community.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.event.MessageWrap;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.utils.SpUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class SelectPlatformActivity extends BaseActivity {

    @BindView(R.id.rv_platform)
    RecyclerView rv_platform;
    private PlatformAdapter mPlatformAdapter;
    /**
     * getPlatform and getRoom both assign this field, so it always points at the latest request,
     * and onDestroy cancels only that one.
     */
    private Disposable mGetPlatformDisposable;

    /**
     * Back does not just pop this screen: it opens a fresh LoginActivity and then finishes this
     * one.
     */
    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                startActivity(new Intent(this,LoginActivity.class));
                finish();
                break;
        }
    }
    MyTokenInterceptor mti = new MyTokenInterceptor();
    /**
     * Created in getRoom; the callbacks of that request dismiss it on both success and error.
     */
    private LoadingPopupView mLoadingPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_platfrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rv_platform.setLayoutManager(new LinearLayoutManager(this));
        mPlatformAdapter = new PlatformAdapter();
        mPlatformAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // All four values are read before anything is stored. If any key is missing,
                    // getString throws, nothing is written, and getRoom is not called.
                    String groupid = ((JSONObject) adapter.getData().get(position)).getString("groupid");
                    String email = ((JSONObject) adapter.getData().get(position)).getString("email");
                    String name = ((JSONObject) adapter.getData().get(position)).getString("name");
                    String avatar = ((JSONObject) adapter.getData().get(position)).getString("avatar");
                    SpUtil.putString(SelectPlatformActivity.this,"groupid",groupid);
                    SpUtil.putString(SelectPlatformActivity.this,"email",email);
                    SpUtil.putString(SelectPlatformActivity.this,"districtName",name);
                    SpUtil.putString(SelectPlatformActivity.this,"districtAvatar",avatar);
                    // Clears any stored card id, so data from a previously chosen community does
                    // not carry over.
                    SpUtil.putString(SelectPlatformActivity.this,"cardid","");
                    // getRoom reads the email just saved above, so it must run after these writes.
                    getRoom();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        rv_platform.setAdapter(mPlatformAdapter);
        // The request is sent once per creation; the list is filled only when the response
        // arrives.
        getPlatform();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetPlatformDisposable != null) {
            mGetPlatformDisposable.dispose();
        }
    }

    private void getPlatform() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The phone was saved by LoginActivity after a successful SMS send; if none is stored,
            // an empty string is sent.
            jsonObject.put("phone", SpUtil.getString(this, "phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGetPlatformDisposable = EasyHttp.post("/facex/api/v1/kaytioncloud/ownaddr")
                .headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""))
                .addInterceptor(mti)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Same error split as the other calls: a non-502, non-404 HTTP error shows
                        // the body's "message", and anything else shows the fixed prefix with the
                        // code and message.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) { //HTTP错误
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String json = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(json);
                                ToastUtils.show(jsonObject.getString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else { //连接错误
                            ToastUtils.show("获取平台失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                // A missing "ownaddr" or "personid" throws to the outer catch, so
                                // the list and the empty view are never set.
                                JSONObject ownaddr = jsonObject.getJSONObject("ownaddr");

                                SpUtil.putString(SelectPlatformActivity.this,"personid",ownaddr.getString("personid"));
                                List<JSONObject> dataList = new ArrayList<>();
                                List<String> groupidList = new ArrayList<>();

                                // If "district" is missing, the empty array kept here lets the
                                // staff merge below still run.
                                JSONArray district = new JSONArray();
                                try {
                                    district = ownaddr.getJSONArray("district");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Collects each district's groupid so the staff merge below can
                                // skip communities the user already has as a resident.
                                for (int i = 0; i < district.length(); i++) {
                                    dataList.add(district.getJSONObject(i));
                                    groupidList.add(district.getJSONObject(i).getString("groupid"));
                                }

                                JSONArray property_service_staff = new JSONArray();
                                if (ownaddr.has("property_service_staff")){
                                    try {
                                        property_service_staff = ownaddr.getJSONArray("property_service_staff");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    for (int i = 0; i < property_service_staff.length(); i++) {
                                        // Only district groupids are checked. Example: districts A
                                        // and B with staff entries A and C give the list A, B, C.
                                        // Two staff entries sharing one groupid would both be
                                        // added.
                                        if (!groupidList.contains(property_service_staff.getJSONObject(i).getString("groupid"))) {
                                            dataList.add(property_service_staff.getJSONObject(i));
                                        }
                                    }
                                }
                                mPlatformAdapter.setNewData(dataList);
                                View nodataview = getLayoutInflater().inflate(R.layout.nodata, null);
                                // Set after the data, so the no-data layout appears only when the
                                // merged list is empty.
                                mPlatformAdapter.setEmptyView(nodataview);
                            } else {
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Finishes the login for the community chosen in the list, and shows a loading popup until the
     * request returns.
     */
    private void getRoom() {
        mLoadingPopup = (LoadingPopupView) new XPopup.Builder(this).asLoading("跳转中").show();
        JSONObject jsonObject = new JSONObject();
        try {
            // The stored phone number is sent as "openid".
            jsonObject.put("openid", SpUtil.getString(this, "phone", ""));
            jsonObject.put("email", SpUtil.getString(this, "email", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGetPlatformDisposable = EasyHttp.post("/facex/api/v2/district/realties")
                .headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""))
                .addInterceptor(mti)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // Dismissed first on every path, so a parse failure below never leaves the
                        // popup on screen.
                        mLoadingPopup.dismiss();
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) { //HTTP错误
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String json = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(json);
                                ToastUtils.show(jsonObject.getString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else { //连接错误
                            ToastUtils.show("获取房间、身份失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        mLoadingPopup.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            if (status.equals("0")) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                // Only the first record is used. An empty "data" array throws, the
                                // exception is only logged, and nothing is stored.
                                JSONObject data = dataArray.getJSONObject(0);
                                String userType = data.getString("usertype");
                                // usertype "2" stores room fields and sets loginStatus "2".
                                // Usertype "13" stores staff fields and sets "13". Any other value
                                // stores the room fields and sets "0". Every branch then sets
                                // isLogin and posts "login".
                                if (userType.equals("2")){
                                    SpUtil.putString(SelectPlatformActivity.this, "unitid", data.getString("unitid"));
                                    SpUtil.putString(SelectPlatformActivity.this, "roomname", data.getString("roomname"));
                                    SpUtil.putString(SelectPlatformActivity.this, "usertype", data.getString("usertype"));
                                    SpUtil.putString(SelectPlatformActivity.this, "name", data.getString("name"));
                                    SpUtil.putInt(SelectPlatformActivity.this, "uniq_id", data.getInt("uniq_id"));
                                    // The same uniq_id value is written under both keys.
                                    SpUtil.putInt(SelectPlatformActivity.this, "district_uniq_id", data.getInt("uniq_id"));
                                    SpUtil.putString(SelectPlatformActivity.this,"loginStatus","2");
                                    SpUtil.putBoolean(SelectPlatformActivity.this, "isLogin", true);
                                    EventBus.getDefault().post(MessageWrap.getInstance("login"));
                                }else if (userType.equals("13")){
                                    SpUtil.putInt(SelectPlatformActivity.this, "staff_type_id", data.getInt("staff_type_id"));
                                    SpUtil.putString(SelectPlatformActivity.this, "staff_type_name", data.getString("staff_type_name"));
                                    SpUtil.putString(SelectPlatformActivity.this, "staff_state", data.getString("staff_state"));
                                    SpUtil.putString(SelectPlatformActivity.this, "name", data.getString("name"));
                                    SpUtil.putInt(SelectPlatformActivity.this, "staff_id", data.getInt("staff_id"));
                                    SpUtil.putString(SelectPlatformActivity.this,"loginStatus","13");
                                    SpUtil.putBoolean(SelectPlatformActivity.this, "isLogin", true);
                                    EventBus.getDefault().post(MessageWrap.getInstance("login"));

                                } else {
                                    SpUtil.putString(SelectPlatformActivity.this, "unitid", data.getString("unitid"));
                                    SpUtil.putString(SelectPlatformActivity.this, "roomname", data.getString("roomname"));
                                    SpUtil.putString(SelectPlatformActivity.this, "usertype", data.getString("usertype"));
                                    SpUtil.putString(SelectPlatformActivity.this, "name", data.getString("name"));
                                    SpUtil.putInt(SelectPlatformActivity.this, "uniq_id", data.getInt("uniq_id"));
                                    SpUtil.putInt(SelectPlatformActivity.this, "district_uniq_id", data.getInt("uniq_id"));
                                    SpUtil.putString(SelectPlatformActivity.this,"loginStatus","0");
                                    SpUtil.putBoolean(SelectPlatformActivity.this, "isLogin", true);
                                    EventBus.getDefault().post(MessageWrap.getInstance("login"));
                                }
                            } else {
                                // A non-"0" status shows the server's message, and isLogin is left
                                // unchanged.
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getDistrictUniqId() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupid", SpUtil.getString(this, "groupid", ""));
            jsonObject.put("unitid", SpUtil.getString(this, "unitid", ""));
            jsonObject.put("roomname", SpUtil.getString(this, "roomname", ""));
            jsonObject.put("phone", SpUtil.getString(this, "phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGetPlatformDisposable = EasyHttp.post("/facex/api/v2/district/uniqid")
                .headers("Authorization", "Bearer " + SpUtil.getString(this, "token", ""))
                .addInterceptor(mti)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        mLoadingPopup.dismiss();
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) { //HTTP错误
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String json = httpException.response().errorBody().string();
                                JSONObject jsonObject = new JSONObject(json);
                                ToastUtils.show(jsonObject.getString("message"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else { //连接错误
                            ToastUtils.show("获取小区人员唯一id失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        mLoadingPopup.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            if (status.equals("0")) {
                                int uniqid = jsonObject.getInt("data");
                                SpUtil.putInt(SelectPlatformActivity.this, "district_uniq_id", uniqid);
                                SpUtil.putString(SelectPlatformActivity.this,"loginStatus","2");
                                SpUtil.putBoolean(SelectPlatformActivity.this, "isLogin", true);

                            } else {
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each row is a raw JSONObject from the merged district and staff list; the item click
     * listener reads the other keys from the same object.
     */
    public class PlatformAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        private PlatformAdapter() {
            super(R.layout.community_item_platform);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            try {
                // A row missing "name" keeps whatever text the recycled view already had; the
                // exception is only logged.
                helper.setText(R.id.tv_platform_name, item.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
