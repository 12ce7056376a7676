/*
 * Checks the typed number with PhoneUtils. Only if it passes does it start EditPhoneActivity with
 * the number in the "phone" extra; otherwise it shows a toast and stays on screen. The screen does
 * not finish itself, so it remains under EditPhoneActivity.
 */
package com.velsavex.community.ui.mine.personal;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velsavex.community.R;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.utils.PhoneUtils;

/**
 * First step of changing the account phone: takes the new number and hands it to
 * EditPhoneActivity.
 */
public class InputPhoneActivity extends BaseActivity {

    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.tv_comfirm)
    TextView tvComfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_phone;
    }

    @OnClick({R.id.tv_comfirm, R.id.iv_back})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_comfirm:
                // The text is used as typed, without trimming, so any surrounding spaces reach
                // PhoneUtils.
                String phone = et_phone.getText().toString();
                if (PhoneUtils.isPhoneNumber(phone)) {
                    Intent intent = new Intent(this, EditPhoneActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else {
                    // The toast asks for a valid phone number.
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
