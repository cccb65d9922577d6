/*
 * Confirms and submits a send record handed in through the intent: an OrderEntity under "o" and a
 * CompanyEntity under "c". It shows the waybill number, collects names, address, insurance fee and
 * the payer choice, and posts them with the order's fee and phone numbers. On success it returns
 * the extra "c" with value "reset" under result code 0x0002 and closes.
 */
package com.dalvovan.llyz.activities.send;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;

/**
 * Description: 寄件确认界面activity
 */

public class SendConfirmActivity extends BaseActivity implements View.OnClickListener {
    private Button cancleButton,sureButton;
    private EditText orderNumber,senderName,recipientName,recipientAddress,insuranceFee;
    private RadioButton isToPayYes,isToPayNo;
    /**
     * Both entities come from intent extras in onCreate; the rest of the screen depends on them.
     */
    private OrderEntity orderEntity;
    private CompanyEntity companyEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_confirm);
        // Only the "o" extra is tested; when it is present both extras are cast to their entity
        // types.
        if(getIntent().getExtras().getSerializable("o")!=null){
            orderEntity = (OrderEntity)getIntent().getSerializableExtra("o");
            companyEntity = (CompanyEntity)getIntent().getSerializableExtra("c");
        }else{
            showToast("数据传输错误");
            finish();
            // The return stops setup so that no later line runs with orderEntity unset.
            return;
        }
        // The company name becomes the screen title.
        navBar = new NavBarBuilder(this).setTitle(companyEntity.getCompanyName()).setLeftImage(R.drawable.back);
        navBar.getLeftImageView().setOnClickListener(this);
        orderNumber = findViewById(R.id.order_number);
        orderNumber.setText(orderEntity.getExpressNo());
        senderName = findViewById(R.id.order_sender_name);
        isToPayYes = findViewById(R.id.radio_button_yes);
        isToPayNo = findViewById(R.id.radio_button_no);
        isToPayNo.setChecked(true);
        insuranceFee = findViewById(R.id.order_insurance_fee);
        recipientName = findViewById(R.id.order_receive_name);
        recipientAddress = findViewById(R.id.order_receive_address);
        sureButton = findViewById(R.id.sure_button);
        sureButton.setOnClickListener(this);
        cancleButton = findViewById(R.id.cancle_button);
        cancleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel and the back image both close the screen without setting a result.
        if(view.getId()==cancleButton.getId() || view.getId()==navBar.getLeftImageView().getId()){
            finish();
        }else if(view.getId()==sureButton.getId()){
            // The waybill number, express fee and both phone numbers come from orderEntity. The
            // text in the orderNumber field is not read.
            RequestClient.post(this, API.addCustomerSend, new HashMap<String, Object>(){{
                put("userId",Constants.USERID);
                put("companyId",companyEntity.getId());
                put("companyCode",companyEntity.getCompanyCode());
                put("expressNo",orderEntity.getExpressNo());
                put("expressFee",orderEntity.getExpressFee());
                put("insuranceFee",insuranceFee.getText().toString());
                put("recipientName",recipientName.getText().toString());
                put("recipientPhone",orderEntity.getRecipientPhone());
                put("senderName",senderName.getText().toString());
                put("senderPhone",orderEntity.getSenderPhone());
                put("recipientAddress",recipientAddress.getText().toString());
                // Sends "1" when isToPayNo is checked and "2" otherwise, matching SendActivity.
                put("isRecipientPay",isToPayNo.isChecked()?"1":"2");
            }}, new ResponseHandler(this) {
                @Override
                public void onResult(JSONObject result, String errorMsg) {
                    if(errorMsg==null){
                        showToast("寄件录入成功");
                        Intent intent = new Intent();
                        intent.putExtra("c","reset");
                        // The extra "c" with value "reset" is the one SendActivity's
                        // onActivityResult reads to clear its form.
                        setResult(0x0002,intent);
                        SendConfirmActivity.this.finish();
                    }else{
                        showToast(errorMsg);
                    }
                }
            });
        }
    }
}
