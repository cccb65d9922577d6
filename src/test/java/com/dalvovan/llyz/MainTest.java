/*
 * Exercises MainActivity and its tab fragments on Robolectric: tab switching, the back-to-quit
 * prompt, the home fragment's counts, notices and tiles, teardown on destroy, and the JavaScript
 * bridge in the shopping and user web pages. Most tests start from main(), which signs in, empties
 * the backend's orders and waits for the first two fragments. In that list fragment 0 is the
 * shopping page and fragment 1 the home page, while the user fragment appears only after its tab
 * is chosen. The helpers bridge, call and fetch reach a page's interface by reflection and load
 * the signed URLs from the backend fixture.
 */
package com.dalvovan.llyz;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovan.llyz.activities.MainActivity;
import com.dalvovan.llyz.activities.NoticeActivity;
import com.dalvovan.llyz.activities.home.HomeFragment;
import com.dalvovan.llyz.activities.home.ShoppingFragment;
import com.dalvovan.llyz.activities.home.UserFragment;
import com.dalvovan.llyz.activities.problem.ProblemScanActivity;
import com.dalvovan.llyz.activities.search.SearchActivity;
import com.dalvovan.llyz.activities.send.SendActivity;
import com.dalvovan.llyz.activities.take.TakeEnterActivity;
import com.dalvovan.llyz.activities.to.ToCourierActivity;
import com.dalvovan.llyz.activities.user.UserSettingActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends Harness {

    /**
     * Orders are emptied before launch so the home counts start at zero.
     */
    private MainActivity main() throws Exception {
        signIn();
        backend.orders.clear();
        MainActivity main = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        // Drops alert dialogs left by startup, so later checks of the latest dialog see only those
        // the test causes; the wait then ensures the fragment list can be indexed at 0 and 1.
        ShadowAlertDialog.reset();
        await(() -> main.getSupportFragmentManager().getFragments().size() >= 2);
        return main;
    }

    /**
     * Returns the drawable resource id the image view was built from, through Robolectric's
     * drawable shadow, so icons are compared by resource.
     */
    private static int iconOf(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchPageIconAndColour() throws Exception {
        MainActivity main = main();
        int theme = main.getResources().getColor(R.color.theme_color);
        // The shopping tab starts selected; choosing home moves the pager to page 1 and swaps both
        // icons, and choosing user moves to page 2 and turns the home label back to black.
        assertEquals(R.drawable.tab_shopping2_selected, iconOf(main, R.id.tab_shopping_image));
        click(main, R.id.tab_home);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(R.drawable.tab_home2_selected, iconOf(main, R.id.tab_home_image));
        assertEquals(R.drawable.tab_shopping2_select, iconOf(main, R.id.tab_shopping_image));
        assertEquals(theme, ((TextView) main.findViewById(R.id.tab_home_tv)).getCurrentTextColor());
        click(main, R.id.tab_user_image);
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(R.drawable.tab_user2_selected, iconOf(main, R.id.tab_user_image));
        assertEquals(theme, ((TextView) main.findViewById(R.id.tab_user_tv)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.black), ((TextView) main.findViewById(R.id.tab_home_tv)).getCurrentTextColor());
    }

    @Test
    public void backTwiceWithinASecondAsksToQuit() throws Exception {
        MainActivity main = main();
        // Waits more than a second so the first press counts as a lone press and shows no dialog;
        // the second press right after it must show the quit prompt.
        Thread.sleep(1100);
        main.onBackPressed();
        // The condition is already true, so this await only gives pending work its pass before the
        // check.
        await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.onBackPressed();
        awaitDialog("是否确定退出");
    }

    @Test
    public void homeShowsTodaysCountsInRedDigitsAndRotatesNotices() throws Exception {
        MainActivity main = main();
        com.alibaba.fastjson.JSONObject order = new com.alibaba.fastjson.JSONObject();
        order.put("agentId", 1);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(1);
        click(main, R.id.tab_home);
        TextView get = home.getView().findViewById(R.id.get_tv);
        // The text holds two coloured spans, and the first, in red, covers exactly the digit 0.
        await(() -> get.getText().toString().startsWith("待取 0 个"));
        Spanned spanned = (Spanned) get.getText();
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("0", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());

        TextView marquee = home.getView().findViewById(R.id.marquee_tv);
        // Clicking the awaited notice title must start NoticeActivity with noticeId 1, whose web
        // view then gets the notice HTML through loadDataWithBaseURL.
        await(() -> marquee.getText().toString().equals("春节期间正常收件"));
        marquee.performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(1, notice.getExtras().getInt("noticeId"));
        NoticeActivity screen = launch(notice);
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.web_view));
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>春节期间驿站正常收件。</p>", web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        MainActivity main = main();
        click(main, R.id.tab_home);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(1);
        // Each row holds a tile id, the screen it must start and the expected "type" extra, or
        // null when the intent has no extras; two tiles open ToCourierActivity and differ only by
        // type.
        Object[][] tiles = {{R.id.home_to, ToCourierActivity.class, "to"}, {R.id.home_take, TakeEnterActivity.class, null},
                {R.id.home_send, SendActivity.class, null}, {R.id.home_problem, ProblemScanActivity.class, null},
                {R.id.home_send_sure, ToCourierActivity.class, "send"}, {R.id.home_search, SearchActivity.class, null}};
        for (Object[] tile : tiles) {
            home.getView().findViewById((Integer) tile[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals(tile[2], next.getExtras() == null ? null : next.getExtras().getString("type"));
        }
    }

    @Test
    public void aClosedMainScreenLetsGoOfBroadcastsAndTheNoticeTimer() throws Exception {
        signIn();
        // Uses the controller rather than main() so the activity can later be paused, stopped and
        // destroyed.
        ActivityController<MainActivity> controller = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = controller.get();
        await(() -> main.getSupportFragmentManager().getFragments().size() >= 2);
        ShoppingFragment shopping = (ShoppingFragment) main.getSupportFragmentManager().getFragments().get(0);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(1);
        click(main, R.id.tab_user);
        // The user fragment exists only after its tab is chosen, so the wait is for one that
        // already has a view.
        await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserFragment && f.getView() != null));
        UserFragment user = (UserFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserFragment).findFirst().get();
        WebView[] pages = {shopping.getView().findViewById(R.id.web_view), user.getView().findViewById(R.id.web_view)};
        // Each page gets content and back history, so a back broadcast reaching a live receiver
        // would show up as a goBack call.
        for (WebView page : pages) {
            page.loadUrl("http://m.shop.example/order/detail");
            shadowOf(page).setCanGoBack(true);
        }

        // After destroy, two back broadcasts must cause no goBack on either page, no shown dialog
        // may use the destroyed activity as its base context, and the home fragment's timer must
        // be cancelled.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.ACTIONBACK));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.ACTIONBACK));
        await(() -> true);
        for (WebView page : pages)
            assertEquals(0, shadowOf(page).getGoBackInvocations());
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            assertNotSame(main, ((android.content.ContextWrapper) shown.getContext()).getBaseContext());
        Field field = HomeFragment.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(home);
        // java.util.Timer throws IllegalStateException when asked to schedule on a cancelled
        // timer; the task here is new, so only the timer's state can cause it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    private static Object bridge(WebView webView) {
        // The pages register their interface under the name AndroidWebView, and the shadow hands
        // back that object.
        return shadowOf(webView).getJavascriptInterface("AndroidWebView");
    }

    /**
     * Invokes the first declared method with the given name, made accessible, passing the
     * arguments as given, so overloads are not told apart; a name that matches nothing fails the
     * test with that name.
     */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        throw new AssertionError(name);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void shoppingTabLoadsTheSignedPageAndPaysThroughTheBridge() throws Exception {
        MainActivity main = main();
        ShoppingFragment shopping = (ShoppingFragment) main.getSupportFragmentManager().getFragments().get(0);
        WebView webView = shopping.getView().findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The shopping page is loaded through appLogin with the session token and requestPage=1,
        // and the backend serves a fixed page for that address.
        assertTrue(url.startsWith(API.SERVICE_HOST + "appLogin?token=" + Constants.TOKEN));
        assertTrue(url.endsWith("&requestPage=1"));
        assertEquals("<html><body><h3>商城</h3></body></html>", fetch(url));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Reporting the signed URL as the current page lets the bridge act; the pay call then
        // shows the failure toast after storing the order code and the return path built from it.
        client.onPageStarted(webView, url, null);
        call(bridge(webView), "getWXPayInfo", "ORDER-7", "1");
        awaitToast("调用失败");
        assertEquals("ORDER-7", Constants.ORDERCODE);
        assertEquals("order/detail?orderCode=ORDER-7", Constants.WXBACKURL);

        ShadowLog.clear();
        call(bridge(webView), "wxShare", "http://m.shop.example/item/1", "好物", "描述", API.HOST + "file_servelt/logo/sto.png", "1");
        // Sharing counts as done once the WXAPI log tag holds an entry mentioning Req and every
        // shown dialog has closed.
        await(() -> { for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) if (item.msg.contains("Req")) return true; return false; });
        await(() -> { for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false; return true; });

        // False means other shop links load inside the web view itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://m.shop.example/item/2"));

        // A page from elsewhere gets no answer from the bridge.
        client.onPageStarted(webView, "https://pay.bank.example/cashier", null);
        call(bridge(webView), "getWXPayInfo", "ORDER-9", "1");
        assertEquals("ORDER-7", Constants.ORDERCODE);

        // A back broadcast to the live fragment must call goBack exactly once on a page that can
        // go back.
        webView.loadUrl("http://m.shop.example/order/detail");
        shadowOf(webView).setCanGoBack(true);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.ACTIONBACK));
        await(() -> shadowOf(webView).getGoBackInvocations() == 1);
    }

    @Test
    public void userTabLoadsPageTwoAndItsBridgeOpensSettingsAndPays() throws Exception {
        MainActivity main = main();
        click(main, R.id.tab_user);
        UserFragment user = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof UserFragment) user = (UserFragment) f;
        final UserFragment tab = user;
        await(() -> tab.getView() != null);
        WebView webView = tab.getView().findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The user page uses the same login route but with requestPage=2.
        assertTrue(url.contains("appLogin?token=" + Constants.TOKEN) && url.endsWith("&requestPage=2"));
        assertEquals("<html><body><h3>商城</h3></body></html>", fetch(url));

        // From a foreign page openSetting starts nothing; once the signed URL is reported it opens
        // UserSettingActivity, and the pay call ends in the other failure toast.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://pay.bank.example/cashier", null);
        call(bridge(webView), "openSetting");
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        call(bridge(webView), "openSetting");
        assertEquals(UserSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        call(bridge(webView), "getWXPayInfo", "ORDER-8", "2");
        awaitToast("调用微信失败,请检查是否安装微信");
    }
}
