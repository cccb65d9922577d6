/*
 * Drives the sign-up screens on Robolectric. It goes from the login screen to JoinActivity,
 * through registration to Join2Activity and JoinSuccessActivity, and through the InfoActivity
 * profile form reached from login. Each form test submits again and again, filling one more field
 * each time, and waits for the toast that names the next missing or wrong input, so each table's
 * order follows the screen's validation order. The helpers register, pickArea and attachPhotos are
 * shared between tests and read the codes, agent records and uploaded files that the backend
 * fixture keeps.
 */
package com.dalvovan.llyz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dalvovan.llyz.activities.InfoActivity;
import com.dalvovan.llyz.activities.Join2Activity;
import com.dalvovan.llyz.activities.JoinActivity;
import com.dalvovan.llyz.activities.JoinSuccessActivity;
import com.dalvovan.llyz.activities.LoginActivity;
import com.dalvovan.llyz.activities.MainActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.tool.PerfectTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinTest extends Harness {

    /**
     * Clicks the join button on a fresh login screen and launches the intent that click started,
     * so the returned screen is the one the app itself opened.
     */
    private JoinActivity openJoin() throws Exception {
        LoginActivity login = start();
        click(login, R.id.join_button);
        return launch(awaitStarted(login));
    }

    @Test
    public void joinChecksInOrderSendsTheCodeAndRegisters() throws Exception {
        JoinActivity join = openJoin();
        // Each row pairs a "field:value" to type with the toast expected after submitting; earlier
        // fields stay filled. A first password alone still gives the password prompt, a second one
        // of abc124 gives the mismatch prompt, and only abc123 reaches the agreement check.
        String[][] steps = {
                {"", "请输入正确的手机号"}, {"phone:13812345678", "请输入验证码"}, {"code:0000", "请输入密码"},
                {"pwd:abc123", "请输入密码"}, {"pwd2:abc124", "两次输入的密码不同"}, {"pwd2:abc123", "请先同意栈点协议"}};
        for (String[] step : steps) {
            // An empty entry splits to one empty element, so no field matches, kv[1] is never
            // read, and the first submit runs on a blank form.
            String[] kv = step[0].split(":");
            if (kv[0].equals("phone")) type(join, R.id.user_phone_et, kv[1]);
            if (kv[0].equals("code")) type(join, R.id.vcode_et, kv[1]);
            if (kv[0].equals("pwd")) type(join, R.id.password_et, kv[1]);
            if (kv[0].equals("pwd2")) type(join, R.id.password2_et, kv[1]);
            click(join, R.id.submit_bt);
            awaitToast(step[1]);
        }

        click(join, R.id.protocol_tv);
        ShadowWebView page = shadowOf((android.webkit.WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.web_view));
        assertEquals(API.agreement, page.getLastLoadedUrl());

        Intent next = register(join, "13812345678");
        assertEquals(Join2Activity.class.getName(), next.getComponent().getClassName());
        // A successful registration leaves the mobile, the code the backend issued and the new
        // agent id in Constants, and the backend's newest agent record carries the same mobile and
        // id.
        assertEquals("13812345678", Constants.MOBILE);
        assertEquals(backend.codes.get("13812345678"), Constants.VERIFYCODE);
        assertEquals("13812345678", backend.agents.get(backend.agents.size() - 1).getString("mobile"));
        assertEquals(Constants.AGENTREGISTERId, backend.agents.get(backend.agents.size() - 1).getString("id"));
    }

    /** Asks for the code, types it and the passwords, ticks the agreement and registers. */
    private static Intent register(JoinActivity join, String mobile) {
        type(join, R.id.user_phone_et, mobile);
        type(join, R.id.password_et, "abc123");
        type(join, R.id.password2_et, "abc123");
        click(join, R.id.send_vcode_bt);
        // The send button turns into a countdown label ending in the resend suffix; waiting for it
        // and then for the sent toast keeps the code lookup below from running before the backend
        // holds a code for this mobile.
        await(() -> text(join, R.id.send_vcode_bt).endsWith("秒后重发"));
        awaitToast("已发送,请注意查收");
        type(join, R.id.vcode_et, backend.codes.get(mobile));
        ((CheckBox) join.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox is ticked with setChecked rather than a click; the intent the submit starts
        // is returned for the caller to check or launch.
        click(join, R.id.submit_bt);
        return awaitStarted(join);
    }

    /** Picks province, city and area through the lists that load one after the other. */
    private static void pickArea(Activity screen) {
        // Each list is fetched after the choice above it, so the picker is clicked again until its
        // dialog shows the wanted entry.
        await(() -> { click(screen, R.id.province_tv); return ShadowDialog.getLatestDialog() != null && listHas("广东省"); });
        chooseItem("广东省");
        await(() -> { click(screen, R.id.city_tv); return listHas("深圳市"); });
        chooseItem("深圳市");
        await(() -> { click(screen, R.id.area_tv); return listHas("南山区"); });
        chooseItem("南山区");
        assertEquals("南山区", text(screen, R.id.area_tv));
    }

    /**
     * Returns true when the latest dialog lists the item; otherwise it dismisses that dialog so
     * the next click opens a fresh one. A RuntimeException while reading the dialog also counts as
     * not ready, which keeps the await loops polling instead of failing.
     */
    private static boolean listHas(String item) {
        try {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (positionOf(listOf(d), item) >= 0) return true;
            d.dismiss();
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    /** The gallery hands back a file Uri; the camera a Bitmap extra. Both are uploaded, then shown. */
    private static void attachPhotos(Activity screen) throws Exception {
        // An 8 by 8 PNG in a temp file serves as the gallery pick; the same bitmap is later
        // returned as the camera result.
        File picked = File.createTempFile("licence", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));

        click(screen, R.id.business_license_iv);
        chooseItem("相册");
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        awaitToast("上传成功");
        await(() -> ((ImageView) screen.findViewById(R.id.business_license_iv)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        click(screen, R.id.shop_iv);
        chooseItem("拍照");
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera path is awaited by the backend's file count rising by exactly one and the
        // image view holding a bitmap.
        int before = backend.files.size();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        await(() -> backend.files.size() == before + 1 && ((ImageView) screen.findViewById(R.id.shop_iv)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The newest upload must decode as an image, so the camera bitmap's bytes reached the
        // backend.
        assertNotNull(BitmapFactory.decodeByteArray(backend.files.get("/upload/" + (lastUpload())), 0, 1 << 20));
    }

    /**
     * Strips every non-digit from each upload path and keeps the highest number: keys
     * /upload/3.jpg and /upload/12.jpg give 3 and 12, so the result is 12.jpg; with no uploads it
     * is 0.jpg.
     */
    private static String lastUpload() {
        int max = 0;
        for (String path : backend.files.keySet())
            max = Math.max(max, Integer.parseInt(path.replaceAll("\\D", "")));
        return max + ".jpg";
    }

    @Test
    public void join2LoadsAreasUploadsPhotosAndCompletesTheAgent() throws Exception {
        Join2Activity join2 = launch(register(openJoin(), "13812340000"));

        // Same pattern as the join checks: the empty key types nothing, and each later key fills
        // one more field before the submit.
        String[][] checks = {{"", "请输入店名"}, {"shop_name", "请输入详细地址"}, {"address", "请输入营业执照号码"},
                {"licence", "请输入联系人号码"}, {"contact", "请先选择完整的地区"}};
        for (String[] check : checks) {
            if (check[0].equals("shop_name")) type(join2, R.id.shop_name_et, "幸福驿站");
            if (check[0].equals("address")) type(join2, R.id.shop_address_et, "南山路1号");
            if (check[0].equals("licence")) type(join2, R.id.business_license_et, "9144030000");
            if (check[0].equals("contact")) type(join2, R.id.username_et, "13812340000");
            click(join2, R.id.submit_bt);
            awaitToast(check[1]);
        }
        // The area check passes only after province, city and area are chosen; the next submit
        // then stops at the missing licence photo.
        pickArea(join2);
        click(join2, R.id.submit_bt);
        awaitToast("请上传营业执照");
        attachPhotos(join2);
        click(join2, R.id.submit_bt);
        // With photos attached the submit opens the success screen, and the newest agent is
        // complete, with county 440305 for the chosen area and the typed shop name.
        assertEquals(JoinSuccessActivity.class.getName(), awaitStarted(join2).getComponent().getClassName());
        com.alibaba.fastjson.JSONObject agent = backend.agents.get(backend.agents.size() - 1);
        assertTrue(agent.getBooleanValue("complete"));
        assertEquals("440305", agent.getString("county"));
        assertEquals("幸福驿站", agent.getString("agentName"));
    }

    @Test
    public void join2BackIconAsksBeforeLeaving() throws Exception {
        Join2Activity join2 = Robolectric.buildActivity(Join2Activity.class).setup().get();
        join2.navBar.getLeftImageView().performClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信息未保存,确认退出?", shadowOf(ask).getMessage().toString());
        // The neutral button must close the dialog and leave the screen open.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> true);
        assertTrue(!ask.isShowing() && !join2.isFinishing());
    }

    @Test
    public void infoCompletesAProfileAfterThe2001Route() throws Exception {
        LoginActivity login = start();
        type(login, R.id.username_et, "13800000002");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_button);
        // Signing in with this account shows the custom prompt; its positive button starts the
        // profile screen, which is then launched.
        awaitDialog("这个就是自定义的提示框").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InfoActivity info = launch(awaitStarted(login));
        try {
            assertEquals("13800000002", text(info, R.id.user_phone_et));
            click(info, R.id.send_vcode_bt);
            awaitToast("已发送,请注意查收");
            type(info, R.id.vcode_et, backend.codes.get("13800000002"));
            type(info, R.id.shop_name_et, "二号驿站");
            type(info, R.id.shop_address_et, "天河路2号");
            type(info, R.id.business_license_et, "9144010000");
            type(info, R.id.username_et, "王五");
            click(info, R.id.submit_bt);
            awaitToast("请先同意栈点协议");
            ((CheckBox) info.findViewById(R.id.checkbox)).setChecked(true);
            click(info, R.id.submit_bt);
            awaitToast("请先选择完整的地区");
            pickArea(info);
            // Another province drops the city and area chosen under the first one.
            click(info, R.id.province_tv);
            chooseItem("北京市");
            // Only the city picker is reopened; its list for the new province shows the change
            // took, and it is dismissed unchosen so the cleared fields can be read.
            await(() -> { click(info, R.id.city_tv); return listHas("北京城区"); });
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals("", text(info, R.id.city_tv) + text(info, R.id.area_tv));
            click(info, R.id.submit_bt);
            awaitToast("请先选择完整的地区");
            pickArea(info);
            attachPhotos(info);
            click(info, R.id.submit_bt);
            // Completing the profile returns to login, and signing in again with the same account
            // now reaches the main screen.
            assertEquals(LoginActivity.class.getName(), awaitStarted(info).getComponent().getClassName());
            assertEquals(MainActivity.class.getName(), signIn("13800000002", "123456").getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, putting complete back to false on backend agent
            // record 1 so a later run does not start from a completed profile.
            backend.agents.get(1).put("complete", false);
        }
    }

    @Test
    public void joinSuccessShowsAndPerfectToolOpensJoin2() throws Exception {
        JoinSuccessActivity success = Robolectric.buildActivity(JoinSuccessActivity.class).setup().get();
        assertEquals("注册完成", text(success, R.id.titleTextView));
        // The positive button of the tool's dialog must start Join2Activity, read here from the
        // application's shadow, and finish the success screen.
        new PerfectTool(success).show();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Join2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(success.isFinishing());
    }
}
