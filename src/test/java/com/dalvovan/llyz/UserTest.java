/*
 * Tests the user-side screens after a sign-in against the local backend: settings rows and cache
 * clearing, suggestions, the about and rule pages, the user center fragment, messages, month
 * bills, day details and the blacklist. Before opening screens, most tests clear or edit the
 * backend lists they read (suggestions, messages, orders, blacklist), so the asserted counts are
 * known. They wait for adapters or texts to fill from the asynchronous replies and check rows
 * built through each adapter's getView. The message list removed in the messages test is put back
 * in a finally block.
 */
package com.dalvovan.llyz;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.activities.home.UserCenterFragment;
import com.dalvovan.llyz.activities.setting.AboutUsActivity;
import com.dalvovan.llyz.activities.setting.CommonWebViewActivity;
import com.dalvovan.llyz.activities.setting.PasswordModifyActivity;
import com.dalvovan.llyz.activities.setting.RuleActivity;
import com.dalvovan.llyz.activities.setting.SuggestActivity;
import com.dalvovan.llyz.activities.setting.SuggestAddActivity;
import com.dalvovan.llyz.activities.user.BlackActivity;
import com.dalvovan.llyz.activities.user.MessageActivity;
import com.dalvovan.llyz.activities.user.MessageDetailActivity;
import com.dalvovan.llyz.activities.user.MonthBillActivity;
import com.dalvovan.llyz.activities.user.MonthBillDetailActivity;
import com.dalvovan.llyz.activities.user.UserSettingActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends Harness {

    /**
     * Builds an explicit intent for type and launches it through Harness, so its extras pass
     * through a Parcel as they would from the system.
     */
    private static <T extends android.app.Activity> T open(Class<T> type) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndTheCacheIsCleared() throws Exception {
        signIn();
        UserSettingActivity settings = open(UserSettingActivity.class);
        // Each row pairs a settings view id with the activity a click must start;
        // getNextStartedActivity consumes one started intent per check, so every click is checked
        // before the next.
        Object[][] rows = {{R.id.password_layout, PasswordModifyActivity.class}, {R.id.suggest_layout, SuggestActivity.class},
                {R.id.about_us_layout, AboutUsActivity.class}, {R.id.rule_layout, RuleActivity.class}};
        for (Object[] row : rows) {
            click(settings, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // A file of 3 × 1024 bytes in the cache directory must make a settings screen opened
        // afterwards show "3.00KB"; the first screen was built before the file existed, so a
        // second one is opened.
        File cached = new File(settings.getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        UserSettingActivity again = open(UserSettingActivity.class);
        assertEquals("3.00KB", text(again, R.id.cache));
        // The cache row clears asynchronously; the wait ends at "0B" and the file must be gone.
        click(again, R.id.cache_layout);
        await(() -> text(again, R.id.cache).equals("0B"));
        assertTrue(!cached.exists());
    }

    @Test
    public void suggestionsListWithRepliesAndANewOneIsAdded() throws Exception {
        signIn();
        // A single answered suggestion (isReply "1") for agent 1 must show both its content and
        // its reply in the first data row.
        backend.suggestions.clear();
        JSONObject answered = new JSONObject();
        answered.put("agentId", 1);
        answered.put("messageContent", "希望增加夜间取件");
        answered.put("createTime", "2026-12-01 10:00:00");
        answered.put("isReply", "1");
        answered.put("staffName", "客服小王");
        answered.put("replyContent", "已安排");
        backend.suggestions.add(answered);
        SuggestActivity list = open(SuggestActivity.class);
        PullToRefreshListView view = list.findViewById(R.id.list_view);
        await(() -> view.getRefreshableView().getAdapter() != null);
        ListView inner = view.getRefreshableView();
        // The list sits inside a PullToRefreshListView with header views, so the first data row is
        // at getHeaderViewsCount, not 0.
        View row = inner.getAdapter().getView(inner.getHeaderViewsCount(), null, inner);
        assertEquals("希望增加夜间取件", text(row, R.id.suggest_content));
        assertEquals("已安排", text(row, R.id.reply_content));

        // The nav bar's right image opens SuggestAddActivity; empty content gets a toast, filled
        // content is submitted and the screen finishes.
        list.navBar.getRightImageView().performClick();
        SuggestAddActivity add = launch(shadowOf(list).getNextStartedActivity());
        click(add, R.id.sure_button);
        awaitToast("请输入意见内容");
        type(add, R.id.suggest_content, "扫码速度很快");
        click(add, R.id.sure_button);
        awaitToast("提交成功");
        assertTrue(add.isFinishing());
        // A newly opened list must show the submission as its first data row.
        SuggestActivity back = open(SuggestActivity.class);
        PullToRefreshListView again = back.findViewById(R.id.list_view);
        await(() -> again.getRefreshableView().getAdapter() != null);
        ListView rows = again.getRefreshableView();
        assertEquals("扫码速度很快", text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.suggest_content));
    }

    @Test
    public void aboutRowsAndRulesShowTheServedPages() throws Exception {
        signIn();
        AboutUsActivity about = open(AboutUsActivity.class);
        // Each about row opens CommonWebViewActivity with the API address in the "url" extra; the
        // page served for it is loaded through loadDataWithBaseURL and must be an h3 heading of
        // the row's title.
        Object[][] rows = {{R.id.about_ezhan_layout, API.aboutUs, "关于我们"}, {R.id.protocol_layout, API.agreementUI, "用户协议"},
                {R.id.server_layout, API.customerServiceUI, "客服中心"}};
        for (Object[] row : rows) {
            click(about, (Integer) row[0]);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(row[1], page.getStringExtra("url"));
            CommonWebViewActivity screen = launch(page);
            WebView web = screen.findViewById(R.id.web_view);
            // The page arrives asynchronously, so the wait ends once loadDataWithBaseURL has been
            // called.
            await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertEquals("<html><body><h3>" + row[2] + "</h3></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        }
        // RuleActivity loads its page the same way; only the rules heading inside it is checked.
        RuleActivity rules = open(RuleActivity.class);
        WebView web = rules.findViewById(R.id.web_view);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("规则说明"));
    }

    @Test
    public void userCenterShowsTheAgentAndCountsAndOpensItsScreens() throws Exception {
        signIn();
        // An empty blacklist and the first message set to messageSign 0 fix the two counters the
        // fragment must show.
        backend.blacklist.clear();
        backend.messages.get(0).put("messageSign", 0);
        // The fragment is hosted in a plain FragmentActivity; commitNow attaches it at once, so
        // getView is not null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment center = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, center).commitNow();
        View view = center.getView();
        await(() -> text(view, R.id.black_num).equals("0用户") && text(view, R.id.unread_tv).equals("1条未读消息"));
        assertEquals("幸福里驿站", text(view, R.id.user_name));
        assertEquals("A0001", text(view, R.id.agent_no));
        // Each fragment row starts its screen from the host activity, which is where the started
        // intent is read.
        Object[][] rows = {{R.id.message_layout, MessageActivity.class}, {R.id.bill_layout, MonthBillActivity.class}, {R.id.black_layout, BlackActivity.class}};
        for (Object[] row : rows) {
            view.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void messagesShowUnreadIconsAndOpeningOneMarksItRead() throws Exception {
        signIn();
        // With messageSign 0 the row shows the text in message_content; its icon's bitmap is kept
        // to compare with the read state.
        JSONObject message = backend.messages.get(0);
        message.put("messageSign", 0);
        MessageActivity messages = open(MessageActivity.class);
        ListView list = messages.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("欢迎使用驿站系统", text(row, R.id.message_content));
        Bitmap unread = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.message_sign)).getDrawable()).getBitmap();
        // Opening the row starts MessageDetailActivity; once it shows the text, the backend must
        // hold messageSign 1 for the message.
        list.performItemClick(row, 0, 0);
        MessageDetailActivity detail = launch(shadowOf(messages).getNextStartedActivity());
        await(() -> text(detail, R.id.text).equals("欢迎使用驿站系统"));
        assertEquals(1, message.getIntValue("messageSign"));

        // The controller is kept so this screen can be paused and resumed below; a read row moves
        // the text to message_content_read, leaves message_content empty and shows a different
        // icon at pixel (24, 24).
        ActivityController<MessageActivity> shown = start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        MessageActivity again = shown.get();
        ListView reread = again.findViewById(R.id.list_view);
        await(() -> reread.getAdapter() != null);
        View readRow = reread.getAdapter().getView(0, null, reread);
        assertEquals("欢迎使用驿站系统", text(readRow, R.id.message_content_read));
        assertEquals("", text(readRow, R.id.message_content));
        Bitmap read = ((BitmapDrawable) ((ImageView) readRow.findViewById(R.id.message_sign)).getDrawable()).getBitmap();
        assertNotEquals(unread.getPixel(24, 24), read.getPixel(24, 24));

        // With the messages gone, coming back empties the list instead of keeping the old rows.
        java.util.List<JSONObject> all = new java.util.ArrayList<>(backend.messages);
        // The messages are copied first so the finally can add them back.
        backend.messages.clear();
        try {
            // The test relies on resume requesting the list again; with no messages a toast shows
            // and the adapter ends with zero rows.
            shown.pause().resume();
            awaitToast("没有消息");
            assertEquals(0, reread.getAdapter().getCount());
        } finally {
            backend.messages.addAll(all);
        }
    }

    @Test
    public void monthBillsRowsPerDayStepMonthsAndExpandToCompanies() throws Exception {
        signIn();
        // Only the three orders added here exist; the first day row must count 1 sent and 2
        // received.
        backend.orders.clear();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        backend.addOrder("1", "YT6000001", "2", 11);
        backend.addOrder("1", "YT6000002", "2", 12);
        backend.addOrder("2", "ST6000003", "1", 21);
        MonthBillActivity bills = open(MonthBillActivity.class);
        ListView list = bills.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(today.substring(0, 7), text(bills, R.id.curr_month));
        // The month view has one row per day up to today, so the count equals today's day of the
        // month, e.g. 17 rows on the 17th, and row 0 is today.
        assertEquals(Integer.parseInt(today.substring(8)), list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(today, text(first, R.id.bill_order));
        assertEquals("1", text(first, R.id.bill_send));
        assertEquals("2", text(first, R.id.bill_recive));

        // A click expands the row, so its view is built again; the inner company list fills
        // asynchronously with two entries.
        list.performItemClick(first, 0, 0);
        View expanded = list.getAdapter().getView(0, null, list);
        await(() -> ((ListView) expanded.findViewById(R.id.month_detail_list_view)).getAdapter() != null);
        ListView companies = expanded.findViewById(R.id.month_detail_list_view);
        assertEquals(2, companies.getAdapter().getCount());
        assertEquals("申通快递", text(companies.getAdapter().getView(0, null, companies), R.id.bill_company));
        // The second row has no orders, and once expanded it shows the no-data text.
        View second = list.getAdapter().getView(1, null, list);
        list.performItemClick(second, 1, 1);
        View empty = list.getAdapter().getView(1, null, list);
        await(() -> text(empty, R.id.month_detail_tv).equals("没有数据"));

        // last_month steps back one month: getMonthFirst(0) is the first day of the previous
        // month, its yyyy-MM prefix is the header, and getMonthLast(1) gives that month's length
        // as the row count, e.g. 28 in a non-leap February; next_month returns to today's month.
        click(bills, R.id.last_month);
        String previous = DateUtil.getMonthFirst(0);
        await(() -> text(bills, R.id.curr_month).equals(previous.substring(0, 7)) && list.getAdapter().getCount() == Integer.parseInt(DateUtil.getMonthLast(1).substring(8)));
        click(bills, R.id.next_month);
        await(() -> text(bills, R.id.curr_month).equals(today.substring(0, 7)));
    }

    @Test
    public void dayDetailShowsCompaniesAndStepsDayByDay() throws Exception {
        signIn();
        backend.orders.clear();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        backend.addOrder("1", "YT6000001", "2", 11);
        backend.addOrder("2", "ST6000003", "1", 21);
        // The detail screen takes companyName, startDate and endDate extras; today's two orders
        // give two rows.
        MonthBillDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), MonthBillDetailActivity.class)
                .putExtra("companyName", "全部快递").putExtra("startDate", today).putExtra("endDate", today));
        ListView list = detail.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("全部快递", text(detail, R.id.bill_company));
        // On this screen last_month and next_month step one day: the header becomes
        // getDistanceDay(today, 1), the day before, with no rows, then today again with two.
        click(detail, R.id.last_month);
        await(() -> text(detail, R.id.curr_month).equals(DateUtil.getDistanceDay(today, 1)) && list.getAdapter().getCount() == 0);
        click(detail, R.id.next_month);
        await(() -> text(detail, R.id.curr_month).equals(today) && list.getAdapter().getCount() == 2);
    }

    @Test
    public void blacklistAddsAndDeletesNumbersAndShowsTheEmptyLayout() throws Exception {
        signIn();
        backend.blacklist.clear();
        BlackActivity black = open(BlackActivity.class);
        LinearLayout content = black.findViewById(R.id.content_layout);
        // An empty blacklist leaves no list_view in the content layout; the empty text sits in the
        // first child of its first child.
        await(() -> content.findViewById(R.id.list_view) == null);
        assertEquals("暂无黑名单用户", ((android.widget.TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        // Both numbers go through the add dialog, but only the eleven-digit one ends up in the
        // backend's blacklist.
        for (String number : new String[]{"1234567", "13766660001"}) {
            click(black, R.id.add_button);
            android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            editIn(ask).setText(number);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitNoDialog();
        }
        assertEquals(1, backend.blacklist.size());
        assertEquals("13766660001", backend.blacklist.get(0).getString("mobile"));

        BlackActivity listed = open(BlackActivity.class);
        ListView list = listed.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's item_right view deletes the entry; the wait ends when the backend list is
        // empty and the screen has dropped its list_view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_right).performClick();
        await(() -> backend.blacklist.isEmpty() && listed.findViewById(R.id.list_view) == null);
    }

    /**
     * Returns the first EditText of the dialog in depth-first order through find, or null when
     * there is none.
     */
    private static EditText editIn(android.app.AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
