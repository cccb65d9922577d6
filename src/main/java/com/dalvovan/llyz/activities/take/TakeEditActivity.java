/*
 * Looks up a pickup parcel by express number, recipient phone or cupboard number and returns the
 * matches to the calling screen. Releasing a touch on the express-number field's right-hand icon
 * runs findOrder, which posts one search field and stores the parsed results in orderEntities. A
 * single hit fills the phone and cupboard fields directly, while several hits go through a choice
 * dialog first. The confirm button hands the stored list back with result code 2.
 */
package com.dalvovan.llyz.activities.take;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakeEditActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private EditText orderNumber;
	private EditText orderPhone;
	private EditText orderCupBoardNo;
	private Button cancleButton;
	private Button sureButton;

	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
	/**
	 * Holds the match that setValue reads, so it must be assigned before setValue runs.
	 */
	private OrderEntity orderEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_edit);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle(
				"编辑取件面单");

		orderNumber = (EditText) findViewById(R.id.order_number);
		orderNumber.setOnTouchListener(this);
		orderPhone = (EditText) findViewById(R.id.order_phone);
		orderCupBoardNo = (EditText) findViewById(R.id.order_cup_board_no);
		cancleButton = (Button) findViewById(R.id.cancle_button);
		cancleButton.setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

	}

	public void findOrder() {
		progressDialog = ProgressDialog.show(this, "", "查找中");
		// Only one field is searched, chosen by priority: express number if filled, else phone,
		// else cupboard number. For example, with the express number blank and the phone filled,
		// key is recipientPhone and searchValue is the phone text.
		final String key = !StringUtils.isEmpty(orderNumber.getText()) ? "expressNo"
				: (!StringUtils.isEmpty(orderPhone.getText()) ? "recipientPhone"
						: "cupboardNo");
				
		final String searchValue = !StringUtils.isEmpty(orderNumber.getText()) ? orderNumber
						.getText().toString()
						: (!StringUtils.isEmpty(orderPhone.getText()) ? orderPhone
								.getText().toString() : orderCupBoardNo
								.getText().toString());

		RequestClient.post(this, API.queryExpressSendList,
				new HashMap<String, Object>() {
					{
						put(key, searchValue);
						put("userId", Constants.USERID);
					}
				}, new ArrayResponseHandler(this) {
					@Override
					public void onResult(JSONArray result, String errorMsg) {
						progressDialog.dismiss();
						if (errorMsg == null) {
							orderEntities = JSONUtils.parseArray(result,
									OrderEntity.class);
							if (orderEntities.size() == 0) {
								showToast("没有搜索到相关快递");
							} else if (orderEntities.size() > 0) {
								showToast("搜索到" + orderEntities.size() + "条");
								// More than one hit leaves the fields unfilled until the user
								// picks an entry in selectOrders.
								if (orderEntities.size() > 1) {
									selectOrders();
								} else {
									orderEntity = orderEntities.get(0);
									setValue();
								}
							}
						} else {
							showToast(errorMsg);
						}
					}
				});
	}

	public void selectOrders() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("查询到多条，请选择");
		// Because the dialog cannot be cancelled, it closes only when an item is picked, and that
		// pick is then applied.
		builder.setCancelable(false);
		String[] data = new String[orderEntities.size()];
		for (int i = 0; i < orderEntities.size(); i++) {
			// Rows are labelled by express number, and the tapped index maps straight back into
			// orderEntities because both keep the same order.
			data[i] = orderEntities.get(i).getExpressNo();
		}
		builder.setItems(data, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				orderEntity = orderEntities.get(which);
				setValue();
			}
		});
		builder.show();
	}

	public void setValue() {
		orderPhone.setText(orderEntity.getRecipientPhone());
		orderCupBoardNo.setText(orderEntity.getCupboardNo());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancleButton.getId()) {
			finish();
		} else if (v.getId() == sureButton.getId()) {
			// Confirming needs an express number or a phone; the cupboard field alone is not
			// enough.
			if (orderNumber.getText().length() <= 0
					&& orderPhone.getText().length() <= 0) {
				showToast("请至少输入快递单号或者收件人手机号");
			} else {
				Intent intent = new Intent();
				// The whole search result list goes back under key "o"; it is empty if no search
				// has succeeded yet.
				intent.putExtra("o", (Serializable) orderEntities);
				setResult(2, intent);
				finish();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == orderNumber.getId()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, and x is measured
				// from the field's left edge. For a 600 px field with a 48 px icon, a release at x
				// of 552 or more starts a search.
				float x = event.getX();
				// touch released over the right-hand drawable starts the search
				if (x >= (orderNumber.getWidth() - orderNumber
						.getCompoundDrawables()[2].getBounds().width())) {
					findOrder();
				}
			}
		}
		// Returning false lets the EditText still handle the touch, so focus and cursor placement
		// keep working.
		return false;
	}

}
