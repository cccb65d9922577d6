/*
 * Drives a sign-up form with a phone number, an SMS code, a password typed twice, an optional
 * invite code and an agreement checkbox. Tapping the code button posts the phone number and starts
 * a one-second Timer. The timer's background ticks post messages to the handler, which rewrites
 * the button label on the UI thread, so the time and timer fields are shared by those two sides.
 * Submitting checks the fields in a fixed order and then posts the registration. On success it
 * copies response values into static Constants before opening Join2Activity and closing this
 * screen.
 */
package com.dalvovan.llyz.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册加盟页面
 */
public class JoinActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneET, vcodeET, passwordET, passwordET2, inviteET;
    private CheckBox checkBox;
    private Button sendVcodeBT, sureBT;
    private TextView protocolTV;

    /**
     * Seconds left in the resend countdown; the timer task decrements it and sets it back to 60
     * when the countdown ends.
     */
    private Integer time = 60;

    /**
     * Non-null only while a countdown runs, which is what makes sendVcode ignore taps until the
     * countdown ends.
     */
    private Timer timer = null;

    private Bitmap tempBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("注册加盟");

        phoneET = findViewById(R.id.user_phone_et);
        vcodeET = findViewById(R.id.vcode_et);
        sendVcodeBT = findViewById(R.id.send_vcode_bt);
        passwordET = findViewById(R.id.password_et);
        passwordET2 = findViewById(R.id.password2_et);
        inviteET = findViewById(R.id.invite_code_tv);
        checkBox = findViewById(R.id.checkbox);
        protocolTV = findViewById(R.id.protocol_tv);
        sureBT = findViewById(R.id.submit_bt);

        sureBT.setOnClickListener(this);
        sendVcodeBT.setOnClickListener(this);
        protocolTV.setOnClickListener(this);
    }

    /**
     * 验证码控制
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 shows the seconds left and what 2 restores the original label; the
            // no-argument Handler is created with the activity on the main thread, so these label
            // changes run there rather than on the Timer thread.
            if (msg.what == 1) {
                sendVcodeBT.setText(String.valueOf(time) + "秒后重发");
            } else if (msg.what == 2) {
                sendVcodeBT.setText("获取验证码");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so the timer thread does not keep posting label updates
        // after the screen is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_bt:
                submit();
                break;
            case R.id.send_vcode_bt:
                sendVcode();
                break;
            case R.id.protocol_tv:
                showProtocol();
                break;
            default:
                break;
        }
    }

    private void showProtocol() {
        View layout = getLayoutInflater().inflate(R.layout.activity_argement, null);
        WebView webView = layout.findViewById(R.id.web_view);
        // The agreement page is loaded from API.agreement into a WebView shown inside a plain
        // dialog whose single button just closes it.
        webView.loadUrl(API.agreement);
        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton("我知道了", null)
                .show();
    }

    private void sendVcode() {
        if (timer == null) {
            // Only the character count is checked, so any 11-character entry passes and a
            // 10-character one is rejected.
            if (phoneET.getText().length() != 11) {
                showToast("请输入正确的手机号");
            } else {
                RequestClient.post(this, API.getMobileCheckCode, new HashMap<String, Object>() {
                    {
                        put("mobile", phoneET.getText());
                    }
                }, new ResponseHandler(this) {
                    @Override
                    public void onResult(JSONObject result, String errorMsg) throws Exception {
                        if (errorMsg == null) {
                            showToast("已发送,请注意查收");
                        } else {
                            showToast(errorMsg);
                        }
                    }
                });
                // The countdown starts right after posting, before the reply arrives, so it also
                // runs when the server reports an error.
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Trace: the first tick at delay 0 turns 60 into 59 and shows 59, and
                        // later ticks count down to 2. The tick that reaches 1 fails the test,
                        // restores the label, resets time to 60 and drops the timer, so a new code
                        // can be requested.
                        time--;
                        if (time > 1) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                            time = 60;
                            timer.cancel();
                            timer = null;
                        }
                    }
                }, 0, 1000);
            }
        }
    }

    private void submit() {
        if (phoneET.getText().length() != 11) {
            showToast("请输入正确的手机号");
        } else if (vcodeET.getText().toString().trim().length() == 0) {
            showToast("请输入验证码");
        } else if (passwordET.getText().toString().trim().length() == 0 || passwordET2.getText().toString().trim().length() == 0) {
            showToast("请输入密码");
        } else if (!passwordET.getText().toString().equals(passwordET2.getText().toString())) {
            showToast("两次输入的密码不同");
        } else if (!checkBox.isChecked()) {
            showToast("请先同意栈点协议");
        } else {
            RequestClient.post(this, API.register, new HashMap<String, Object>() {
                {
                    put("mobile", phoneET.getText());
                    put("pwd", passwordET.getText());
                    put("referralCode", inviteET.getText());
                    put("mbVerifyCode", vcodeET.getText());
                }
            }, new ResponseHandler(this) {
                @Override
                public void onResult(JSONObject result, String errorMsg) throws Exception {
                    if (errorMsg == null) {
                        intent2Activity(Join2Activity.class);
                        // These statics keep the registration values after this screen finishes;
                        // the verify code comes from the input field, not from the response.
                        Constants.MOBILE = result.getString("mobile");
                        Constants.AGENTREGISTERId = result.getString("agentRegisterId");
                        Constants.VERIFYCODE = vcodeET.getText().toString();
                        showToast("提交成功!");
                        finish();
                    } else {
                        showToast(errorMsg);
                    }
                }
            });
        }

    }


}
