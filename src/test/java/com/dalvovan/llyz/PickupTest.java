/*
 * Covers the parcel pickup screens. TakeEnterActivity searches waiting orders and hands out one or
 * all, TakeScanActivity collects orders by camera or through TakeEditActivity and returns them,
 * and SwipeListView reveals a row's right part on a drag. pickup() seeds the backend with three
 * waiting orders, two sharing one phone, and keeps them in fields a, b and c so tests can read
 * their status after a hand-out: 11 while waiting, 12 once handed out. Results pass between
 * screens as started-for-result intents whose "c" and "o" extras hold order lists.
 */
package com.dalvovan.llyz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.activities.take.TakeEditActivity;
import com.dalvovan.llyz.activities.take.TakeEnterActivity;
import com.dalvovan.llyz.activities.take.TakeScanActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.tool.SwipeListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PickupTest extends Harness {

    /**
     * Set by each pickup() call; the tests read status straight from these objects after a
     * hand-out.
     */
    private JSONObject a, b, c;

    /** Three parcels wait for pickup: two for one phone, one for another. */
    private TakeEnterActivity pickup() throws Exception {
        signIn();
        // Emptying the orders first makes the counts below exact.
        backend.orders.clear();
        a = waiting("YT0001", "13711110000");
        b = waiting("YT0002", "13711110000");
        c = waiting("ZT0003", "13722220000");
        return launch(new Intent(RuntimeEnvironment.getApplication(), TakeEnterActivity.class));
    }

    private static JSONObject waiting(String no, String phone) {
        // Each order starts at status 11 and keeps it until handed out; the phone is added
        // afterwards on the same object.
        JSONObject order = backend.addOrder("1", no, "2", 11);
        order.put("recipientPhone", phone);
        return order;
    }

    /**
     * Types the query, taps the field's icon to search, then waits until the count label reads the
     * expected number of parcels.
     */
    private static void search(TakeEnterActivity screen, String what, int rows) {
        type(screen, R.id.edit_text, what);
        tapIcon(screen, R.id.edit_text);
        await(() -> text(screen, R.id.number_tv).equals("共" + rows + "个包裹"));
    }

    private static View row(ListView list, int position) {
        // A ListView creates its row views only during layout, so the list is measured and laid
        // out at 480 by 800 before a child is read; position is a visible child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void searchByPhoneCupboardOrNumberAndHandOutOneOrAll() throws Exception {
        TakeEnterActivity screen = pickup();
        search(screen, "13711110000", 2);
        // A phone search is also recorded first in Constants.phoneData.
        assertEquals("13711110000", Constants.phoneData.get(0));
        search(screen, c.getString("cupboardNo"), 1);
        search(screen, "YT0002", 1);
        search(screen, "13711110000", 2);

        ListView list = screen.findViewById(R.id.list_view);
        // Deleting the first row drops YT0002 from the list only: one row remains, showing YT0001,
        // and b is still 11 after a is handed out.
        row(list, 0).findViewById(R.id.item_delte).performClick();
        assertEquals("共1个包裹", text(screen, R.id.number_tv));
        assertEquals("YT0001", text(row(list, 0), R.id.order_number));
        row(list, 0).findViewById(R.id.item_take).performClick();
        awaitToast("提交成功");
        assertEquals("共0个包裹", text(screen, R.id.number_tv));
        assertEquals(12, a.getIntValue("status"));
        assertEquals(11, b.getIntValue("status"));

        // An empty search lists the two still waiting, b and c, and the confirm button hands out
        // both.
        search(screen, "", 2);
        click(screen, R.id.sure_button);
        await(() -> text(screen, R.id.number_tv).equals("共0个包裹"));
        assertEquals(12, b.getIntValue("status"));
        assertEquals(12, c.getIntValue("status"));
    }

    @Test
    public void rowTapShowsTheDetailsAndTheScanIconOpensTheScanWithTheList() throws Exception {
        TakeEnterActivity screen = pickup();
        search(screen, "ZT0003", 1);
        ListView list = screen.findViewById(R.id.list_view);
        // Tapping a row opens a details dialog with the order number, company and status time.
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZT0003", ((android.widget.TextView) details.findViewById(R.id.order_number)).getText().toString());
        assertEquals("圆通速递", ((android.widget.TextView) details.findViewById(R.id.order_company)).getText().toString());
        assertEquals(c.getString("statusDateTime"), ((android.widget.TextView) details.findViewById(R.id.order_update_time)).getText().toString());

        // The right icon starts the scan screen for a result, passing the current one-row list
        // under "c".
        screen.navBar.getRightImageView().performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TakeScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, ((List<?>) scan.getSerializableExtra("c")).size());
    }

    @Test
    public void cameraScanMergesWithoutDuplicatesAndReturnsTheList() throws Exception {
        TakeEnterActivity screen = pickup();
        search(screen, "13711110000", 2);
        screen.navBar.getRightImageView().performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        TakeScanActivity scan = launch(request);
        // Scanning YT0001, already in the two-row list, adds nothing, so the result holds 2; a
        // fresh launch scanning ZT0003 gives 3, and feeding that back raises the count to 3.
        scan(scan, "YT0001");
        await(scan::isFinishing);
        assertEquals(2, ((List<?>) shadowOf(scan).getResultIntent().getSerializableExtra("o")).size());

        TakeScanActivity again = launch(request);
        scan(again, "ZT0003");
        await(again::isFinishing);
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(3, ((List<?>) result.getSerializableExtra("o")).size());
        shadowOf(screen).receiveResult(request, 2, parceled(result));
        assertEquals("共3个包裹", text(screen, R.id.number_tv));
    }

    @Test
    public void editFindsOneOrPicksAmongSeveralAndScanMergesAndHandsOut() throws Exception {
        pickup();
        List<OrderEntity> none = new ArrayList<>();
        // Starts the scan screen directly with an empty list; its right icon must open
        // TakeEditActivity for a result.
        TakeScanActivity scan = launch(new Intent(RuntimeEnvironment.getApplication(), TakeScanActivity.class).putExtra("c", (Serializable) none));
        scan.navBar.getRightImageView().performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(TakeEditActivity.class.getName(), request.getComponent().getClassName());

        TakeEditActivity edit = launch(request);
        click(edit, R.id.sure_button);
        // Confirming an empty form asks for a number or a phone; a number matching one order fills
        // in its phone and cupboard number.
        awaitToast("请至少输入快递单号或者收件人手机号");
        type(edit, R.id.order_number, "ZT0003");
        tapIcon(edit, R.id.order_number);
        await(() -> text(edit, R.id.order_phone).equals("13722220000"));
        assertEquals(c.getString("cupboardNo"), text(edit, R.id.order_cup_board_no));

        TakeEditActivity several = launch(request);
        // A phone matching two orders offers a choice; picking YT0002 fills in b's cupboard
        // number, and the result sent back shows two parcels on the scan screen.
        type(several, R.id.order_phone, "13711110000");
        tapIcon(several, R.id.order_number);
        chooseItem("YT0002");
        assertEquals(b.getString("cupboardNo"), text(several, R.id.order_cup_board_no));
        click(several, R.id.sure_button);
        shadowOf(scan).receiveResult(request, 2, parceled(shadowOf(several).getResultIntent()));
        assertEquals("共2个包裹", text(scan, R.id.number_tv));

        // Handing out sets a and b to 12; c, found only in the first form, which was never
        // confirmed, stays at 11.
        click(scan, R.id.sure_button);
        awaitToast("提交成功");
        assertEquals("共0个包裹", text(scan, R.id.number_tv));
        assertEquals(12, a.getIntValue("status"));
        assertEquals(12, b.getIntValue("status"));
        assertEquals(11, c.getIntValue("status"));
    }

    @Test
    public void editSearchesUnderTheNameOfTheFieldThatHoldsTheValue() throws Exception {
        TakeEnterActivity screen = pickup();
        screen.navBar.getRightImageView().performClick();
        TakeScanActivity scan = launch(shadowOf(screen).getNextStartedActivityForResult().intent);
        scan.navBar.getRightImageView().performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;

        TakeEditActivity both = launch(request);
        type(both, R.id.order_number, "YT0001");
        type(both, R.id.order_phone, "13711110000");
        tapIcon(both, R.id.order_number);
        // With both number and phone filled, the search finds one order and toasts a single hit.
        await(() -> text(both, R.id.order_cup_board_no).equals(a.getString("cupboardNo")));
        assertEquals("搜索到1条", ShadowToast.getTextOfLatestToast());

        TakeEditActivity code = launch(request);
        // A cupboard number alone, with the icon on the number field tapped, still finds b's
        // order.
        type(code, R.id.order_cup_board_no, b.getString("cupboardNo"));
        tapIcon(code, R.id.order_number);
        await(() -> text(code, R.id.order_phone).equals("13711110000"));
        assertEquals("搜索到1条", ShadowToast.getTextOfLatestToast());
    }

    private static void drag(SwipeListView list, View row, float fromX, float toX) {
        // Touches run along the row's vertical centre: DOWN at fromX, four MOVE events each a
        // quarter of the way at 10 ms steps, then UP at toX after 50 ms; from 400 with a width of
        // 160 the moves reach 360, 320, 280 and 240.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void rowDraggedLeftShowsItsRightPartAndDraggedBackCloses() throws Exception {
        TakeEnterActivity screen = pickup();
        search(screen, "13711110000", 2);
        SwipeListView list = screen.findViewById(R.id.list_view);
        View first = row(list, 0);
        // Dragging left by the right part's width scrolls the row by that width, and dragging back
        // right by the same amount returns it to 0.
        drag(list, first, 400, 400 - list.getRightViewWidth());
        assertEquals(list.getRightViewWidth(), first.getScrollX());
        drag(list, first, 200, 200 + list.getRightViewWidth());
        assertEquals(0, first.getScrollX());
        // A 10-pixel drag to the left leaves the row closed.
        drag(list, first, 400, 390);
        assertEquals(0, first.getScrollX());
    }
}
