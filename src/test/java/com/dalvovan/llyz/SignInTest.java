/*
 * Drives the sign-in flows end to end against the local backend that Harness starts: good and bad
 * credentials, the incomplete-profile offer, automatic login from saved preferences, the version
 * check and update download, password recovery and change, and logout. Each test starts from
 * WelcomeActivity or a freshly built screen and waits on the main looper for the asynchronous
 * replies. It then checks the screens started, toasts, dialogs, saved preferences and the
 * backend's state. Tests that change the backend's version entry or an agent's password restore it
 * in a finally block, so the change is undone even when an assertion fails.
 */
package com.dalvovan.llyz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.dalvovan.llyz.activities.FindPasswordActivity;
import com.dalvovan.llyz.activities.InfoActivity;
import com.dalvovan.llyz.activities.LoginActivity;
import com.dalvovan.llyz.activities.MainActivity;
import com.dalvovan.llyz.activities.WelcomeActivity;
import com.dalvovan.llyz.activities.setting.PasswordModifyActivity;
import com.dalvovan.llyz.activities.user.UserSettingActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.ReturnCode;
import com.dalvovan.llyz.util.PreferencesUtils;
import com.dalvovan.llyz.util.SignatureUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends Harness {

    /**
     * Reads a saved preference of the application; the tests read the "loginCode" and "password"
     * keys that a login writes and that logout or a refused automatic login clears.
     */
    private static String pref(String key) {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void loginKeepsSessionAndSavesCredentials() throws Exception {
        // signIn goes from WelcomeActivity to LoginActivity and returns the next started intent,
        // so its component shows where a successful login leads.
        Intent main = signIn("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", Constants.USERID);
        assertEquals("幸福里驿站", Constants.USERNAME);
        // The token kept in Constants must be one of the keys in backend.tokens.
        assertTrue(backend.tokens.containsKey(Constants.TOKEN));
        assertEquals("13800000001", pref("loginCode"));
        // The stored password is compared with SignatureUtil.loginNature of the account and
        // password, not with the plain text.
        assertEquals(SignatureUtil.loginNature("13800000001", "123456"), pref("password"));
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowsTheMessageAndStays() throws Exception {
        LoginActivity login = start();
        // Each case holds an account, a password and the toast expected; both run on the same
        // LoginActivity, so the screen must stay usable after a refusal.
        String[][] cases = {{"13800000001", "wrong", "密码错误"}, {"13800009999", "123456", "账号不存在"}};
        for (String[] c : cases) {
            ((android.widget.TextView) login.findViewById(R.id.username_et)).setText(c[0]);
            ((android.widget.TextView) login.findViewById(R.id.password_et)).setText(c[1]);
            login.findViewById(R.id.login_button).performClick();
            // awaitToast looks only at the latest toast, so each case's message must arrive before
            // the next click.
            awaitToast(c[2]);
        }
        // Neither failure started an activity or finished the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void incompleteProfileOffersInfoActivityWithItsMobile() throws Exception {
        // This account is answered with returnCode 2001, which ReturnCode records; the app then
        // offers a dialog instead of opening a session.
        LoginActivity login = start();
        ((android.widget.TextView) login.findViewById(R.id.username_et)).setText("13800000002");
        ((android.widget.TextView) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        android.app.AlertDialog offer = awaitDialog("这个就是自定义的提示框");
        assertEquals(2001, ReturnCode.returnCode);
        assertFalse(login.isFinishing());
        // The progress dialog shown for the request must be closed by the time the offer shows.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The negative button closes the offer and leaves the user on the login screen with
        // nothing started.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitNoDialog();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second attempt brings the offer back; its positive button starts InfoActivity and
        // finishes LoginActivity.
        login.findViewById(R.id.login_button).performClick();
        awaitDialog("这个就是自定义的提示框").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent info = awaitStarted(login);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // launch passes the intent through a Parcel as the system would, and the screen must show
        // the account typed at login.
        InfoActivity screen = launch(info);
        assertEquals("13800000002", text(screen, R.id.user_phone_et));
    }

    @Test
    public void savedLoginSignsInByItself() throws Exception {
        signIn();
        // signIn left loginCode and password saved; clearing TOKEN means the token checked below
        // can only come from a new login that WelcomeActivity makes from those preferences.
        Constants.TOKEN = "";
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), awaitStarted(welcome).getComponent().getClassName());
        assertTrue(backend.tokens.containsKey(Constants.TOKEN));
    }

    @Test
    public void refusedAutoLoginClearsTheSavedLogin() throws Exception {
        // Saves a login whose password value the backend refuses, so WelcomeActivity's automatic
        // login fails and LoginActivity opens.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "loginCode", "13800000001");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "password", "stale");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitStarted(welcome).getComponent().getClassName());
        // After the refusal both keys must read back as empty strings.
        assertEquals("", pref("loginCode"));
        assertEquals("", pref("password"));
    }

    /**
     * Waits for any showing alert dialog, whatever its message, and returns the latest one.
     */
    private static AlertDialog awaitDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOffersTheUpdateByIsMust() throws Exception {
        // Serving "42" instead of the "41" restored in finally makes the version check offer an
        // update.
        backend.seed.getJSONObject("version").put("version", "42");
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AlertDialog optional = awaitDialog();
            assertEquals("检测到新版本2.1.9", shadowOf(optional).getTitle().toString());
            // With isMust still "0" the neutral button is there; it skips the update and the start
            // goes on to LoginActivity.
            optional.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertEquals(LoginActivity.class.getName(), awaitStarted(welcome).getComponent().getClassName());

            // isMust "1" makes the update compulsory; ShadowAlertDialog.reset drops the earlier
            // dialog so awaitDialog returns the new one, which has no visible neutral button and
            // whose negative button confirms.
            backend.seed.getJSONObject("version").put("isMust", "1");
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            AlertDialog must = awaitDialog();
            assertNotEquals(android.view.View.VISIBLE, must.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
            assertEquals("确定更新", must.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        } finally {
            backend.seed.getJSONObject("version").put("version", "41");
            backend.seed.getJSONObject("version").put("isMust", "0");
        }
    }

    @Test
    public void downloadedPackageNotSignedLikeTheAppIsDeleted() throws Exception {
        backend.seed.getJSONObject("version").put("version", "42");
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The negative button starts the download; the wait ends when the latest alert shows
            // the download-failed message.
            awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            await(() -> "下载失败，请稍后重试".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + ""));
            ProgressBar bar = welcome.findViewById(R.id.progressBar);
            // The bar at 100 means the whole package arrived before it was refused, and no
            // 2.1.9.apk is left in the download folder.
            assertEquals(100, bar.getProgress());
            assertFalse(new File(Environment.getExternalStorageDirectory() + "/download/", "2.1.9.apk").exists());
        } finally {
            backend.seed.getJSONObject("version").put("version", "41");
        }
    }

    @Test
    public void settingsVersionRowSaysLatest() throws Exception {
        // With the default version served, the settings version row answers with the
        // latest-version toast.
        signIn();
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.version_layout).performClick();
        awaitToast("当前已是最新版本");
    }

    @Test
    public void findPasswordWithTheSentCodeSetsTheNewPassword() throws Exception {
        // FindPasswordActivity needs no session; a ten-digit number gets the wrong-number toast.
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((android.widget.TextView) find.findViewById(R.id.mobile)).setText("1380000000");
        find.findViewById(R.id.get_v_code).performClick();
        awaitToast("请输入正确的手机号");
        ((android.widget.TextView) find.findViewById(R.id.mobile)).setText("13800000001");
        find.findViewById(R.id.get_v_code).performClick();
        // The button text turns into a countdown once the code is sent; the code is then read from
        // backend.codes for that mobile.
        await(() -> text(find, R.id.get_v_code).endsWith("秒后重发"));
        String code = backend.codes.get("13800000001");

        ((android.widget.TextView) find.findViewById(R.id.v_code)).setText("12");
        // A two-character code is refused first, then a five-character password as shorter than
        // six.
        find.findViewById(R.id.complete_button).performClick();
        awaitToast("请输入正确的验证码");
        ((android.widget.TextView) find.findViewById(R.id.v_code)).setText(code);
        ((android.widget.TextView) find.findViewById(R.id.new_pwd)).setText("12345");
        find.findViewById(R.id.complete_button).performClick();
        awaitToast("请设置至少6位数密码");
        // The refusals must leave the sent code unchanged, so it still works for the successful
        // attempt.
        assertEquals(code, backend.codes.get("13800000001"));

        ((android.widget.TextView) find.findViewById(R.id.new_pwd)).setText("654321");
        find.findViewById(R.id.complete_button).performClick();
        awaitToast("密码修改成功");
        // The new password must carry a full sign-in; finally puts the first agent's password back
        // to 123456 in the backend.
        try {
            assertEquals(MainActivity.class.getName(), signIn("13800000001", "654321").getComponent().getClassName());
        } finally {
            backend.agents.get(0).put("password", "123456");
        }
    }

    @Test
    public void changePasswordChecksTheOldOneThenSignsInAnew() throws Exception {
        // A wrong old password gets a toast; the right one ends the session, opens LoginActivity,
        // and the new password then signs in.
        signIn();
        PasswordModifyActivity modify = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
        ((android.widget.TextView) modify.findViewById(R.id.old_pwd)).setText("000000");
        ((android.widget.TextView) modify.findViewById(R.id.new_pwd)).setText("abcdef");
        ((android.widget.TextView) modify.findViewById(R.id.new_pwd_2)).setText("abcdef");
        modify.findViewById(R.id.sure_button).performClick();
        awaitToast("原密码错误");
        ((android.widget.TextView) modify.findViewById(R.id.old_pwd)).setText("123456");
        modify.findViewById(R.id.sure_button).performClick();
        try {
            assertEquals(LoginActivity.class.getName(), awaitStarted(modify).getComponent().getClassName());
            assertEquals(MainActivity.class.getName(), signIn("13800000001", "abcdef").getComponent().getClassName());
        } finally {
            backend.agents.get(0).put("password", "123456");
        }
    }

    @Test
    public void logoutClearsTheSavedLoginAndEndsTheSession() throws Exception {
        signIn();
        // The token is kept before logout so the backend can be checked for it afterwards.
        String token = Constants.TOKEN;
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_button).performClick();
        // The logout click opens a custom alert dialog whose userexit view confirms; it is read at
        // once without waiting, so the test relies on the dialog showing within the click.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.userexit).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());
        assertEquals("", pref("loginCode"));
        assertEquals("", pref("password"));
        // The old token is gone from backend.tokens, and both saved keys read as empty.
        assertFalse(backend.tokens.containsKey(token));
    }
}
