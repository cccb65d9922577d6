/*
 * Robolectric tests for searching orders. The first test fills SearchActivity's date, list and
 * phone filters and checks the extras it sends to SearchResult2Activity. Others page through those
 * results, reload them and delete a row, check the empty-result toast, search by number in
 * SearchOrderActivity and page through SearchResultActivity, and list all orders. Two helpers
 * support the list checks: pull fakes a released pull by calling the list's private refresh
 * listener, and rows counts only data rows.
 */
package com.dalvovan.llyz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.activities.search.SearchActivity;
import com.dalvovan.llyz.activities.search.SearchOrderActivity;
import com.dalvovan.llyz.activities.search.SearchResult2Activity;
import com.dalvovan.llyz.activities.search.SearchResultActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.constant.SearchType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends Harness {

    /**
     * This is computed once when the class loads, with the default time zone, and compared with
     * the initial text of both date fields.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private SearchActivity searchScreen() throws Exception {
        signIn();
        backend.orders.clear();
        SearchActivity search = launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        awaitNoDialog();
        return search;
    }

    /**
     * A depth-first walk of the dialog's view tree that returns the first DatePicker it meets, or
     * null if none is found.
     */
    private static DatePicker pickerOf(View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = pickerOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Resetting first keeps getLatestAlertDialog from returning a dialog left over from an earlier
     * click, so the wait ends only when this click's dialog exists.
     */
    private static AlertDialog openDate(SearchActivity search, int button) {
        ShadowAlertDialog.reset();
        click(search, button);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void filtersDatesListsAndPhonesGoToTheResults() throws Exception {
        SearchActivity search = searchScreen();
        assertEquals(TODAY, text(search, R.id.date_picker_start));
        assertEquals(TODAY, text(search, R.id.date_picker_end));

        AlertDialog date = openDate(search, R.id.date_picker_start);
        // DatePicker months start at zero, so month 0 of 2026, day 5, becomes the text 2026-01-05.
        pickerOf(date.getWindow().getDecorView()).updateDate(2026, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(search, R.id.date_picker_start).equals("2026-01-05"));
        // The neutral button sets the end field to the all-dates text, which is why dateEnd is
        // absent from the intent below. The negative button on the start field leaves the chosen
        // date unchanged.
        openDate(search, R.id.date_picker_end).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> text(search, R.id.date_picker_end).equals("全部"));
        openDate(search, R.id.date_picker_start).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertEquals("2026-01-05", text(search, R.id.date_picker_start));

        // The popup choice at index 2 fills the company field, and tapping the field afterwards
        // empties it again. The final choice at index 1 is sent as orderCompany "2", and the
        // status choice at index 1 is sent as the int 11.
        pickFromPopup(search, R.id.order_company, 2);
        assertEquals("中通快递", text(search, R.id.order_company));
        tap(search.findViewById(R.id.order_company), 5);
        assertEquals("", text(search, R.id.order_company));
        pickFromPopup(search, R.id.order_company, 1);
        pickFromPopup(search, R.id.order_status, 1);
        assertEquals("待取件", text(search, R.id.order_status));

        // The sender field's adapter is assumed to be an ArrayAdapter. Filtering is asynchronous,
        // so the test waits until "0001" leaves exactly the one added phone.
        Constants.phoneData.add("13755550001");
        AutoCompleteTextView sender = search.findViewById(R.id.order_sender_phone);
        ((android.widget.ArrayAdapter<?>) sender.getAdapter()).getFilter().filter("0001");
        await(() -> sender.getAdapter().getCount() == 1);
        type(search, R.id.order_receive_phone, "13755550002");
        // Submitting starts SearchResult2Activity with the filters as extras. It also puts the
        // receive phone at index 0 of Constants.phoneData.
        click(search, R.id.sure_button);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResult2Activity.class.getName(), results.getComponent().getClassName());
        assertEquals("2026-01-05", results.getStringExtra("dateStart"));
        assertNull(results.getStringExtra("dateEnd"));
        assertEquals("2", results.getStringExtra("orderCompany"));
        assertEquals(11, results.getExtras().getInt("orderStatus"));
        assertEquals("13755550002", results.getStringExtra("orderRevicePhone"));
        assertEquals("13755550002", Constants.phoneData.get(0));
    }

    /** A pull released: the list shows that it refreshes, and its listener is told. */
    private static void pull(PullToRefreshListView list, boolean down) throws Exception {
        // Passing false puts the list into its refreshing state without the scroll animation. The
        // listener is then called directly, with a null view. This relies on the library's private
        // field name and on the listener being an OnRefreshListener2.
        list.setRefreshing(false);
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<?> listener = (PullToRefreshBase.OnRefreshListener2<?>) field.get(list);
        if (down) listener.onPullDownToRefresh(null);
        else listener.onPullUpToRefresh(null);
    }

    /**
     * Header and footer views are subtracted from the adapter's count. For example, 11 adapter
     * items with one header and no footer give 10 rows. Before any adapter is set the count is 0.
     */
    private static int rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getRefreshableView().getHeaderViewsCount() - list.getRefreshableView().getFooterViewsCount();
    }

    @Test
    public void resultsPageByTenReloadAndDeleteTodaysWaitingOrders() throws Exception {
        SearchActivity search = searchScreen();
        // The backend holds fourteen orders, all with company "2": twelve from the loop, the
        // status-12 order and one dated earlier. Only thirteen can appear, so the dated order
        // falls outside the search range that starts at the chosen date. That gives a first page
        // of 10, then 13 after a pull up, then a no-more toast. A pull down goes back to the first
        // page of 10.
        for (int i = 0; i < 12; i++) backend.addOrder("1", "YT4000000" + (10 + i), "2", 11);
        JSONObject taken = backend.addOrder("1", "YT400000099", "2", 12);
        JSONObject old = backend.addOrder("1", "YT400000098", "2", 11);
        old.put("expressDate", "2026-01-02");
        pickFromPopup(search, R.id.order_company, 1);
        click(search, R.id.sure_button);
        SearchResult2Activity results = launch(shadowOf(search).getNextStartedActivity());
        PullToRefreshListView list = results.findViewById(R.id.list_view);
        await(() -> rows(list) == 10);
        pull(list, false);
        await(() -> rows(list) == 13);
        pull(list, false);
        awaitToast("没有更多了");
        pull(list, true);
        await(() -> rows(list) == 10);

        ListView inner = list.getRefreshableView();
        // The list is measured and laid out so rows can be built with getView against a sized
        // parent.
        inner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        inner.layout(0, 0, 480, 4000);
        View first = inner.getAdapter().getView(inner.getHeaderViewsCount(), null, inner);
        // The first row is the last-added, status-12 order, and it has no delete button. The
        // second row, a status-11 order, shows one.
        assertEquals("YT400000099", text(first, R.id.order_number));
        assertEquals("已取件", text(first, R.id.order_status));
        assertEquals(View.GONE, first.findViewById(R.id.delete_bt).getVisibility());
        View second = inner.getAdapter().getView(inner.getHeaderViewsCount() + 1, null, inner);
        assertEquals("待取件", text(second, R.id.order_status));
        assertEquals(View.VISIBLE, second.findViewById(R.id.delete_bt).getVisibility());
        second.findViewById(R.id.delete_bt).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除此单", shadowOf(ask).getMessage().toString());
        // The neutral button is the confirming choice here. The row count drops from 10 to 9 and
        // the backend from 14 to 13.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitToast("删除成功");
        assertEquals(9, rows(list));
        assertEquals(13, backend.orders.size());

        // A pull down that finds nothing any more still ends the pull.
        backend.orders.clear();
        pull(list, true);
        awaitToast("没有查到相关快递信息");
        // The pull counts as ended only once the list reports it is no longer refreshing, even
        // though the result was empty.
        await(() -> !list.isRefreshing());
        assertEquals(0, rows(list));
    }

    @Test
    public void nothingFoundSaysSo() throws Exception {
        SearchActivity search = searchScreen();
        type(search, R.id.order_number, "NONE");
        click(search, R.id.sure_button);
        launch(shadowOf(search).getNextStartedActivity());
        awaitToast("没有查到相关快递信息");
    }

    @Test
    public void searchByNumberNeedsAConditionAndListsTwentyAPage() throws Exception {
        signIn();
        backend.orders.clear();
        // Twenty-two matching orders with company "3" are added, plus one with company "2" whose
        // number also contains 5000000. The total of 22 rows reached below shows that the popup
        // choice at index 2 leaves that last order out.
        for (int i = 0; i < 22; i++) backend.addOrder("1", "ZT5000000" + (10 + i), "3", 11);
        backend.addOrder("1", "YT5000000", "2", 11);
        SearchOrderActivity byNumber = launch(new Intent(RuntimeEnvironment.getApplication(), SearchOrderActivity.class));
        awaitNoDialog();
        // Searching with no condition at all must be refused before any result screen starts.
        click(byNumber, R.id.search_button);
        awaitToast("请至少填一种条件");
        pickFromPopup(byNumber, R.id.edit_text, 2);
        type(byNumber, R.id.order_number, "5000000");
        click(byNumber, R.id.search_button);
        Intent next = shadowOf(byNumber).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SearchType.OrderNumber.name(), next.getStringExtra("type"));
        SearchResultActivity results = launch(next);
        assertEquals("快递单号/编号", text(results, R.id.titleTextView));
        PullToRefreshListView list = results.findViewById(R.id.list_view);
        await(() -> rows(list) == 20);
        ListView inner = list.getRefreshableView();
        // The list is laid out at a fixed size after selecting row 15, so its first visible
        // position is above 0. The later check shows that loading the next page keeps that
        // position instead of jumping back to the top.
        inner.setSelection(15);
        layout(inner);
        int shown = inner.getFirstVisiblePosition();
        assertTrue(shown > 0);
        pull(list, false);
        await(() -> rows(list) == 22);
        assertFalse(list.isRefreshing());
        layout(inner);
        assertEquals(shown, inner.getFirstVisiblePosition());
        View row = list.getRefreshableView().getAdapter().getView(list.getRefreshableView().getHeaderViewsCount(), null, list.getRefreshableView());
        // The first row is the last-added order, built as ZT5000000 plus 10 + 21, which gives
        // ZT500000031.
        assertEquals("ZT500000031", text(row, R.id.order_number));
        assertEquals("中通", text(row, R.id.order_company));
    }

    @Test
    public void allOrdersListEachOrderOnceWithItsStatus() throws Exception {
        searchScreen();
        backend.addOrder("1", "YT6000000001", "2", 11);
        backend.addOrder("1", "YT6000000002", "2", 12);
        SearchResultActivity results = launch(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("type", SearchType.All.name()));
        PullToRefreshListView list = results.findViewById(R.id.list_view);
        // Waiting for any rows, then checking for exactly 2, catches the same order being listed
        // twice.
        await(() -> rows(list) > 0);
        assertEquals(2, rows(list));
        ListView inner = list.getRefreshableView();
        View first = inner.getAdapter().getView(inner.getHeaderViewsCount(), null, inner);
        assertEquals("YT6000000002", text(first, R.id.order_number));
        assertEquals("已取件", text(first, R.id.order_status));
    }

    /**
     * The 400-pixel height lets only part of the list fit, so getFirstVisiblePosition is
     * meaningful after setSelection.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }
}
