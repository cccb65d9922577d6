/*
 * Signs a user in through two posts. The first sends the typed login name with a signed password
 * and gets back a loginCode; the second signs the password again against that code and sends it
 * with device details. Whether the second post happens depends on a static code in ReturnCode: at
 * 2001 a dialog leads to InfoActivity instead. A successful login stores the token and user fields
 * in static Constants, saves the login name and signed password in preferences, and opens
 * MainActivity. Back presses ask before ending the process, and touching the form area hides the
 * keyboard.
 */
package com.dalvovan.llyz.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.http.ReturnCode;
import com.dalvovan.llyz.tool.UpdateTool;
import com.dalvovan.llyz.util.CustomDialog;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.NetWorkUtils;
import com.dalvovan.llyz.util.PreferencesUtils;
import com.dalvovan.llyz.util.SignatureUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener {

    private Button joinButton, findPasswordButton, loginButton;

    private View loginView;

    private TextView login_version;

    private EditText usernameEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 导航栏
        new NavBarBuilder(this)
                .setTitle("登录");

        login_version = findViewById(R.id.login_version);

        loginView = findViewById(R.id.login_view);
        loginView.setOnTouchListener(this);

        usernameEditText = findViewById(R.id.username_et);
        passwordEditText = findViewById(R.id.password_et);

        joinButton = findViewById(R.id.join_button);
        joinButton.setOnClickListener(this);

        findPasswordButton = findViewById(R.id.find_password_button);
        findPasswordButton.setOnClickListener(this);

        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // getVersionName declares a checked exception, so it is wrapped here; a failure only
        // leaves the version label unset.
        try {
            getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_password_button) {
            intent2Activity(FindPasswordActivity.class);
        } else if (v.getId() == R.id.login_button) {
            loginAction();
        } else if (v.getId() == joinButton.getId()) {
            intent2Activity(JoinActivity.class);
        }
    }

    private void loginAction() {
        hideKeyBoard();
        final Map<String, Object> params = new HashMap<>();
        // The first request's password is a signature of the typed name and password. It is also
        // written to the static VERIFYCODE, which the registration screen writes too, so whichever
        // screen ran last decides its value.
        Constants.VERIFYCODE = SignatureUtil.loginNature(usernameEditText.getText().toString(), passwordEditText.getText().toString());
        params.put("password", Constants.VERIFYCODE);
        params.put("loginCode", usernameEditText.getText().toString());
        // progressDialog comes from BaseActivity; every branch of the response callbacks below
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", "登录中");

        RequestClient.post(this, API.getLoginCode, params, new ResponseHandler(this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                if (errorMsg == null) {

                    String loginCode = result.getString("loginCode");
                    Map<String, Object> loginParams = new HashMap<>();
                    loginParams.put("loginCode", loginCode);
                    // This signature uses the loginCode from the server, not the typed name, so it
                    // differs from the first one whenever the two differ.
                    loginParams.put("password", SignatureUtil.loginNature(loginCode, passwordEditText.getText().toString()));
                    loginParams.put("system", "Android");
                    loginParams.put("mobileBrand", Build.BRAND);
                    loginParams.put("mobileModel", Build.MODEL);
                    loginParams.put("version", UpdateTool.getAppVersionCode());
                    loginParams.put("versionNum", UpdateTool.getAppVersionName());
                    loginParams.put("ipAddress", NetWorkUtils.getHostIp());
                    // The branch reads the static ReturnCode.returnCode rather than anything in
                    // result; loginParams is built either way but is only sent in the else branch.
                    if (ReturnCode.returnCode == 2001) {
                        progressDialog.dismiss();
                        // On this path mobile and agentRegisterId are kept in Constants before the
                        // dialog offers InfoActivity, and no token is stored.
                        Constants.LOGINMOBILE = result.getString("mobile");
                        Constants.AGENTREGISTERId = result.getString("agentRegisterId");
                        CustomDialog.Builder builder = new CustomDialog.Builder(LoginActivity.this);
                        builder.setMessage("这个就是自定义的提示框");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        intent2Activity(InfoActivity.class);
                                        // Only the confirm button leaves; cancel closes the dialog
                                        // and keeps the user on this login screen.
                                        finish();

                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        RequestClient.post(LoginActivity.this, API.login, loginParams, new ResponseHandler(LoginActivity.this) {
                            @Override
                            public void onResult(JSONObject result, String errorMsg) {
                                progressDialog.dismiss();
                                if (errorMsg == null) {
                                    Constants.TOKEN = result.getString("token");
                                    // userId is read as an integer and stored as text, so a
                                    // missing key gives the text "null" through String.valueOf.
                                    Constants.USERID = String.valueOf(result.getInteger("userId"));
                                    Constants.USERNAME = result.getString("userName");
                                    // The name stored is the one typed, not the server's
                                    // loginCode.
                                    PreferencesUtils.putString(LoginActivity.this, "loginCode", usernameEditText.getText().toString());
                                    // Auto-login keeps the signed password that login sends, not the typed one.
                                    PreferencesUtils.putString(LoginActivity.this, "password", (String) loginParams.get("password"));
                                    // MainActivity is started before this screen finishes, so the
                                    // back stack never holds the login screen behind it.
                                    intent2Activity(MainActivity.class);
                                    finish();
                                } else {
                                    showToast(errorMsg);
                                }
                            }
                        });
                    }

                } else {
                    progressDialog.dismiss();
                    showToast(errorMsg);
                }
            }
        });


    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens this dialog; the screen closes
        // only if the user confirms, which ends the whole process.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("是否退出?");
        // The confirm action sits in the negative slot; the neutral cancel button has an empty
        // handler, and the dialog closes on its own when the button is tapped.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);   //返回值为0代表正常退出
            }
        });

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * 触摸时隐藏键盘
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs
        // after the keyboard is hidden.
        hideKeyBoard();
        return false;
    }

    private String getVersionName() throws Exception {

        PackageManager packageManager = getPackageManager();
        // Flag 0 requests no extra package data; only versionName is needed for the label.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        login_version.setText(version);
        return version;

    }

}
