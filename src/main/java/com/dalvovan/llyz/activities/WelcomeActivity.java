/*
 * Runs the splash screen: it loads saved phone numbers from the local database into a shared list,
 * then starts a version check alongside a five-second fallback to the login screen. UpdateTool
 * drives the outcome through three callbacks: the view callback cancels the fallback timer, and
 * either dialog callback sends the user to login or to autoLogin depending on whether a loginCode
 * and a password are saved. A successful autoLogin fills the shared token, user id and user name
 * before opening the main screen, and any failure clears the saved credentials and falls back to
 * login.
 */
package com.dalvovan.llyz.activities;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.UpdateTool;
import com.dalvovan.llyz.util.DBManager;
import com.dalvovan.llyz.util.PreferencesUtils;
import com.dalvovan.llyz.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

    /**
     * Created on the main thread, so the timer thread's message is handled there, where the
     * activity is started and finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                intent2Activity(LoginActivity.class);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Each row of the local phone table appends its phone_number to Constants.phoneData;
        // nothing here clears that list first.
        DBManager dbManager = DBManager.getInstance(WelcomeActivity.this);
        dbManager.open();
        try {
            Cursor cu = dbManager.findAll("phone", null);
            // On an empty table moveToFirst returns false, so the loop is skipped and the list is
            // left as it was.
            if (cu.moveToFirst()) {
                do {
                    String phone_number = cu.getString(cu.getColumnIndex("phone_number"));
                    Constants.phoneData.add(phone_number);
                } while (cu.moveToNext());
            }
            cu.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback: after 5 000 ms message 1 opens LoginActivity, unless the view callback below
        // cancels this timer first.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 5 * 1000);
        new UpdateTool(WelcomeActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // autoLogin needs both a saved loginCode and a saved password; if either is empty
                // the user goes to login, here after a one-second delay.
                if (StringUtils.isEmpty(PreferencesUtils.getString(WelcomeActivity.this, "loginCode")) || StringUtils.isEmpty(PreferencesUtils.getString(WelcomeActivity.this, "password"))) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            intent2Activity(LoginActivity.class);
                            finish();
                        }
                    }, 1000);
                } else {
                    autoLogin();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same credential test as above, but here the login screen opens at once after a
                // toast.
                if (StringUtils.isEmpty(PreferencesUtils.getString(WelcomeActivity.this, "loginCode")) || StringUtils.isEmpty(PreferencesUtils.getString(WelcomeActivity.this, "password"))) {
                    showToast("取消更新");
                    intent2Activity(LoginActivity.class);
                    finish();
                } else {
                    autoLogin();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the five-second fallback so it cannot open LoginActivity on top of
                // whichever path UpdateTool takes.
                timer.cancel();
            }
        }, (ProgressBar) findViewById(R.id.progressBar))
                .checkVersion();
    }

    /**
     * Two requests in order: exchange the saved loginCode for a server loginCode, then log in
     * with that returned code and the saved password, already signed as login sends it.
     */
    public void autoLogin() {

        Map<String, Object> params = new HashMap<>();
        params.put("loginCode", PreferencesUtils.getString(WelcomeActivity.this, "loginCode"));
        RequestClient.post(WelcomeActivity.this, API.getLoginCode, params, new ResponseHandler(WelcomeActivity.this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                // A null errorMsg is the success case; only then is the returned loginCode read
                // and passed to the login request.
                if (errorMsg == null) {
                    String loginCode = result.getString("loginCode");
                    Map<String, Object> params = new HashMap<>();
                    params.put("loginCode", loginCode);
                    params.put("password", PreferencesUtils.getString(WelcomeActivity.this, "password"));
                    RequestClient.post(WelcomeActivity.this, API.login, params, new ResponseHandler(WelcomeActivity.this) {
                        @Override
                        public void onResult(JSONObject result, String errorMsg) {
                            if (errorMsg == null) {
                                // Later requests read these shared values; HomeFragment and
                                // NoticeActivity both post USERID.
                                Constants.TOKEN = result.getString("token");
                                Constants.USERID = String.valueOf(result.getInteger("userId"));
                                Constants.USERNAME = result.getString("userName");
                                intent2Activity(MainActivity.class);
                                finish();
                            } else {
                                showToast(errorMsg);
                                go2LoginActivity();
                            }
                        }
                    });
                } else {
                    showToast(errorMsg);
                    go2LoginActivity();
                }

            }
        });

    }
    /**
     * Clearing both saved values makes the next launch's empty check send the user straight to
     * login instead of retrying the same credentials.
     */
    public void go2LoginActivity(){
        intent2Activity(LoginActivity.class);
        finish();
        PreferencesUtils.putString(WelcomeActivity.this, "loginCode", "");
        PreferencesUtils.putString(WelcomeActivity.this, "password", "");
    }
}
