/*
 * Robolectric tests for the problem-parcel return flow. Each test starts from a backend seeded
 * with two arrival orders that share a recipient phone and one sending order, then opens
 * ProblemScanActivity. The tests drive the screen by scanning, choosing a reason from its popup
 * and confirming, then check the shown fields and what changed in the seeded backend objects.
 * Other tests check a decode delivered before the screen has started, the shorter reason list for
 * a sent order, and a lookup in ProblemEditActivity whose chosen order is handed back to the scan
 * screen.
 */
package com.dalvovan.llyz;

import android.content.Intent;
import android.widget.ListPopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.activities.problem.ProblemEditActivity;
import com.dalvovan.llyz.activities.problem.ProblemScanActivity;
import com.dalvovan.llyz.constant.Constants;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReturnTest extends Harness {

    /**
     * The tests read these same objects after confirming, so the assertions expect the screen's
     * updates to show up in them.
     */
    private JSONObject arrived, sent, other;

    /**
     * Clearing the orders first means the backend holds only these three. The shared recipient
     * phone on arrived and other is what makes the phone lookup later find two orders. Only
     * arrived gets a courier, which is why other later shows the no-courier text.
     */
    private ProblemScanActivity returns() throws Exception {
        signIn();
        backend.orders.clear();
        arrived = backend.addOrder("1", "YT20000001", "2", 11);
        arrived.put("recipientPhone", "13744440001");
        arrived.put("courier", backend.couriers.get(0));
        other = backend.addOrder("1", "YT20000003", "2", 11);
        other.put("recipientPhone", "13744440001");
        sent = backend.addOrder("2", "ST20000002", "1", 21);
        sent.put("senderPhone", "13744440002");
        ProblemScanActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), ProblemScanActivity.class));
        awaitNoDialog();
        return screen;
    }

    /**
     * Tapping the icon on the reason field opens the popup, which is then taken from the
     * application shadow as the latest ListPopupWindow.
     */
    private static ListPopupWindow reasons(ProblemScanActivity screen) {
        tapIcon(screen, R.id.back_type_ev);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }

    @Test
    public void scannedOrderIsShownAndReturnedWithReasonAndRemark() throws Exception {
        ProblemScanActivity screen = returns();
        scan(screen, "YT20000001");
        await(() -> text(screen, R.id.order_number).equals("YT20000001"));
        assertEquals("张三", text(screen, R.id.courier_name));
        assertEquals("圆通", text(screen, R.id.order_company));
        assertEquals("13744440001", text(screen, R.id.order_receive_phone));
        assertEquals("无", text(screen, R.id.order_sender_phone));

        // Confirming before any reason is chosen must be refused with a toast and change nothing.
        click(screen, R.id.sure_button);
        awaitToast("请选择退件原因");
        ListPopupWindow popup = reasons(screen);
        assertEquals("收件人拒收", popup.getListView().getAdapter().getItem(0));
        popup.performItemClick(1);
        assertEquals("超期未取", text(screen, R.id.back_type_ev));
        type(screen, R.id.remark, "放置七天");
        click(screen, R.id.sure_button);
        awaitToast("操作成功");
        // The status, matterType and remark are read back from arrived itself, the object the
        // backend holds.
        assertEquals(13, arrived.getIntValue("status"));
        assertEquals("2", arrived.getString("matterType"));
        assertEquals("放置七天", arrived.getString("remark"));
    }

    @Test
    public void aScanBeforeTheReasonsArriveLeavesNoLoadingDialog() throws Exception {
        returns();
        // The activity is only created, not started, when the decode arrives, so the scan lands
        // before the reason list has been fetched. Starting and resuming afterwards must still
        // show the order and leave no loading dialog open.
        ActivityController<ProblemScanActivity> early = Robolectric.buildActivity(ProblemScanActivity.class).create();
        ProblemScanActivity screen = early.get();
        screen.handleDecode(new Result("YT20000001", null, null, BarcodeFormat.CODE_128), null);
        early.start().resume().visible();
        await(() -> text(screen, R.id.order_number).equals("YT20000001"));
        awaitNoDialog();
    }

    @Test
    public void aSentOrderOffersTheSendingReasons() throws Exception {
        ProblemScanActivity screen = returns();
        scan(screen, "ST20000002");
        await(() -> text(screen, R.id.order_number).equals("ST20000002"));
        assertEquals("13744440002", text(screen, R.id.order_sender_phone));
        ListPopupWindow popup = reasons(screen);
        // A sending order gets its own two-entry reason list, and its first entry differs from the
        // arrival list's first entry.
        assertEquals(2, popup.getListView().getAdapter().getCount());
        assertEquals("违禁物品", popup.getListView().getAdapter().getItem(0));
    }

    @Test
    public void editFindsByAnyConditionAndHandsTheChosenOrderBack() throws Exception {
        ProblemScanActivity screen = returns();
        // The right navigation icon starts ProblemEditActivity for a result. The captured request
        // is launched three times below, so each case starts with a fresh form.
        screen.navBar.getRightImageView().performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ProblemEditActivity.class.getName(), request.getComponent().getClassName());

        ProblemEditActivity edit = launch(request);
        click(edit, R.id.sure_button);
        awaitToast("请至少输入一种查询条件");
        type(edit, R.id.order_number, "YT29999999");
        click(edit, R.id.sure_button);
        awaitToast("没有查询到运单");

        // A cupboard number that matches only the order other needs no choice, so the edit screen
        // finishes on its own.
        ProblemEditActivity one = launch(request);
        type(one, R.id.order_cup_board_no, other.getString("cupboardNo"));
        click(one, R.id.sure_button);
        await(one::isFinishing);

        // The shared phone matches two orders, so a choice is offered. Picking one finishes the
        // screen and puts the phone at index 0 of Constants.phoneData.
        ProblemEditActivity several = launch(request);
        type(several, R.id.order_phone, "13744440001");
        click(several, R.id.sure_button);
        chooseItem("YT20000003");
        assertTrue(several.isFinishing());
        assertEquals("13744440001", Constants.phoneData.get(0));
        // Result code 2 with a parceled copy of the result intent stands in for the system's
        // delivery. The scan screen then shows other, which has no courier.
        shadowOf(screen).receiveResult(request, 2, parceled(shadowOf(several).getResultIntent()));
        assertEquals("YT20000003", text(screen, R.id.order_number));
        assertEquals("无", text(screen, R.id.courier_name));
    }
}
