/*
 * Drives the home tab: an advert banner, a horizontal list of the user's platforms, and the steps
 * that open a WebActivity page for a chosen platform. Loading is a chain. onStart or a
 * pull-to-refresh calls getIDCard, which on success stores the card id and calls getPlatform.
 * getPlatform fills the adapter, then fires one real-name check per platform and a single
 * video-pay query. Tapping a platform saves its fields with SpUtil and routes on the groupid
 * prefix, either straight to a page or through a role lookup and role picker. The refresh layout
 * and banner belong to the host activity, so initView in onActivityCreated must run before any
 * callback touches them.
 */
package com.velsavex.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseFragment;
import com.velsavex.community.custom.CustomAttachPopup2;
import com.velsavex.community.custom.PopupPreviewBlacklist;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.mine.appreciation.AppreciationActivity;
import com.velsavex.community.ui.mine.personal.IdCardActivity;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.web.WebActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Also the pull-to-refresh listener. onRefresh restarts the same load chain that onStart begins.
 */
public class HomeFragment extends BaseFragment implements OnRefreshListener {

    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.rv_platform_home)
    RecyclerView rvPlatformHome;
    private static String TAG = "HomeFragment";


    /**
     * Request handles kept so onDestroyView can dispose them. Each is overwritten by the next
     * request of its kind, so only the latest one is held.
     */
    private Disposable mGetPlatformDisposable;
    private Disposable mGetUserInfoDisposable;
    private LoadingPopupView mLoadingPopup;
    private BasePopupView mScanPopup;
    private BasePopupView mRoomPopup;
    /**
     * Created in onActivityCreated. getPlatform's callback replaces its data on every successful
     * load.
     */
    private PlatformAdapter mPlatformAdapter;
    /**
     * Not a bound view: initView looks it up on the host activity.
     */
    private SmartRefreshLayout layRefresh;
    private Banner banner;
    /**
     * Holds banner picture URLs as Strings, because the banner's image loader casts each entry to
     * String. getPhotos swaps in a fresh list on every success, so refreshes never append
     * duplicates.
     */
    private List<String> images = new ArrayList<>();
    //自定义的interceptor
    MyTokenInterceptor mti = new MyTokenInterceptor();
    private Disposable getPhotosDisposable;
    private Disposable checkAutonymDisposable;
    /**
     * Reused by both cardDialogShow and videoPayDialogShow. Each call replaces it with a new
     * builder.
     */
    private AlertDialog.Builder dialog;
    private Intent idCardIntent;
    private Disposable getvideoPayDisposable;
    /** Set once a platform's real-name check asks for the ID card, so one load asks only once. */
    private boolean autonymAsked;


    /**
     * The binding lists only iv_add, so the id check always matches. It keeps the handler ready
     * for more ids.
     */
    @OnClick({R.id.iv_add})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_add) {
            showScanPop();

        }
    }

    /**
     * Anchors the popup under the add icon, with no dimmed background. The popup is built from
     * both the context and the activity.
     */
    private void showScanPop() {
        mScanPopup = new XPopup.Builder(getContext())
                .atView(ivAdd)
                .hasShadowBg(false)
                .asCustom(new CustomAttachPopup2(
                        getContext(), getActivity()

                ))
                .show();
    }


    /**
     * Runs on every start, after onActivityCreated, so layRefresh is already assigned when the
     * chain's callbacks call finishRefresh on it.
     */
    @Override
    public void onStart() {
        super.onStart();

        getIDCard();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }


    /**
     * Setup order matters. initView assigns layRefresh and banner before getPhotos can reach
     * showPhotos and before the refresh listener is registered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);


        //1.轮播图
        initView();
        //2.平台显示

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Platforms scroll sideways in a single row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // 16 pixels to the right of each item. See SpacesItemDecoration.
        rvPlatformHome.addItemDecoration(new SpacesItemDecoration(16));
        rvPlatformHome.setLayoutManager(layoutManager);

        mPlatformAdapter = new PlatformAdapter();
        // Each item is the raw platform JSONObject from getPlatform. All four fields are read
        // before anything is saved. If any key is missing, getString throws, nothing is stored and
        // no page opens.
        mPlatformAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    String groupid = ((JSONObject) (adapter.getData().get(position))).getString("groupid");
                    String email = ((JSONObject) (adapter.getData().get(position))).getString("email");
                    String name = ((JSONObject) (adapter.getData().get(position))).getString("name");
                    String avatar = ((JSONObject) (adapter.getData().get(position))).getString("avatar");

                    // Saved before getRoleInfo runs, because the district request reads "email"
                    // back from SpUtil when it builds its body.
                    SpUtil.putString(getContext(), "groupid", groupid);
                    SpUtil.putString(getContext(), "email", email);
                    SpUtil.putString(getContext(), "districtName", name);
                    SpUtil.putString(getContext(), "districtAvatar", avatar);
                    // The whole item JSON travels on as platInfo, and each page-opening path puts
                    // it into the intent unchanged.
                    getRoleInfo(groupid, adapter.getData().get(position).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        rvPlatformHome.setAdapter(mPlatformAdapter);

        getPhotos();
        // Registered last, once layRefresh exists, so a pull can't fire before the list and
        // adapter are ready.
        layRefresh.setOnRefreshListener(this);

    }


    /**
     * Only the handles held in fields are disposed. Null ones are skipped, since a request may
     * never have started, for example when getPlatform never succeeded.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (Disposable disposable : new Disposable[] {mGetPlatformDisposable, checkAutonymDisposable,
                mGetUserInfoDisposable, getvideoPayDisposable}) {
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Opens a scanned code's URL in WebActivity. platInfo carries only the phone and the card id
     * saved by getIDCard; the card id is empty if getIDCard has not yet succeeded. An empty JSON
     * object is passed as roleInfo.
     */
    public void pushScanResult(String codeResult) {
        try {
            JSONObject platInfo = new JSONObject();
            platInfo.put("phone", SpUtil.getString(getContext(), "phone", ""));//手机号
            platInfo.put("cardid", SpUtil.getString(getActivity(), "cardid", ""));//获取证件号

            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", codeResult);
            intent.putExtra("platInfo", platInfo.toString());
            intent.putExtra("roleInfo", new JSONObject().toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * First link of the load chain. The body is {"phone": saved phone}. Only a status of "0" moves
     * on to getPlatform. Every other outcome ends the refresh spinner here, because getPlatform,
     * which would end it, is never reached.
     */
    private void getIDCard() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", SpUtil.getString(getContext(), "phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EasyHttp.post("/facex/api/v2/customer/info")
                .headers("Authorization", "Bearer " + SpUtil.getString(getContext(),
                        "token", ""))

                .addInterceptor(mti)

                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        layRefresh.finishRefresh();
                        // Server errors other than 502 and 404 are expected to carry a JSON body
                        // with a "message". For example, a 401 shows that message, while a 404 or
                        // a network failure shows the fixed text plus the code and the exception
                        // message. If the body can't be read or parsed, no toast appears.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            //这里可以拿到我们在 Service 中抛出来的异常 message
                            try {
                                String message = httpException.response().errorBody().string();
                                JSONObject errorObject = new JSONObject(message);
                                ToastUtils.show(errorObject.getString("message"));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            ToastUtils.show("获取用户信息失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                // Stored so pushScanResult can send the card id with a scanned
                                // URL.
                                SpUtil.putString(getActivity(), "cardid", jsonObject.getJSONObject("data").getString("cardid"));
                                getPlatform();
                            } else {
                                layRefresh.finishRefresh();
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e2) {
                            layRefresh.finishRefresh();
                            e2.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Second link of the chain. It merges the platform categories in "ownaddr" into one list for
     * the adapter, then starts the real-name checks and the video-pay query.
     */
    private void getPlatform() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", SpUtil.getString(getContext(), "phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mGetPlatformDisposable = EasyHttp.post("/facex/api/v1/kaytioncloud/ownaddr")
                .headers("Authorization", "Bearer " + SpUtil.getString(getContext(),
                        "token", ""))

                .addInterceptor(mti)

                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        layRefresh.finishRefresh();
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            //这里可以拿到我们在 Service 中抛出来的异常 message
                            try {
                                String message = httpException.response().errorBody().string();
                                JSONObject errorObject = new JSONObject(message);
                                ToastUtils.show(errorObject.getString("message"));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            ToastUtils.show("获取平台失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Ended first, so the spinner stops even when the status isn't "0" or
                            // parsing throws below.
                            layRefresh.finishRefresh();
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                JSONObject ownaddr = jsonObject.getJSONObject("ownaddr");
                                // If "ownaddr" or "personid" is missing, getJSONObject or
                                // getString throws into the outer catch, and the list keeps its
                                // previous data.
                                SpUtil.putString(getContext(), "personid", ownaddr.getString("personid"));
                                List<JSONObject> dataList = new ArrayList<>();
                                List<String> groupidList = new ArrayList<>();
                                JSONArray district = new JSONArray();
                                try {
                                    // A missing "district" array leaves the empty array, so the
                                    // other categories still load.
                                    district = ownaddr.getJSONArray("district");
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                for (int i = 0; i < district.length(); i++) {
                                    dataList.add(district.getJSONObject(i));
                                    // Only district groupids are recorded. Every later category is
                                    // checked for duplicates against districts alone, not against
                                    // one another.
                                    groupidList.add(district.getJSONObject(i).getString("groupid"));
                                }

                                // Staff entries are appended after the districts, keeping their
                                // order.
                                JSONArray property_service_staff = ownaddr.optJSONArray("property_service_staff");
                                if (property_service_staff != null) {
                                    for (int i = 0; i < property_service_staff.length(); i++) {
                                        if (!groupidList.contains((property_service_staff.getJSONObject(i)).getString("groupid"))) {
                                            dataList.add((property_service_staff.getJSONObject(i)));
                                        }
                                    }
                                }

                                // The categories from here on are each inserted at index 0. The
                                // last category handled ends up first, and order within a category
                                // is reversed. Example: district [d1,d2], staff [f1], enterprise
                                // [e1,e2], property [p1] gives [p1, e2, e1, d1, d2, f1].
                                JSONArray enterprise = ownaddr.optJSONArray("enterprise");
                                if (enterprise != null) {
                                for (int i = 0; i < enterprise.length(); i++) {
                                    if (!groupidList.contains((enterprise.getJSONObject(i)).getString("groupid"))) {
                                            dataList.add(0, (enterprise.getJSONObject(i)));
                                        }
                                    }
                                }
                                JSONArray school = ownaddr.optJSONArray("school");
                                if (school != null) {
                                    for (int i = 0; i < school.length(); i++) {
                                        if (!groupidList.contains((school.getJSONObject(i)).getString("groupid"))) {
                                            dataList.add(0, (school.getJSONObject(i)));
                                        }
                                    }
                                }

                                JSONArray construct = ownaddr.optJSONArray("construct");
                                if (construct != null) {
                                    for (int i = 0; i < construct.length(); i++) {
                                        if (!groupidList.contains((construct.getJSONObject(i)).getString("groupid"))) {
                                            dataList.add(0, (construct.getJSONObject(i)));
                                        }
                                    }
                                }

                                JSONArray campus = ownaddr.optJSONArray("campus");
                                if (campus != null) {
                                    for (int i = 0; i < campus.length(); i++) {
                                        if (!groupidList.contains((campus.getJSONObject(i)).getString("groupid"))) {
                                            dataList.add(0, (campus.getJSONObject(i)));
                                        }
                                    }
                                }

                                JSONArray property = ownaddr.optJSONArray("property");
                                if (property != null) {
                                    for (int i = 0; i < property.length(); i++) {
                                        if (!groupidList.contains((property.getJSONObject(i)).getString("groupid"))) {
                                            dataList.add(0, (property.getJSONObject(i)));
                                        }
                                    }
                                }

                                // Replaces the adapter's data. An empty list falls back to the
                                // empty view set below.
                                mPlatformAdapter.setNewData(dataList);

                                // Cleared before the checks start, so that among the checks fired
                                // by this load only the first "on" answer triggers getUserInfo.
                                autonymAsked = false;
                                // One real-name check per platform, and getvideoPay exactly once,
                                // on the last iteration. With an empty list, neither runs.
                                for(int i = 0 ; i<dataList.size() ; i++){
                                    checkAutonym(dataList.get(i).optString("groupid"));
                                    // Only logs; the flag is left unchanged here.
                                    if (SpUtil.getBoolean(getActivity(),"ISFIRT",true)){
                                        Log.i(TAG, "ISFIRT: 333 true");

                                    }
                                    if (i == dataList.size()-1){
                                        getvideoPay();
                                    }
                                }

                                // The layout inflater is only reached while the fragment still has
                                // a host activity; a response arriving after detach skips the
                                // empty view.
                                if (getActivity() != null) {
                                    View nodataview = getLayoutInflater().inflate(R.layout.nodata, null);
                                    mPlatformAdapter.setEmptyView(nodataview);
                                }

                            } else {
                                // For a non-"0" status, the spinner has already stopped and the
                                // list keeps its old data.
                                ToastUtils.show(jsonObject.getString("message"));
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reloads the banner and restarts the chain. The spinner stops in getIDCard's or getPlatform's
     * callbacks, not when the banner load finishes.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {

        getPhotos();
        getIDCard();
    }


    /**
     * Binds platform JSONObjects straight to item_platform rows.
     */
    public class PlatformAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        private PlatformAdapter() {
            super(R.layout.item_platform);
        }


        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            try {
                helper.setText(R.id.tv_platform_name, item.getString("name"));
                ImageView civ_avatar = helper.getView(R.id.iv_avatar_home);
                Glide.with(mContext).load(item.optString("avatar")).error(R.drawable.logo_face).into(civ_avatar);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Routes on the groupid prefix. Prefixes "enterprise", "construct", "edu" and "property" open
     * a fixed page with an empty roleInfo. "district" and "school" fetch roles first and hand off
     * to dealRoleInfo. Any other prefix only flashes the loading popup. The property check also
     * catches groupids like "property_…" from the staff category.
     */
    private void getRoleInfo(String groupId, String platInfo) {
        if (groupId.startsWith("enterprise")) {
            String url = "https://web.example/facex/app/co_index";

            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("platInfo", platInfo);
            intent.putExtra("roleInfo", new JSONObject().toString());
            startActivity(intent);

        } else if (groupId.startsWith("construct")) {
            String url = "https://web.example/facex/app/construct";

            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("platInfo", platInfo);
            intent.putExtra("roleInfo", new JSONObject().toString());
            startActivity(intent);

        } else if (groupId.startsWith("edu")) {
            String url = "https://web.example/facex/app/college";

            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("platInfo", platInfo);
            intent.putExtra("roleInfo", new JSONObject().toString());
            startActivity(intent);

        } else if (groupId.startsWith("property")) {
            String url = "https://web.example/facex/app/pr_index";

            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("platInfo", platInfo);
            intent.putExtra("roleInfo", new JSONObject().toString());
            startActivity(intent);

        } else {
            // Shown before the inner branch, so every path below must dismiss it. The two requests
            // do this through dealRoleInfo, and the last branch dismisses it directly.
            mLoadingPopup = (LoadingPopupView) new XPopup.Builder(getContext()).asLoading("获取信息").show();
            if (groupId.startsWith("district")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The phone number is sent under "openid". The email is the one saved by the
                    // item click just before this call.
                    jsonObject.put("openid", SpUtil.getString(getContext(), "phone", ""));
                    jsonObject.put("email", SpUtil.getString(getContext(), "email", ""));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                //获取小区信息
                mGetPlatformDisposable = EasyHttp.post("/facex/api/v2/district/realties")
                        .headers("Authorization", "Bearer " + SpUtil.getString(getContext(),
                                "token", ""))

                        .addInterceptor(mti)

                        .upJson(jsonObject.toString())
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                // A null body with the exception selects dealRoleInfo's error
                                // path, and a null URL is unused there.
                                dealRoleInfo(null, e, platInfo, null);
                            }

                            @Override
                            public void onSuccess(String s) {
                                dealRoleInfo(s, null, platInfo, "https://web.example/facex/app/dt_index");
                            }
                        });
            } else if (groupId.startsWith("school")) {
                JSONObject schoolRequest = new JSONObject();
                try {
                    schoolRequest.put("phone", SpUtil.getString(getContext(), "phone", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same hand-off as the district path, with only the phone in the body and a
                // different landing page.
                EasyHttp.post("/facex/api/v1/school/miniPro/roles")
                        .headers("Authorization", "Bearer " + SpUtil.getString(getContext(),
                                "token", ""))
                        .addInterceptor(mti)
                        .upJson(schoolRequest.toString())
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                dealRoleInfo(s, null, platInfo, "https://web.example/facex/app/so_index");
                            }

                            @Override
                            public void onError(ApiException e) {
                                dealRoleInfo(null, e, platInfo, null);
                            }
                        });
            } else {
                mLoadingPopup.dismiss();
            }
        }


    }

    /**
     * Shared result handler for the district and school role lookups. It is either an error
     * (apiException set) or a response body (s set), never both. The loading popup is dismissed
     * first, whatever the outcome.
     */
    private void dealRoleInfo(String s, ApiException apiException, String platInfo, String url) {
        mLoadingPopup.dismiss();
        if (apiException != null) {
            // Same error rule as getIDCard: a JSON "message" from the server for codes other than
            // 502 and 404, and otherwise the fixed text with the code.
            if (apiException.getCause() instanceof HttpException && apiException.getCode() != 502 && apiException.getCode() != 404) {
                HttpException httpException = (HttpException) apiException.getCause();
                //这里可以拿到我们在 Service 中抛出来的异常 message
                try {
                    String message = httpException.response().errorBody().string();
                    JSONObject errorObject = new JSONObject(message);
                    ToastUtils.show(errorObject.getString("message"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                ToastUtils.show("获取信息失败" + apiException.getCode() + apiException.getMessage());
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equals("0")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // An absent or empty "data" skips the role picker and opens the page with an
                    // empty roleInfo.
                    if (data != null && data.length() > 0) {

                        for (int i = 0; i < data.length(); i++) {
                            String userType = data.getJSONObject(i).getString("usertype");
                            // Roles with usertype "21" or "24" are dropped in place. Stepping i
                            // back re-checks the element that shifted into slot i. Example: [21,
                            // 24, 13] becomes [24, 13] with i back to 0, then [13], and 13 is
                            // kept.
                            if (userType.equalsIgnoreCase("21") || userType.equalsIgnoreCase("24")) {
                                data.remove(i);
                                --i;
                            }
                        }

                        // Receives the filtered array, so the popup positions index into the
                        // remaining roles.
                        showRoleDialog(data, url, platInfo);

                    } else {
                        try {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("platInfo", platInfo);
                            intent.putExtra("roleInfo", new JSONObject().toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * One role opens its page directly. Several roles open a picker first. Either way the chosen
     * role's JSON becomes roleInfo. A usertype of "13" replaces the platform URL with the fixed
     * staff page.
     */
    private void showRoleDialog(JSONArray data, String url, String platInfo) {
        // The response can arrive after the fragment has left its activity; without one, no intent
        // or popup can be built.
        if (getActivity() == null)
            return;

        if (data.length() == 1) {
            String resultUrls = url;
            try {
                if (data.getJSONObject(0).getString("usertype").equalsIgnoreCase("13"))
                    resultUrls = "https://web.example/facex/app/staff_index";

                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", resultUrls);
                intent.putExtra("platInfo", platInfo);
                intent.putExtra("roleInfo", data.getJSONObject(0).toString());
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Tapping outside can't close the picker, so the user either picks a role or closes it
            // in the popup's own way.
            mRoomPopup = (new XPopup.Builder(getContext()).dismissOnTouchOutside(false)
                    .asCustom(new PopupPreviewBlacklist(getActivity(), data,
                            new PopupPreviewBlacklist.OnItemClickListener() {
                                // A row click and a child-view click do the same thing, so tapping
                                // either the row or a control inside it opens the role's page.
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                                    try {
                                        String resultUrl = url;
                                        if (data.getJSONObject(position).getString("usertype").equalsIgnoreCase("13"))
                                            resultUrl = "https://web.example/facex/app/staff_index";

                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("url", resultUrl);
                                        intent.putExtra("platInfo", platInfo);
                                        intent.putExtra("roleInfo", data.getJSONObject(position).toString());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onSubmitClick(String cancel_remark) {

                                }

                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    try {
                                        String resultUrl = url;
                                        if (data.getJSONObject(position).getString("usertype").equalsIgnoreCase("13"))
                                            resultUrl = "https://web.example/facex/app/staff_index";

                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("url", resultUrl);
                                        intent.putExtra("platInfo", platInfo);
                                        intent.putExtra("roleInfo", data.getJSONObject(position).toString());
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onFinishDismiss() {
                                }

                            })))
                    .show();

        }
    }

    @Override
    public boolean immersionBarEnabled() {
        return super.immersionBarEnabled();
    }

    /**
     * Dark status-bar text on the blue status colour. fitsSystemWindows keeps the content from
     * sliding under the status bar.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.status_bar_blue)

                .fitsSystemWindows(true)
                .init();

    }

    /**
     * Both views are found on the host activity, not on this fragment's layout, so this needs an
     * attached activity. Anything that uses layRefresh or banner must run after this.
     */
    private void initView() {
        layRefresh = getActivity().findViewById(R.id.lay_main_refresh);

        banner = getActivity().findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load((String) path).into(imageView);
            }
        });
    }

    /**
     * Called after every successful getPhotos, with the freshly built list. The banner is
     * configured again and restarted each time.
     */
    public void showPhotos() {
        //设置banner样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置轮播时间
        banner.setDelayTime(4000);
        //设置图片集合
        banner.setImages(images);
        //banner设置方法全部调用完毕时最后调用
        banner.start();

    }

    /**
     * Banner pictures come through OkGo rather than EasyHttp, so the shared interceptor is not
     * added. Success here is a status of "ok", not "0".
     */
    public void getPhotos() {
        OkGo.<String>get(" https://store.example/ad_store/api/v1/adpics/mini_program_list")
                .headers("Authorization", "Bearer " + SpUtil.getString(getContext(),
                        "token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getString("status").equals("ok")) {
                                JSONArray pics = jsonObject.optJSONArray("pics");
                                images = new ArrayList<>();
                                // Without "pics", the list stays empty and the banner still
                                // restarts. An entry without "url" throws, so the banner isn't
                                // updated with the partly filled list.
                                if (pics != null) {
                                    for (int i = 0; i < pics.length(); i++) {
                                        JSONObject pic = pics.getJSONObject(i);
                                        images.add(pic.getString("url"));
                                    }
                                }
                                showPhotos();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Failure only toasts; the banner keeps whatever it was last given.
                        ToastUtils.show("获取广告图失败");
                    }
                });
    }

    /**
     * Spacing for the horizontal platform row. Only the right edge is offset, so every item, the
     * last included, gets the gap after it.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {


            outRect.right = space;


        }
    }



    /**
     * Asks whether real-name verification is switched on for one platform. getPlatform fires one
     * of these per list item, and they share the autonymAsked flag. Each failed check shows its
     * own toast, so several failures show several toasts.
     */
    public void checkAutonym(String groupid){
        checkAutonymDisposable = EasyHttp.get("/facex/api/v1/account/authuser")
                .headers("Authorization","Bearer "+ SpUtil.getString(getActivity(),
                        "token",""))
                .addInterceptor(mti)
                .params("groupid",groupid)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show("获取权限失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            if(status == 0){
                                boolean on = jsonObject.getBoolean("on");
                                // Among the checks from one load, only the first "on" response
                                // gets through. Later ones see the flag already set and do
                                // nothing.
                                if(on && !autonymAsked){
                                    autonymAsked = true;
                                    getUserInfo();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the same customer-info request as getIDCard, but only to see whether a card id exists.
     * An absent or empty "cardid" (optString gives "") marks the account as not verified and asks
     * for the ID card. It does not update the saved card id.
     */
    public void getUserInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("phone", SpUtil.getString(getActivity(), "phone", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mGetUserInfoDisposable = EasyHttp.post("/facex/api/v2/customer/info")
                .headers("Authorization", "Bearer " + SpUtil.getString(getActivity(), "token", ""))
                .addInterceptor(mti)
                .upJson(data.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                        // Same error rule as getIDCard, except there is no refresh spinner to
                        // stop.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            //这里可以拿到我们在 Service 中抛出来的异常 message
                            try {
                                String message = httpException.response().errorBody().string();
                                JSONObject errorObject = new JSONObject(message);
                                ToastUtils.show(errorObject.getString("message"));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            ToastUtils.show("获取用户信息失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String card_id = data.optString("cardid");
                                if (card_id.equals("")) {
                                    SpUtil.putBoolean(getActivity(), SharepreferenceString.AUTONYM,false);
                                    cardDialogShow();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * The dialog can't be cancelled with back or an outside tap. Its only exit is the enter
     * button, which opens IdCardActivity. The transparent window background lets the layout's own
     * shape show instead of the default dialog frame.
     */
    public void cardDialogShow() {
        dialog = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dailog_autonym, null);
        TextView tv_enter = view.findViewById(R.id.tv_enter);
        dialog.setView(view);
        AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dia.setCancelable(false);

        tv_enter.setOnClickListener(v -> {
            dia.dismiss();
            startActivity(new Intent(getActivity(), IdCardActivity.class));
        });
    }

    /**
     * Fired once per successful platform load. It sends the person id saved under
     * SharepreferenceString.PERSONID. Errors are ignored without a toast.
     */
    public void getvideoPay(){
        getvideoPayDisposable = EasyHttp.get("/facex/api/v2/customer/videoPay")
                .headers("Authorization","Bearer "+ SpUtil.getString(getActivity(),
                        "token",""))
                .addInterceptor(mti)
                .params("personid", SpUtil.getString(getActivity(), SharepreferenceString.PERSONID,""))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            if(status == 0){
                                JSONObject data = jsonObject.getJSONObject("data");
                                getvideoPaySuccess(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Three conditions must all hold before the dialog shows: the "ISFIRT" flag (treated as false
     * when unset), "can_pay_video" true, and "pay_video" false. If either key is missing,
     * getBoolean throws, and no dialog appears.
     */
    private void getvideoPaySuccess(JSONObject data) {
        if(SpUtil.getBoolean(getActivity(),"ISFIRT",false)){

            try {
                if(data.getBoolean("can_pay_video")){//这里判断是否显示弹框

                    if(!data.getBoolean("pay_video")){

                        videoPayDialogShow();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The flag is cleared before the dialog appears, so it is shown at most once until something
     * sets "ISFIRT" again, whichever button is pressed.
     */
    public void videoPayDialogShow(){
        SpUtil.putBoolean(getActivity(),"ISFIRT",false);
        dialog = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_server_dealine, null);
        TextView tv_enter = view.findViewById(R.id.tv_enter);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        dialog.setView(view);
        AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dia.setCancelable(false);

        // The pay_video extra set to true tells AppreciationActivity the visit came from this
        // prompt. Cancel only closes the dialog.
        tv_enter.setOnClickListener(v -> {
            dia.dismiss();
            Intent intent = new Intent(getActivity(),AppreciationActivity.class);
            intent.putExtra("pay_video",true);
            startActivity(intent);
        });
        tv_cancel.setOnClickListener(v->{
            dia.dismiss();

        });
    }

}
