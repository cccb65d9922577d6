/*
 * Finds one shipment by tracking number, phone or cupboard number and hands it back to the calling
 * activity. onClick requires at least one filled field, then searchOrder posts all three together
 * with the user ID. The size of the returned list picks the path: none shows a toast, one is
 * returned at once, and several open a chooser dialog. setValue wraps the chosen order in a
 * BackReasonAndOrderEntity, sets result code 2 with extra "o", and finishes. A successful search
 * with an 11-character phone also saves that phone through DBUtil.
 */
package com.dalvovan.llyz.activities.problem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.PhoneAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.BackReasonAndOrderEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.DBUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ProblemEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText backType;
    private EditText otherBack;
    private Button sureButton;
    private ListPopupWindow lpw;
    private String[] data;
    private EditText orderNo;
    private AutoCompleteTextView orderPhone;
    private EditText orderCupNo;
    /**
     * The order picked from the search results; setValue reads it, and both searchOrder and the
     * chooser dialog set it.
     */
    private OrderEntity orderEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_edit);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("退件扫描面单");
        orderNo = (EditText) findViewById(R.id.order_number);
        orderPhone = (AutoCompleteTextView) findViewById(R.id.order_phone);
        //设置输入框的阈值，一字就提示
        orderPhone.setThreshold(1);
        // Phone suggestions come from Constants.phoneData and appear after the first typed
        // character.
        orderPhone.setAdapter(new PhoneAdapter(this, android.R.layout.simple_list_item_1, Constants.phoneData));
        orderCupNo = (EditText) findViewById(R.id.order_cup_board_no);
        backType = (EditText) findViewById(R.id.back_type_ev);
        otherBack = (EditText) findViewById(R.id.other_back_reason);
        sureButton = (Button) findViewById(R.id.sure_button);
        sureButton.setOnClickListener(this);
    }

    /**
     * 点击事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == sureButton.getId()) {
            // The search runs when any one of the three fields has text. Empty fields are still
            // sent to the server as empty strings.
            if (StringUtils.isEmpty(orderPhone.getText().toString()) &&
                    StringUtils.isEmpty(orderCupNo.getText().toString()) &&
                    StringUtils.isEmpty(orderNo.getText().toString())) {
                showToast("请至少输入一种查询条件");
            } else {
                searchOrder();
            }
        }
    }

    /**
     * 根据手机号，面单号或格口查找所有符合条件的订单
     */
    private void searchOrder() {
        // Uses the progressDialog field from BaseActivity; onResult dismisses it on both the
        // success and the error branch.
        progressDialog = ProgressDialog.show(this, "", "查找中");
        RequestClient.post(this, API.getExpress, new HashMap<String, Object>() {
            {
                put("expressNo", orderNo.getText().toString());
                put("cupboardNo", orderCupNo.getText().toString());
                put("phone", orderPhone.getText().toString());
                put("userId", Constants.USERID);
            }
        }, new ArrayResponseHandler(ProblemEditActivity.this) {
            @Override
            public void onResult(final JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if (errorMsg == null) {
                    // Only phone text of exactly 11 characters is saved, so 11 digits pass and 10
                    // do not. It is saved whenever the server answers without error, even when no
                    // order matches.
                    if (!StringUtils.isEmpty(orderPhone.getText()) && orderPhone.getText().length() == 11) {
                        DBUtil util = new DBUtil(ProblemEditActivity.this);
                        util.insert(orderPhone.getText().toString());
                    }
                    // An empty list shows a toast and leaves the activity open for another search;
                    // exactly one result is returned without asking.
                    final List<OrderEntity> orderEntities = JSONUtils.parseArray(result, OrderEntity.class);
                    if (orderEntities.size() == 0) {
                        showToast("没有查询到运单");
                    } else if (orderEntities.size() == 1) {
                        orderEntity = orderEntities.get(0);
                        setValue();
                    } else if (orderEntities.size() > 1) {
                        showAlert(orderEntities);
                    }
                } else {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 提示框从查到的多个运单中选择一个
     * @param orderEntities
     */
    private void showAlert(final List<OrderEntity> orderEntities) {
        // The local array shadows the field. It lists expressNo values in result order, so the
        // tapped index maps straight back into orderEntities.
        String[] data = new String[orderEntities.size()];
        for (int i = 0; i < orderEntities.size(); i++) {
            data[i] = orderEntities.get(i).getExpressNo();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择一个运单号");
        builder.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                orderEntity = orderEntities.get(which);
                setValue();
            }
        });
        builder.show();
    }

    /**
     * Ends the search by returning the chosen orderEntity to the caller; it runs both for a single
     * result and after a dialog choice.
     */
    private void setValue() {
        BackReasonAndOrderEntity backReasonAndOrderEntity = new BackReasonAndOrderEntity();
        backReasonAndOrderEntity.setOrderEntity(orderEntity);
        Intent intent = new Intent();
        intent.putExtra("o", backReasonAndOrderEntity);
        // The caller reads result code 2 and extra key "o". Only the order is set on the entity
        // here, and no back reason is filled in.
        setResult(2, intent);
        finish();
    }
}
