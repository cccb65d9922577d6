/*
 * Tests the arrival flow against the local backend replacement: finding or looking up a courier in
 * ToCourierActivity, entering parcels through ToScanActivity and ToEditActivity, and handing them
 * over. courierScreen signs in as the seeded agent, clears the backend's orders and keeps only
 * courier 11's links. scanScreen picks that courier and confirms, giving a running scan screen.
 * Assertions wait on toasts and texts through await because replies arrive on other threads.
 */
package com.dalvovan.llyz;

import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.activities.to.ToCourierActivity;
import com.dalvovan.llyz.activities.to.ToEditActivity;
import com.dalvovan.llyz.activities.to.ToScanActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.util.DBManager;
import com.dalvovan.llyz.util.TextViewUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArrivalTest extends Harness {

    private static ToCourierActivity courierScreen(String type) throws Exception {
        signIn();
        backend.orders.clear();
        // With only courier 11 linked, popup position 0 and the single autocompletion match both
        // mean that courier.
        backend.links.removeIf(link -> link.getIntValue("courierId") != 11);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCourierActivity.class).putExtra("type", type);
        ToCourierActivity screen = launch(intent);
        // The field gets its adapter only after the courier list reply has arrived, so later steps
        // don't act on an empty field.
        await(() -> ((AutoCompleteTextView) screen.findViewById(R.id.editText)).getAdapter() != null);
        return screen;
    }

    /**
     * Returns the controller rather than the activity, so callers can pause and resume the scan
     * screen to make it reload its list.
     */
    static ActivityController<ToScanActivity> scanScreen() throws Exception {
        ToCourierActivity couriers = courierScreen("to");
        pickFromPopup(couriers, R.id.editText, 0);
        click(couriers, R.id.sure_button);
        return start(awaitStarted(couriers));
    }

    @Test
    public void linkedCouriersFillThePopupAndAutocompletionAndConfirmOpensTheScan() throws Exception {
        ToCourierActivity screen = courierScreen("to");
        AutoCompleteTextView field = screen.findViewById(R.id.editText);
        field.getAdapter();
        ((android.widget.ArrayAdapter<?>) field.getAdapter()).getFilter().filter("0011");
        // Filtering with "0011" matches only 13900000011, whose row reads "13900000011(C011 申通)";
        // the filter runs asynchronously, so its result is waited for.
        await(() -> field.getAdapter().getCount() == 1 && "13900000011(C011 申通)".equals(field.getAdapter().getItem(0)));

        pickFromPopup(screen, R.id.editText, 0);
        // Picking the row fills the courier's name, sex, company and code.
        assertEquals("张三", text(screen, R.id.courier_name));
        assertEquals("男", text(screen, R.id.courier_sex));
        assertEquals("申通", text(screen, R.id.courier_company));
        assertEquals("C011", text(screen, R.id.courier_code));
        // The company logo loads asynchronously, so its drawable is waited for.
        await(() -> ((ImageView) screen.findViewById(R.id.express_logo)).getDrawable() != null);

        click(screen, R.id.sure_button);
        Intent scan = awaitStarted(screen);
        assertEquals(ToScanActivity.class.getName(), scan.getComponent().getClassName());
        // Confirming stores the chosen courier in Constants.COURIERENTITY, here with id 11.
        assertEquals(Integer.valueOf(11), Constants.COURIERENTITY.getId());
    }

    @Test
    public void courierRowsBoldTheShortNameWhereverItStands() {
        // boldChange bolds the short name even when no digits come before it, and adds no bold
        // span when the name is absent.
        Spanned noDigits = TextViewUtil.boldChange("(申通)", "申通");
        assertEquals(1, noDigits.getSpans(0, noDigits.length(), StyleSpan.class).length);
        Spanned absent = TextViewUtil.boldChange("13900000011(C011 申通)", "圆通");
        assertEquals(0, absent.getSpans(0, absent.length(), StyleSpan.class).length);
    }

    @Test
    public void aTypedMobileIsLookedUpAfterTheCourierListFailed() throws Exception {
        signIn();
        // After sign-in the token is replaced, so the backend rejects the requests and the app
        // shows its login-expired toast.
        Constants.TOKEN = "expired";
        ToCourierActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), ToCourierActivity.class).putExtra("type", "to"));
        awaitToast("登录已失效，请重新登录");
        // Clearing the toasts makes the next wait need a new toast from the mobile lookup, not the
        // one from the failed list.
        ShadowToast.reset();
        type(screen, R.id.editText, "13900000011");
        awaitToast("登录已失效，请重新登录");
        // The failed lookup leaves the courier's details empty.
        assertEquals("", text(screen, R.id.courier_name));
    }

    @Test
    public void typedMobileFindsOrRejectsAndAnUnlinkedCourierIsBound() throws Exception {
        ToCourierActivity screen = courierScreen("to");
        // An unknown mobile gives "未找到该快递员" and no details.
        type(screen, R.id.editText, "13900009999");
        awaitToast("未找到该快递员");
        assertEquals("", text(screen, R.id.courier_name));

        // Courier 12 exists but its link was removed by courierScreen, so it is found without
        // being bound; confirming binds it to agent 1 and opens the scan.
        type(screen, R.id.editText, "13900000012");
        awaitToast("已查找到快递员");
        assertEquals("李四", text(screen, R.id.courier_name));
        assertEquals("女", text(screen, R.id.courier_sex));
        click(screen, R.id.sure_button);
        awaitToast("绑定成功");
        Intent scan = awaitStarted(screen);
        assertEquals(ToScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(backend.links.stream().anyMatch(l -> l.getIntValue("agentId") == 1 && l.getIntValue("courierId") == 12));
        assertEquals(Integer.valueOf(12), Constants.COURIERENTITY.getId());
    }

    @Test
    public void scannedArrivalIsEnteredListedAndHandedOver() throws Exception {
        ActivityController<ToScanActivity> round = scanScreen();
        ToScanActivity scan = round.get();
        // scan draws a barcode of this number into a camera frame; the recognised number opens
        // ToEditActivity with the number filled in.
        scan(scan, "7001234567");
        Intent edit = awaitStarted(scan);
        assertEquals(ToEditActivity.class.getName(), edit.getComponent().getClassName());
        ToEditActivity entry = launch(edit);
        assertEquals("7001234567", text(entry, R.id.order_number));

        // Each pair is the step taken before pressing confirm and the toast expected. Nothing
        // entered gives a phone error, a phone alone gives a missing fee, "." gives a bad fee, and
        // "5" adds the order. The steps build on each other, so their order matters.
        String[][] checks = {{"", "请填写正确的手机号"}, {"phone", "请输入寄递费用"}, {"dot", "请填写正确的寄递费用"}, {"fee", "添加成功"}};
        for (String[] check : checks) {
            if (check[0].equals("phone")) {
                // Choosing the recipient-pays button is what the later isRecipientPay value of 2
                // checks.
                type(entry, R.id.order_receive_phone, "13712345678");
                ((RadioButton) entry.findViewById(R.id.order_to_pay_yes)).performClick();
            }
            if (check[0].equals("dot")) type(entry, R.id.order_express_free, ".");
            if (check[0].equals("fee")) type(entry, R.id.order_express_free, "5");
            click(entry, R.id.sure_button);
            awaitToast(check[1]);
        }
        assertTrue(entry.isFinishing());
        JSONObject order = backend.orders.get(0);
        // The entered order has status 10; the handover below moves it to 11.
        assertEquals(10, order.getIntValue("status"));
        assertEquals("0001", order.getString("cupboardNo"));
        assertEquals(2, order.getIntValue("isRecipientPay"));
        // The receiver's phone is kept both in Constants.phoneData and in the phone table, newest
        // first.
        assertEquals("13712345678", Constants.phoneData.get(0));
        Cursor saved = DBManager.getInstance(entry).findAll("phone", null);
        assertTrue(saved.moveToFirst());
        assertEquals("13712345678", saved.getString(saved.getColumnIndex("phone_number")));

        // Pausing and resuming makes the scan screen reload its list and its summary line.
        round.pause().resume();
        await(() -> text(scan, R.id.number_tv).equals("已收入1件，金额5元"));
        assertEquals(1, ((ListView) scan.findViewById(R.id.list_view)).getAdapter().getCount());

        click(scan, R.id.sure_button);
        awaitToast("交接成功");
        // A successful handover sets the result intent's flag extra to true.
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("flag", false));
        assertEquals(11, order.getIntValue("status"));
    }

    @Test
    public void receiptLineCountsEveryParcelBeyondTheListsFirstPage() throws Exception {
        ActivityController<ToScanActivity> round = scanScreen();
        ToScanActivity scan = round.get();
        for (int i = 1; i <= 11; i++) {
            // The nav bar's right icon opens an empty entry form, so the number is typed instead
            // of scanned.
            scan.navBar.getRightImageView().performClick();
            ToEditActivity entry = launch(shadowOf(scan).getNextStartedActivity());
            // Numbers YT6602130001 to YT6602130011 and phones 13700040001 to 13700040011 keep the
            // 11 orders distinct.
            type(entry, R.id.order_number, String.format("YT66021300%02d", i));
            type(entry, R.id.order_receive_phone, String.format("137000400%02d", i));
            type(entry, R.id.order_express_free, "1.5");
            click(entry, R.id.sure_button);
            // Each form must finish saving before the next one opens.
            await(entry::isFinishing);
        }
        round.pause().resume();
        // The summary counts all 11 parcels, with fees of 1.5 each shown as 16, while the list
        // holds only its first page of 10 rows.
        await(() -> text(scan, R.id.number_tv).equals("已收入11件，金额16元"));
        assertEquals(10, ((ListView) scan.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void entryChecksTheNumberAndAutocompletesSavedPhones() throws Exception {
        ToScanActivity scan = scanScreen().get();
        // A saved phone in Constants.phoneData feeds the phone field's autocompletion.
        Constants.phoneData.add("13712345678");
        scan.navBar.getRightImageView().performClick();
        Intent edit = shadowOf(scan).getNextStartedActivity();
        // Opened from the icon, the entry intent carries no scanned code extra.
        assertNull(edit.getExtras().getSerializable("code"));
        ToEditActivity entry = launch(edit);
        // "12345" is rejected as a waybill number.
        type(entry, R.id.order_number, "12345");
        click(entry, R.id.sure_button);
        awaitToast("请填写正确的运单号");
        AutoCompleteTextView phone = entry.findViewById(R.id.order_receive_phone);
        ((android.widget.ArrayAdapter<?>) phone.getAdapter()).getFilter().filter("5678");
        // Filtering with "5678" matches the saved phone as the only row.
        await(() -> phone.getAdapter().getCount() == 1 && "13712345678".equals(phone.getAdapter().getItem(0)));
    }

    @Test
    public void cancelReturnsAndBackClearsTheCourier() throws Exception {
        ToScanActivity scan = scanScreen().get();
        // Cancel finishes the scan screen with result code 2.
        click(scan, R.id.cancle_button);
        assertTrue(scan.isFinishing());
        assertEquals(2, shadowOf(scan).getResultCode());

        // A new scan screen, given the courier through extra "c"; its back arrow clears
        // Constants.COURIERENTITY and finishes.
        ActivityController<ToScanActivity> again = Robolectric.buildActivity(ToScanActivity.class,
                new Intent().putExtra("c", Constants.COURIERENTITY)).setup();
        again.get().navBar.getLeftImageView().performClick();
        assertNull(Constants.COURIERENTITY);
        assertTrue(again.get().isFinishing());
    }
}
