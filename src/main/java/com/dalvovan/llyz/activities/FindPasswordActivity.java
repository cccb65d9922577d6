/*
 * Runs the password-recovery screen, where the user enters a phone number, requests an SMS code,
 * then submits that code with a new password. onClick handles both buttons. A successful code
 * request disables the mobile field and starts a Timer that fires once a second. Each tick posts
 * message 1 to the handler, so the button's countdown text is changed on the thread that created
 * the handler rather than the timer thread. The count field is shared by the handler and the click
 * check that blocks a second request while a countdown runs. Submitting posts to
 * API.submitRetrieve and closes the screen on success.
 */
package com.dalvovan.llyz.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 密码找回
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobile, vCode, password;
    private Button getVCode, completeButton;
    /**
     * Seconds left in the resend countdown; any value above 1 means a countdown is still running.
     */
    private int count = 0;

    private Timer timer;

    /**
     * Each tick lowers count by one. Starting from 60, the first tick fires at once (delay 0) and
     * shows 59. When count has reached 1, the next tick restores the label and stops the timer.
     * Count then stays at 1, which passes the resend guard in onClick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (count > 1) {
                    count--;
                    getVCode.setText(count + "秒后重发");
                } else {
                    getVCode.setText("获取验证码");
                    // Clearing the reference lets the next successful request create a new timer.
                    timer.cancel();
                    timer = null;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        navBar = new NavBarBuilder(this).setTitle("密码找回").setLeftImage(R.drawable.back);
        navBar.getLeftImageView().setOnClickListener(this);
        mobile = (EditText) findViewById(R.id.mobile);
        vCode = (EditText) findViewById(R.id.v_code);
        password = (EditText) findViewById(R.id.new_pwd);
        getVCode = (Button) findViewById(R.id.get_v_code);
        getVCode.setOnClickListener(this);
        completeButton = (Button) findViewById(R.id.complete_button);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more tick messages are posted after the activity is destroyed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getVCode.getId()) {
            // Ignores taps while the countdown is still running.
            if (count > 1)
                return;
            // Only the length is checked, so any 11 characters pass.
            if (mobile.getText().toString().length() != 11) {
                showToast("请输入正确的手机号");
                return;
            }
            progressDialog = ProgressDialog.show(this, "", "发送中");
            RequestClient.post(this, API.sendSMS, new HashMap<String, Object>() {{
                put("mobile", mobile.getText().toString());
            }}, new ResponseHandler(this) {
                @Override
                public void onResult(JSONObject result, String errorMsg) {
                    progressDialog.dismiss();
                    if (errorMsg == null) {
                        showToast("已发送，请注意查收");
                        mobile.setEnabled(false);
                        // Guards against starting a second timer if one is already running.
                        if (timer == null) {
                            count = 60;
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }, 0, 1000);
                        }
                    } else {
                        showToast(errorMsg);
                    }
                }
            });
        } else if (v.getId() == completeButton.getId()) {
            // Both fields are checked only by length before sending.
            if (vCode.getText().toString().length() < 4) {
                showToast("请输入正确的验证码");
                return;
            } else if (password.getText().toString().length() < 6) {
                showToast("请设置至少6位数密码");
                return;
            }
            progressDialog = ProgressDialog.show(this, "", "修改中");
            RequestClient.post(this, API.submitRetrieve, new HashMap<String, Object>() {{
                put("mobile", mobile.getText());
                put("verificationCode", vCode.getText());
                put("newPassword", password.getText());
            }}, new ResponseHandler(this) {
                @Override
                public void onResult(JSONObject result, String errorMsg) throws Exception {
                    progressDialog.dismiss();
                    if (errorMsg == null) {
                        showToast("密码修改成功");
                        // Closes the screen once the server reports no error.
                        finish();
                    } else {
                        showToast(errorMsg);
                    }
                }
            });
        }
    }
}
