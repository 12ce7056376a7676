/*
 * Shows the user's profile summary and sends taps to the wallet, value-added service, card,
 * personal-info and settings screens. Each time the fragment resumes, getUserInfo posts the phone
 * number stored in SpUtil to the customer info endpoint, using the bearer token from the same
 * store. On success it puts a masked phone number in the view, loads the avatar with Glide, keeps
 * the name, picture URL and ID card, and sets the verification icon. Those kept fields go to
 * PersonalActivity as extras, so they are only as fresh as the last successful response.
 */
package com.velsavex.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.base.BaseFragment;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.UserInfo;
import com.velsavex.community.ui.mine.appreciation.AppreciationActivity;
import com.velsavex.community.ui.mine.card.CardActivity;
import com.velsavex.community.ui.mine.personal.PersonalActivity;
import com.velsavex.community.ui.mine.setting.SettingActivity;
import com.velsavex.community.ui.mine.wallet.WalletActivity;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class MineFragment extends BaseFragment {


    /**
     * Set by initView from the host activity's view tree.
     */
    private CircleImageView civAvatar;

    private TextView tv_phone_mine;

    /**
     * Holds only the latest info request, because onResume replaces it on each call; onDestroyView
     * disposes that latest one.
     */
    private Disposable mGetUserInfoDisposable;
    private boolean hasTime=false;
    /**
     * Starts true and keeps that value until a response says otherwise, so opening personal info
     * before the first response sends "cardid" as true.
     */
    private boolean hasIdcard=true;
    private int time=2;
    /**
     * idCard, name and picUrl stay null until a successful response fills them, and null is what
     * gets passed as extras until then.
     */
    private String idCard;
    private String name;
    private String picUrl;
    private ImageView iv_autonym;
    private Intent mineIntent;
    /**
     * One interceptor instance is shared by every info request this fragment makes.
     */
    MyTokenInterceptor tokenInterceptor=new MyTokenInterceptor();

    /**
     * ButterKnife binding; the avatar and the settings row both fall through to the same case.
     */
    @OnClick({R.id.rl_wallet, R.id.rl_add_service,R.id.rl_card_wallet,R.id.rl_personal,R.id.rl_setting,R.id.civ_avatar})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.rl_add_service://增值服务
                startActivity(new Intent(getActivity(), AppreciationActivity.class));
                break;
            case R.id.rl_card_wallet://卡包
                startActivity(new Intent(getActivity(), CardActivity.class));
                break;
            case R.id.rl_personal://个人信息
                // getActivity() is null once the fragment is detached, and the intent is skipped
                // then.
                if(getActivity()!=null){
                    mineIntent = new Intent(getActivity(),
                            PersonalActivity.class);
                    mineIntent.putExtra("cardid",hasIdcard);
                    mineIntent.putExtra("picUrl",picUrl);
                    // Passes the text as displayed, so after a load the "phone" extra holds the
                    // masked form with asterisks, not the raw number.
                    mineIntent.putExtra("phone",tv_phone_mine.getText().toString());
                    mineIntent.putExtra("idCard",idCard);
                    mineIntent.putExtra("name",name);
                    startActivity(mineIntent);
                }
                break;
            case R.id.civ_avatar:
            case R.id.rl_setting:  //这是设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }



    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public MineFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 该方法用于获取fragment的布局id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView looks views up through the activity, so it has to run after the fragment's
        // layout is attached; onResume and its callbacks come later and can use the views.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the screens opened from here show up on
        // return.
        getUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGetUserInfoDisposable != null) {
            mGetUserInfoDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check means unregister is only called for a subscriber that is actually registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void initImmersionBar() {
        // Dark status-bar text on a white bar; fitsSystemWindows keeps the content below the bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
    }
    private void initView() {
        // The lookup goes through the activity rather than the fragment root, so these ids must
        // resolve uniquely in the activity's hierarchy.
        iv_autonym=getActivity().findViewById(R.id.iv_autonym);
        tv_phone_mine=getActivity().findViewById(R.id.tv_phone_mine);
        civAvatar =  getActivity().findViewById(R.id.civ_avatar);
    }
    public void getUserInfo() {
        JSONObject jsonObject=new JSONObject();
        try {
            // Sends an empty string when no phone is stored; a JSONException from put is only
            // logged.
            jsonObject.put("phone",SpUtil.getString(getContext(),"phone",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token is read again on each call, so a newly saved token takes effect on the next
        // resume.
        mGetUserInfoDisposable = EasyHttp.post("/facex/api/v2/customer/info")
                .headers("Authorization", "Bearer " + SpUtil.getString(getActivity(), "token", ""))
                .addInterceptor(tokenInterceptor)
                .upJson(jsonObject.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override

                    public void onError(ApiException e) {
                        // HTTP failures with 502 or 404 show the code and message. Other HTTP
                        // statuses try to show the "message" field of the JSON error body.
                        // Non-HTTP failures show the code and message.
                        if (e.getCause() instanceof HttpException) {
                            if(e.getCode()==502||e.getCode()==404){
                                ToastUtils.show("获取用户信息失败"+e.getCode()+e.getMessage());
                            }else {
                                HttpException exception = (HttpException) e.getCause();

                                try {
                                    // A failure reading or parsing the error body shows the
                                    // generic text instead.
                                    String body = exception.response().errorBody().string();
                                    JSONObject jsonObject =new JSONObject(body);
                                    ToastUtils.show((jsonObject.getString("message")));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    ToastUtils.show("获取用户信息失败"+e.getCode()+e.getMessage());
                                }
                            }

                        } else {
                            ToastUtils.show("获取用户信息失败"+e.getCode()+e.getMessage());
                        }

                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String status = jsonObject.getString("status");
                            // Any other status shows the server's message instead of changing the
                            // views.
                            if (status.equals("0")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // Cleared before appending so repeated resumes don't pile up text.
                                tv_phone_mine.setText("");
                                String phone=data.optString("phone");
                                // The number is masked as its first three characters, four
                                // asterisks, then everything from index 7 on, so "13812345678"
                                // shows as "138****5678". A shorter or missing number keeps at
                                // most its first three characters.
                                tv_phone_mine.append(phone.substring(0,Math.min(3,phone.length())));
                                tv_phone_mine.append("****");
                                tv_phone_mine.append(phone.substring(Math.min(7,phone.length())));
                                 picUrl=data.optString("picurl");
                                name=data.optString("name");
                                // Also stored in the static UserInfo.amount; this screen does not
                                // display it.
                                UserInfo.amount=data.optString("amount");

                                // The phone text above is set even when detached; the avatar and
                                // icon updates need an attached activity for Glide and the view
                                // lookups.
                                if(getActivity()!=null){
                                    Glide
                                            .with(getActivity())
                                            .load(picUrl)
                                            .into(civAvatar);
                                    // A missing or empty cardid marks the user as unverified. In
                                    // that case idCard keeps whatever value it had before, and
                                    // only hasIdcard and the icon change.
                                    if (data.optString("cardid","").equals("")) {
                                        hasIdcard=false;
                                        iv_autonym.setImageResource(R.drawable.icon_unautonym);
                                    }else{
                                        idCard=data.optString("cardid");
                                        iv_autonym.setImageResource(R.drawable.icon_autonym);
                                        hasIdcard=true;
                                    }

                                }



                            } else {
                                // A missing "message" throws a JSONException, which is only
                                // logged.
                                ToastUtils.show(jsonObject.getString("message") );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }





}
