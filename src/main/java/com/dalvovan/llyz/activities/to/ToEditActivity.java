/*
 * Records one parcel received from a courier, either typed in or started from a scanned code, and
 * posts it to API.receiveadd. onCreate needs intent extras holding the CourierEntity under "c",
 * and may also hold a scanned value under "code". The confirm button runs sendOrder, which checks
 * the fields in a fixed order and shows a toast for the first one that fails. Only when every
 * check passes is the request sent. On success the phone is stored through DBUtil for later
 * suggestions and the screen closes; on error it stays open with the message shown.
 */
package com.dalvovan.llyz.activities.to;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.PhoneAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CourierEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.DBUtil;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.util.HashMap;

/**
 * 到件
 * 
 */
public class ToEditActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private EditText orderNumber;// 面单号

	private AutoCompleteTextView orderReceivePhone;// 收件人

	private EditText orderFloorNo;// 楼号

	private EditText orderDoorNo;// 门牌号

	private EditText orderExpressFee;// 快递费

	private RadioButton orderSMSNo;// 是否发送短信

	private RadioButton orderSMSYes;// 是否发送短信

	private RadioButton isToPayNo;// 是否代收

	private RadioButton isToPayYes;// 是否代收

	private TextView orderNumberTV;// 颜色按钮有关

	private TextView orderReceivePhoneTV;// 颜色按钮有关

	private TextView orderExpressFeeTV;// 颜色按钮有关

	private Button cancleButton;// 取消按钮

	private Button sureButton;// 确定按钮

	private OrderEntity orderEntity = new OrderEntity();

	/**
	 * Courier taken from the "c" extra; sendOrder sends its id as text in the request.
	 */
	private CourierEntity courierEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_edit);
		navBar = new NavBarBuilder(this).setTitle("编辑到件扫描面单")
				.setLeftImage(R.drawable.back);

		// The starting intent must carry extras with the courier under "c", because getExtras()
		// and the cast are used directly.
		courierEntity = (CourierEntity) getIntent().getExtras()
				.getSerializable("c");
		orderNumber = (EditText) findViewById(R.id.order_number);
		orderReceivePhone = (AutoCompleteTextView) findViewById(R.id.order_receive_phone);
		// A threshold of 1 shows suggestions from Constants.phoneData after the first typed
		// character.
		orderReceivePhone.setThreshold(1);
		orderReceivePhone.setAdapter(new PhoneAdapter(this,
				android.R.layout.simple_list_item_1, Constants.phoneData));

		orderReceivePhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Focus moves to the floor field once exactly 11 characters are in the phone
				// field. orderFloorNo is assigned further down, but this listener only runs on
				// later edits, so the field is already set by then.
				if (orderReceivePhone.getText().length() == 11) {
					orderFloorNo.requestFocus();
				}
			}
		});

		orderFloorNo = (EditText) findViewById(R.id.order_receive_floor);
		orderDoorNo = (EditText) findViewById(R.id.order_receive_door);

		orderSMSNo = (RadioButton) findViewById(R.id.order_sms_no);
		orderSMSYes = (RadioButton) findViewById(R.id.order_sms_yes);
		// SMS defaults to yes and recipient payment to no, so the fee stays optional until the
		// pay-yes option is picked.
		orderSMSYes.setChecked(true);

		isToPayNo = (RadioButton) findViewById(R.id.order_to_pay_no);
		isToPayNo.setChecked(true);
		isToPayNo.setOnClickListener(this);
		isToPayYes = (RadioButton) findViewById(R.id.order_to_pay_yes);
		isToPayYes.setOnClickListener(this);

		orderExpressFee = (EditText) findViewById(R.id.order_express_free);

		orderNumberTV = (TextView) findViewById(R.id.order_number_tv);
		orderReceivePhoneTV = (TextView) findViewById(R.id.order_receive_phone_tv);
		orderExpressFeeTV = (TextView) findViewById(R.id.order_express_free_tv);

		cancleButton = (Button) findViewById(R.id.cancle_button);
		cancleButton.setOnClickListener(this);

		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

		// A scanned code fills the order number and sends focus to the phone, the next field to
		// fill. Without one, the number is typed by hand.
		if (getIntent().getExtras().getSerializable("code") != null) {
			orderNumber.setText(getIntent().getExtras().getSerializable("code")
					.toString());
			orderReceivePhone.setFocusable(true);
			orderReceivePhone.setFocusableInTouchMode(true);
			orderReceivePhone.requestFocus();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both required-field labels are passed through TextViewUtil.changeColor on every start,
		// in the same way onClick treats the fee label when payment is on.
		orderNumberTV.setText(TextViewUtil.changeColor(orderNumberTV.getText()
				.toString()));
		orderReceivePhoneTV.setText(TextViewUtil
				.changeColor(orderReceivePhoneTV.getText().toString()));
	}

	/**
	 * 添加运单
	 */
	public void sendOrder() {
		// Checks run in order and only the first failure is shown: a number under 6 characters, a
		// phone under 11, a missing fee when the recipient pays, then a fee the pattern rejects. A
		// 12-digit phone passes. For the pattern, "12", "12." and ".5" pass, while "1.2.3" and
		// "1e3" fail.
		if (orderNumber.getText().length() < 6) {
			showToast("请填写正确的运单号");
		} else if (orderReceivePhone.getText().length() < 11) {
			showToast("请填写正确的手机号");
		} else if (isToPayYes.isChecked()
				&& StringUtils.isEmpty(orderExpressFee.getText().toString())) {
			showToast("请输入寄递费用");
		} else if (!orderExpressFee.getText().toString().matches("|\\d+\\.?\\d*|\\.\\d+")) {
			// An empty fee is sent as 0; anything else must read as a number.
			showToast("请填写正确的寄递费用");
		} else {

			// progressDialog comes from the base class and is dismissed in onResult, on both
			// success and error.
			progressDialog = ProgressDialog.show(ToEditActivity.this, "",
					"添加中");

			// Empty floor and door fields are sent as empty strings.
			final String floorNo = StringUtils.isEmpty(orderFloorNo.getText()) ? ""
					: orderFloorNo.getText().toString();
			final String doorNo = StringUtils.isEmpty(orderDoorNo.getText()) ? ""
					: orderDoorNo.getText().toString();

			RequestClient.post(ToEditActivity.this, API.receiveadd,
					new HashMap<String, Object>() {
						{
							put("userId", Constants.USERID);
							put("courierId", courierEntity.getId().toString());
							put("expressNo", orderNumber.getText().toString());
							put("recipientPhone", orderReceivePhone.getText()
									.toString());
							// An empty fee is parsed as 0.0. Any other value has already passed
							// the pattern, so "12." parses as 12.0 and cannot throw.
							put("expressFee", Double
									.parseDouble(StringUtils
											.isEmpty(orderExpressFee.getText()
													.toString()) ? "0"
											: orderExpressFee.getText()
													.toString()));
							// Both flags use 2 for yes and 1 for no.
							put("isRecipientPay", isToPayYes.isChecked() ? 2
									: 1);
							put("isSendSms", orderSMSYes.isChecked() ? 2 : 1);
							put("floorNo", floorNo);
							put("doorNo", doorNo);
						}
					}, new ResponseHandler(ToEditActivity.this) {
						@Override
						public void onResult(JSONObject result, String errorMsg) {
							progressDialog.dismiss();
							if (errorMsg == null) {
								// Only a phone of exactly 11 characters is saved for suggestions,
								// so a 12-digit number is sent but not stored.
								if (!StringUtils
										.isEmpty(orderReceivePhone.getText())
										&& orderReceivePhone.getText()
												.length() == 11)
									new DBUtil(ToEditActivity.this)
											.insert(orderReceivePhone.getText()
													.toString());
								showToast("添加成功");
								finish();
							} else {
								showToast(errorMsg);
							}
						}
					});

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {

		// While recipient payment is chosen, the fee label gets an asterisk, matching the fee
		// check in sendOrder.
		if (v.getId() == cancleButton.getId()) {
			finish();
		} else if (v.getId() == sureButton.getId()) {
			sendOrder();
		} else if (v.getId() == isToPayNo.getId()) {
			orderExpressFeeTV.setText("寄递费：");
		} else if (v.getId() == isToPayYes.getId()) {
			orderExpressFeeTV.setText(TextViewUtil.changeColor("*寄递费："));
		}

	}

}
