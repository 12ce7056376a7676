package com.velsavex.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.LogoutEvent;
import com.velsavex.community.event.MessageWrap;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.HomeFragment;
import com.velsavex.community.ui.MessageFragment;
import com.velsavex.community.ui.MineFragment;
import com.velsavex.community.utils.HMSPushHelper;
import com.velsavex.community.utils.SpUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.iv_tab_bottom_home)
    ImageView ivTabBottomHome;
    @BindView(R.id.tv_tab_bottom_home)
    TextView tvTabBottomHome;
    @BindView(R.id.ly_tab_bottom_home)
    LinearLayout lyTabBottomHome;
    @BindView(R.id.iv_tab_bottom_message)
    ImageView ivTabBottomMessage;
    @BindView(R.id.tv_tab_bottom_message)
    TextView tvTabBottomMessage;
    @BindView(R.id.ly_tab_bottom_message)
    LinearLayout lyTabBottomMessage;
    @BindView(R.id.iv_tab_bottom_mine)
    ImageView ivTabBottomMine;
    @BindView(R.id.tv_tab_bottom_mine)
    TextView tvTabBottomMine;
    @BindView(R.id.ly_tab_bottom_mine)
    LinearLayout lyTabBottomMine;
    @BindView(R.id.ly_tab_menu)
    LinearLayout lyTabMenu;
    private int curIndex;
    private Fragment[] mFragments;
    private HomeFragment mHomeFragment;
    private IWXAPI mWXApi;
    private BroadcastReceiver mWxReceiver;

    private int mUnreadCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragments = getFragments();
        FragmentUtils.add(getSupportFragmentManager(), mFragments, R.id.fl_container, curIndex);
        lyTabBottomHome.performClick();
        SpUtil.putBoolean(this, SharepreferenceString.ISLOGIN, true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        boolean hasLoginMob = getIntent().getBooleanExtra("has_login_mob", false);
        if (!hasLoginMob) {
            String phone = SpUtil.getString(this, "phone", "");
            loginToEaseMob(phone);
        }
        regToWx();
        HMSPushHelper.getInstance().getHMSToken(this);

    }

    private void initView() {
        tvBadge = findViewById(R.id.tv_badge);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private long firstTime = 0;

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            finish();
        }
    }

    public Fragment[] getFragments() {
        Fragment[] fragments = new Fragment[3];
        mHomeFragment = HomeFragment.newInstance();
        fragments[0] = mHomeFragment;
        fragments[1] = MessageFragment.newInstance();
        fragments[2] = MineFragment.newInstance();
        return fragments;
    }

    private void setSelected() {
        tvTabBottomHome.setSelected(false);
        ivTabBottomHome.setSelected(false);
        tvTabBottomMessage.setSelected(false);
        ivTabBottomMessage.setSelected(false);
        tvTabBottomMine.setSelected(false);
        ivTabBottomMine.setSelected(false);
    }

    @OnClick({R.id.ly_tab_bottom_home, R.id.ly_tab_bottom_message, R.id.ly_tab_bottom_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ly_tab_bottom_home:
                setSelected();
                curIndex = 0;
                FragmentUtils.showHide(0, mFragments);
                tvTabBottomHome.setSelected(true);
                ivTabBottomHome.setSelected(true);
                break;
            case R.id.ly_tab_bottom_message:
                setSelected();
                curIndex = 1;
                FragmentUtils.showHide(1, mFragments);
                tvTabBottomMessage.setSelected(true);
                ivTabBottomMessage.setSelected(true);
                break;
            case R.id.ly_tab_bottom_mine:
                setSelected();
                curIndex = 2;
                FragmentUtils.showHide(2, mFragments);
                tvTabBottomMine.setSelected(true);
                ivTabBottomMine.setSelected(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null && result.getContents().length() > 0) {
            String content = result.getContents();
            mHomeFragment.pushScanResult(content);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private TextView tvBadge;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap message) {
        super.onGetMessage(message);
        Log.i(TAG, "onGetMessage: " + message.message);
        if (Integer.valueOf(message.message) == -1) {
            mUnreadCount--;
        } else if (Integer.valueOf(message.message) == 1) {
            mUnreadCount++;
        } else if (Integer.valueOf(message.message) == 0) {
            //  清除全部消息
            mUnreadCount = 0;
            tvBadge.setVisibility(View.GONE);
            return;
        } else {
            mUnreadCount = Integer.parseInt(message.message);
        }
        if (mUnreadCount <= 0) {
            tvBadge.setVisibility(View.INVISIBLE);
            mUnreadCount = 0;
        } else {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(mUnreadCount + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(mWxReceiver);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(LogoutEvent event) {
        if (event.getMessage().equals("logout")) {
            finish();
        }
    }


    private void loginToEaseMob(String phone) {
        Thread thread = new Thread(() -> {

            EMClient.getInstance().login(phone, "YOUR_EASEMOB_PASSWORD", new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess: hy login mob success");
                }

                @Override
                public void onError(int code, String error) {

                    Log.e(TAG, "login mob failed " + code + "  " + error);
                    if (code == 204) { //   如果用户不存在，先创建
                        try {
                            EMClient.getInstance().createAccount(phone, "YOUR_EASEMOB_PASSWORD");
                            reLoginEaseMob(phone);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            if (e.getErrorCode() == 203) { //   203 账号已存在，再次登录回话
                                reLoginEaseMob(phone);
                            }
                        }
                    }

                }

                @Override
                public void onProgress(int progress, String status) {
                    Log.d(TAG, "login mob progress=" + progress + "  status=" + status);
                }
            });
        });
        thread.start();
    }


    final void reLoginEaseMob(String phone) {
        Thread thread = new Thread(() -> {
            EMClient.getInstance().login(phone, "YOUR_EASEMOB_PASSWORD", new EMCallBack() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess: ");
                }

                @Override
                public void onError(int code, String error) {
                    Log.e(TAG, "login mob failed " + code + "  " + error);
                }

                @Override
                public void onProgress(int progress, String status) {
                    Log.d(TAG, "login mob progress=" + progress + "  status=" + status);
                }
            });
        });
        thread.start();
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂获取IWXApI的示例
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        //  注册到微信
        registerReceiver(mWxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                mWXApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


}
