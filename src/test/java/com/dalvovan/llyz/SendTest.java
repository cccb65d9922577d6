/*
 * Robolectric tests for sending parcels and handing them to a courier. SendActivity is checked for
 * its validation order, its scan and manual views switched by radio buttons, and its reset.
 * SendConfirmActivity receives an order and a company as extras, stores the parcel, and returns a
 * result that clears the send form. Parcels waiting for a courier chosen in ToCourierActivity go
 * through SendSureActivity, and SendSureEditActivity adds more by number, with its list merged
 * back into the sure screen.
 */
package com.dalvovan.llyz;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.activities.send.SendActivity;
import com.dalvovan.llyz.activities.send.SendConfirmActivity;
import com.dalvovan.llyz.activities.sendsure.SendSureActivity;
import com.dalvovan.llyz.activities.sendsure.SendSureEditActivity;
import com.dalvovan.llyz.activities.to.ToCourierActivity;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.util.JSONUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends Harness {

    private SendActivity sendScreen() throws Exception {
        signIn();
        backend.orders.clear();
        SendActivity send = launch(new Intent(RuntimeEnvironment.getApplication(), SendActivity.class));
        awaitNoDialog();
        return send;
    }

    @Test
    public void scannedParcelIsCheckedAndStoredAndItsPhonesSaved() throws Exception {
        SendActivity send = sendScreen();
        // Validation runs in a fixed order: company first, then number, then fee. Each toast
        // appears only after the previous field is filled.
        click(send, R.id.sure_button);
        awaitToast("请选择快递公司");
        pickFromPopup(send, R.id.edit_text, 0);
        assertEquals("申通快递", text(send, R.id.edit_text));
        click(send, R.id.sure_button);
        awaitToast("请输入快递单号");

        // The scan surface must already have been laid out with a height before a scan is fed to
        // it.
        assertTrue(send.findViewById(R.id.scan_surface).getHeight() > 0);
        scan(send, "STO12345678901");
        // The number field is null-checked because it may not exist until the scan has been
        // handled.
        await(() -> send.findViewById(R.id.order_number) != null && text(send, R.id.order_number).equals("STO12345678901"));
        click(send, R.id.sure_button);
        awaitToast("请输入寄递费用");
        type(send, R.id.order_receive_phone, "13733330001");
        type(send, R.id.order_sender_phone, "13733330002");
        type(send, R.id.price, "8");
        type(send, R.id.order_insurance_fee, "3");
        // The stored order takes status 21 and the company code from the popup choice at index 0.
        // The fee is stored as the number 8.0 while the insurance fee stays the string "3". Both
        // typed phones are added to Constants.phoneData.
        click(send, R.id.sure_button);
        awaitToast("寄件录入成功");
        assertTrue(send.isFinishing());
        JSONObject order = backend.orders.get(0);
        assertEquals(21, order.getIntValue("status"));
        assertEquals("STO", order.getJSONObject("company").getString("companyCode"));
        assertEquals(8.0, order.getDoubleValue("expressFee"), 0);
        assertEquals("3", order.getString("insuranceFee"));
        assertTrue(Constants.phoneData.contains("13733330001") && Constants.phoneData.contains("13733330002"));
    }

    @Test
    public void radioButtonsSwitchViewsAndResetClearsTheForm() throws Exception {
        SendActivity send = sendScreen();
        // Child 0 of the scroll view is the current mode's layout. The second radio button brings
        // the manual form with a number field, and the first brings back the scan surface.
        LinearLayout content = send.findViewById(R.id.scroll_view);
        click(send, R.id.radio_button_2);
        assertTrue(content.getChildAt(0).findViewById(R.id.order_number) != null);
        type(send, R.id.price, "5");
        type(send, R.id.order_receive_phone, "13733330001");
        type(send, R.id.order_receive_name, "赵六");
        click(send, R.id.reset_button);
        assertEquals("", text(send, R.id.price));
        assertEquals("", text(send, R.id.order_receive_phone));
        assertEquals("", text(send, R.id.order_receive_name));
        click(send, R.id.radio_button_1);
        assertTrue(content.getChildAt(0).findViewById(R.id.scan_surface) != null);
    }

    @Test
    public void confirmStoresTheParcelAndResetsTheSendForm() throws Exception {
        SendActivity send = sendScreen();
        pickFromPopup(send, R.id.edit_text, 1);
        // The order and company are built directly. The company is taken from seed entry 1 to
        // match the popup choice at index 1, and both travel under the extras "o" and "c".
        OrderEntity order = new OrderEntity();
        order.setExpressNo("YTO55550001");
        order.setExpressFee(12.0);
        order.setRecipientPhone("13733330003");
        order.setSenderPhone("13733330004");
        CompanyEntity company = JSONUtils.parseObject(backend.seed.getJSONArray("companies").getJSONObject(1).toJSONString(), CompanyEntity.class);
        send.startActivityForResult(new Intent(send, SendConfirmActivity.class).putExtra("o", order).putExtra("c", company), 0x0002);
        Intent request = shadowOf(send).getNextStartedActivity();
        SendConfirmActivity confirm = launch(request);
        assertEquals("圆通速递", text(confirm, R.id.titleTextView));
        type(confirm, R.id.order_sender_name, "孙七");
        type(confirm, R.id.order_receive_name, "周八");
        type(confirm, R.id.order_receive_address, "北京东城区1号");
        type(confirm, R.id.order_insurance_fee, "2");
        click(confirm, R.id.sure_button);
        awaitToast("寄件录入成功");
        JSONObject stored = backend.orders.get(0);
        assertEquals("周八", stored.getString("recipientName"));
        assertEquals("北京东城区1号", stored.getString("recipientAddress"));
        assertEquals("2", stored.getString("insuranceFee"));
        assertEquals(12.0, stored.getDoubleValue("expressFee"), 0);

        // Passing the confirm screen's result code and parceled result back clears the company
        // field. After that the manual price reads "0", and confirming again asks for a company,
        // which shows the form was reset.
        shadowOf(send).receiveResult(request, shadowOf(confirm).getResultCode(), parceled(shadowOf(confirm).getResultIntent()));
        assertEquals("", text(send, R.id.edit_text));
        click(send, R.id.radio_button_2);
        assertEquals("0", text(send, R.id.price));
        click(send, R.id.sure_button);
        awaitToast("请选择快递公司");

        // A fresh confirm screen launched from the same request finishes when its left navigation
        // icon is pressed.
        SendConfirmActivity left = launch(request);
        left.navBar.getLeftImageView().performClick();
        assertTrue(left.isFinishing());
    }

    @Test
    public void handingOverAParcelWithNoCourierIsRefused() throws Exception {
        signIn();
        OrderEntity order = new OrderEntity();
        order.setExpressId(1);
        order.setExpressNo("STO10000000009");
        order.setExpressFee(10.0);
        // The order has a number and a fee but no courier. Confirming is refused with a toast and
        // no loading dialog stays open.
        SendSureActivity sure = launch(new Intent(RuntimeEnvironment.getApplication(), SendSureActivity.class).putExtra("o", order));
        assertEquals("已录入1件", text(sure, R.id.number_tv));
        click(sure, R.id.sure_button);
        awaitToast("请选择快递员");
        awaitNoDialog();
    }

    /**
     * Three sending orders with status 21 are seeded: two with "1" as the third addOrder argument
     * and one with "2". After the courier at popup index 0 is chosen, the sure screen counts only
     * the two with "1".
     */
    private SendSureActivity sendSureScreen() throws Exception {
        signIn();
        backend.orders.clear();
        backend.addOrder("2", "STO10000000001", "1", 21);
        backend.addOrder("2", "STO10000000002", "1", 21);
        backend.addOrder("2", "YTO10000000003", "2", 21);
        ToCourierActivity couriers = launch(new Intent(RuntimeEnvironment.getApplication(), ToCourierActivity.class).putExtra("type", "send"));
        awaitNoDialog();
        pickFromPopup(couriers, R.id.editText, 0);
        click(couriers, R.id.sure_button);
        Intent next = awaitStarted(couriers);
        assertEquals(SendSureActivity.class.getName(), next.getComponent().getClassName());
        SendSureActivity sure = launch(next);
        await(() -> text(sure, R.id.number_tv).equals("已录入2件"));
        return sure;
    }

    @Test
    public void waitingParcelsOfTheCourierCompanyAreHandedToTheCourier() throws Exception {
        SendSureActivity sure = sendSureScreen();
        ListView list = sure.findViewById(R.id.list_view);
        // Measuring and laying out the list creates its child rows so the first row's right
        // control can be clicked. That click removes the row from the count.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        assertEquals("已录入1件", text(sure, R.id.number_tv));
        click(sure, R.id.sure_button);
        awaitToast("发件成功");
        // After the first row is removed, only backend order 0 is handed over, with status 22 and
        // courier C011. The other STO order and the YTO order keep status 21.
        assertEquals(21, backend.orders.get(1).getIntValue("status"));
        assertEquals(22, backend.orders.get(0).getIntValue("status"));
        assertEquals("C011", backend.orders.get(0).getJSONObject("courier").getString("courierCode"));
        assertEquals(21, backend.orders.get(2).getIntValue("status"));
    }

    @Test
    public void editAddsByNumberAndItsListIsMergedWithoutDuplicates() throws Exception {
        SendSureActivity sure = sendSureScreen();
        sure.navBar.getRightImageView().performClick();
        Intent request = shadowOf(sure).getNextStartedActivityForResult().intent;
        assertEquals(SendSureEditActivity.class.getName(), request.getComponent().getClassName());
        SendSureEditActivity edit = launch(request);
        // A number that is too short and an unknown number are each refused with a toast before
        // the two real numbers are added.
        type(edit, R.id.edit_text, "STO1000");
        click(edit, R.id.add_button);
        awaitToast("请输入正确的运单号");
        type(edit, R.id.edit_text, "STO99999999999");
        click(edit, R.id.add_button);
        awaitToast("没有搜索到此订单");
        for (String no : new String[]{"STO10000000001", "YTO10000000003"}) {
            type(edit, R.id.edit_text, no);
            click(edit, R.id.add_button);
            awaitNoDialog();
        }
        assertEquals("已录入2件", text(edit, R.id.number_tv));
        assertEquals(2, ((ListView) edit.findViewById(R.id.list_view)).getAdapter().getCount());
        click(edit, R.id.sure_button);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定发出2件？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(edit::isFinishing);
        // The edit list holds STO10000000001, which is already on the sure screen, and
        // YTO10000000003. Merging 2 existing rows with 2 new ones and dropping the duplicate gives
        // the count of 3.
        shadowOf(sure).receiveResult(request, 2, parceled(shadowOf(edit).getResultIntent()));
        assertEquals("已录入3件", text(sure, R.id.number_tv));

        SendSureEditActivity left = launch(request);
        left.navBar.getLeftImageView().performClick();
        assertTrue(left.isFinishing());
    }
}
