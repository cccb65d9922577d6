/*
 * Builds the settings screen, where each row either opens another screen or runs an action, all
 * routed through one onClick that compares the tapped view's id with the stored rows. The cache
 * row clears cached data, shows a progress dialog and uses a one-second Timer whose task posts
 * message 1 to handler, which re-reads the cache size on the main thread. The logout dialog has
 * two buttons. One blanks the saved token, loginCode and password, posts a logout request and
 * opens the login screen on success. The other sends the user home and ends the process.
 */
package com.dalvovan.llyz.activities.user;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.LoginActivity;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.activities.setting.AboutUsActivity;
import com.dalvovan.llyz.activities.setting.PasswordModifyActivity;
import com.dalvovan.llyz.activities.setting.RuleActivity;
import com.dalvovan.llyz.activities.setting.SuggestActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.HtmlResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.tool.DataCleanManager;
import com.dalvovan.llyz.tool.UpdateTool;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户设置
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clickable rows from activity_user_setting; onClick compares the tapped view against their
     * ids.
     */
    private LinearLayout ruleLayout, suggestLayout, aboutUsLayout, passwordLayout, versionLayout, cacheLayout;
    private Button logoutButton;
    private TextView cache;
    /**
     * 更新工具进度栏
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("设置");
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        suggestLayout = (LinearLayout) findViewById(R.id.suggest_layout);
        suggestLayout.setOnClickListener(this);
        aboutUsLayout = (LinearLayout) findViewById(R.id.about_us_layout);
        aboutUsLayout.setOnClickListener(this);
        ruleLayout = (LinearLayout) findViewById(R.id.rule_layout);
        ruleLayout.setOnClickListener(this);
        versionLayout = (LinearLayout) findViewById(R.id.version_layout);
        versionLayout.setOnClickListener(this);
        cacheLayout = (LinearLayout) findViewById(R.id.cache_layout);
        cacheLayout.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        cache = (TextView) findViewById(R.id.cache);
        // The cache size text is set once here and afterwards changed only by handler after a
        // clear.
        cache.setText(DataCleanManager.getTotalCacheSize(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the update progress bar each time the screen comes to the front, so it starts
        // hidden and is hidden again on return from another screen.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == passwordLayout.getId())
            intent2Activity(PasswordModifyActivity.class);
        else if (v.getId() == suggestLayout.getId())
            intent2Activity(SuggestActivity.class);
        else if (v.getId() == aboutUsLayout.getId())
            intent2Activity(AboutUsActivity.class);
        else if (v.getId() == ruleLayout.getId())
            intent2Activity(RuleActivity.class);
        else if (v.getId() == versionLayout.getId()) {
            // Starts a version check with UpdateTool. The first dialog listener toasts that the
            // app is already current, the second that the update was cancelled, and the view
            // listener does nothing. progressBar is handed over for the tool to use.
            new UpdateTool(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showToast("当前已是最新版本");
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showToast("取消更新");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, progressBar).checkVersion();
        } else if (v.getId() == cacheLayout.getId()) {
            progressDialog = ProgressDialog.show(this, "", "清除中");
            // java.util.Timer runs its task on a thread of its own, so the cache text is refreshed
            // by posting message 1 to handler rather than set from the task.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the Timer's thread once this single run is
                    // done.
                    timer.cancel();
                    progressDialog.dismiss();
                    try {
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        showLog("清除缓存出错");
                    }

                }
            };
            // The clear runs on the main thread right after scheduling, so handler can only
            // process the posted message once clearAllCache has returned, and the refreshed size
            // is read after the clear.
            timer.schedule(task, 1000);
            DataCleanManager.clearAllCache(this);
        } else if (v.getId() == logoutButton.getId()) {
            // The custom setting_exit layout is put into the dialog's window after show(),
            // replacing the default alert content; both buttons are looked up inside it.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_exit, null);
            Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.getWindow().setContentView(layout);
            Button userExitButton = (Button) layout.findViewById(R.id.userexit);
            userExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog = ProgressDialog.show(UserSettingActivity.this, "", "退出中");
                    // Saved credentials are blanked before the request is sent, so they stay
                    // cleared even when the server call fails.
                    PreferencesUtils.putString(UserSettingActivity.this, "token", "");
                    PreferencesUtils.putString(UserSettingActivity.this,"loginCode","");
                    PreferencesUtils.putString(UserSettingActivity.this,"password","");
                    // On success the dialog closes, the login screen opens and this activity
                    // finishes; on error only a toast shows and the exit dialog stays open.
                    RequestClient.post(UserSettingActivity.this, API.loginout, Constants.getDefaultUserParams(), new HtmlResponseHandler() {
                        @Override
                        public void onResult(String result, String errorMsg) {
                            progressDialog.dismiss();
                            if (errorMsg == null) {
                                dialog.dismiss();
                                intent2Activity(LoginActivity.class);
                                UserSettingActivity.this.finish();
                            } else {
                                showToast(errorMsg);
                            }

                        }
                    });
                }
            });
            Button exitButton = (Button) layout.findViewById(R.id.exit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SDK_INT above ECLAIR_MR1 (7) means API 8 or later; the else branch covers
                    // API 7 and below.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        // Sends the user to the home screen as a new task, then System.exit(0)
                        // ends the whole process.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    } else {// android2.1
                        // Older platforms end the app by asking ActivityManager to restart this
                        // package.
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        am.restartPackage(getPackageName());
                    }
                }
            });
        }
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread creating it, here the one
     * constructing the activity, so handleMessage runs where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, sent by the cache timer, is handled; any other message is ignored.
            if (msg.what == 1) {
                cache.setText(DataCleanManager.getTotalCacheSize(UserSettingActivity.this));
            }

        }
    };
}
