/*
 * Gives each subclassed screen the same start-up: inflate the layout the subclass names, style the
 * status bar, bind ButterKnife views and ask for all manifest permissions. The binding is released
 * again in onDestroy. The Context is wrapped by ViewPump before attachment, and an EventBus
 * handler closes the screen on login or logout messages. A static helper reads a
 * background-activity-start app op by reflection.
 */
package com.velsavex.community.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.velsavex.community.R;
import com.velsavex.community.event.MessageWrap;
import com.velsavex.community.runtimepermissions.PermissionsManager;
import com.velsavex.community.runtimepermissions.PermissionsResultAction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

  private Unbinder unbinder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    ImmersionBar.with(this)
        .statusBarDarkFont(true, 0.2f)
        .statusBarColor(R.color.white)
        .keyboardEnable(true)
        .fitsSystemWindows(true)
        .init();

    // Binding must follow setContentView, because ButterKnife looks up the views of the layout
    // just inflated.
    unbinder = ButterKnife.bind(this);
    requestPermissions();

    Log.i("base","hasBackgroundStartPermissionInMIUI: "+Process.myUid());


  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unbinder.unbind();
  }

  /**
   * 设置layoutId
   * @return layoutId
   */
  protected abstract int getLayoutId();

  /**
   * Runs on the main thread for instances registered with EventBus. "login" and "logout" both
   * finish this screen, and other messages are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetMessage(MessageWrap message){
    switch (message.message){
      case "logout":
      case "login":
        finish();
        break;
    }
  }

  private void requestPermissions(){
    PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
      @Override
      public void onGranted() {

        Log.i("test","Permission  All permissions have been granted");
      }

      @Override
      public void onDenied(String permission) {
        Log.i("test","Permission  "+permission+"has been denied");
      }
    });
  }

  /**
   * Wrapping here lets ViewPump interceptors take part in this activity's view inflation.
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  /**
   * Reads the OP_BACKGROUND_START_ACTIVITY constant from AppOpsManager and calls checkOpNoThrow by
   * reflection, returning true only for MODE_ALLOWED. Every exception is caught, so a missing
   * field or method or a failed call returns false.
   */
  public static boolean hasBackgroundStartPermissionInMIUI(Context context) {
    AppOpsManager ops = (AppOpsManager) context.getSystemService("appops");
    boolean hasPermission = false;
    try {
      Field opBackgroundStartField = AppOpsManager.class.getField("OP_BACKGROUND_START_ACTIVITY");
      opBackgroundStartField.setAccessible(true);
      int opValue = (int) opBackgroundStartField.get(ops);
      Method checkMethod = ops.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
      Integer result = (Integer) checkMethod.invoke(ops, opValue, Process.myUid(), context.getPackageName());
      hasPermission = result == AppOpsManager.MODE_ALLOWED;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return hasPermission;
  }


}
