/*
 * Collects the parcels to hand to a courier and sends them to the server in one request. The list
 * starts from a single order or a courier passed in the intent, and the courier's orders are then
 * fetched from the server. More orders can be merged from SendSureEditActivity or looked up from a
 * scanned number. Every change to orderEntities is followed by reloadAll, which rebuilds the swipe
 * list and the count label. sendSure needs a non-empty list and a courier, and it closes the
 * screen once the server accepts.
 */
package com.dalvovan.llyz.activities.sendsure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.SendSureSwipeAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CourierEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.tool.SwipeListView;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 寄件发出
 */
public class SendSureActivity extends BaseActivity implements View.OnClickListener {

	private SwipeListView listView;
	private TextView numberTV;
	private Button cancleButton, sureButton;

	// 申明快递
	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
	// 快递员
	private CourierEntity courierEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sure);
		navBar = new NavBarBuilder(this).setTitle("寄件发出").setLeftImage(
				R.drawable.back).setRightImage(R.drawable.edit);
		navBar.getLeftImageView().setOnClickListener(this);
		navBar.getRightImageView().setOnClickListener(this);

		listView = (SwipeListView) findViewById(R.id.list_view);
		numberTV = (TextView) findViewById(R.id.number_tv);
		cancleButton = (Button) findViewById(R.id.cancle_button);
		cancleButton.setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

		// "o" carries one OrderEntity and "c" carries a CourierEntity. When both are present the
		// order is shown at once, but loadOrders later replaces orderEntities with the server's
		// list, so the passed order remains only if the server returns it too.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getSerializable("o") != null) {
			orderEntities.add((OrderEntity) getIntent().getExtras()
					.getSerializable("o"));
			reloadAll();
		}
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getSerializable("c") != null) {
			courierEntity = (CourierEntity) getIntent().getExtras()
					.getSerializable("c");
			loadOrders();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancleButton.getId()) {
			finish();
		} else if (v.getId() == navBar.getRightImageView().getId()) {
			Intent intent = new Intent(SendSureActivity.this,
					SendSureEditActivity.class);
			// Request code 2 is the value onActivityResult checks to merge the list that
			// SendSureEditActivity returns.
			startActivityForResult(intent, 2);
		} else if (v.getId() == sureButton.getId()) {
			sendSure(courierEntity);
		}
	}

	/**
	 * @function：发件发出
	 * @param courier
	 */
	public void sendSure(final CourierEntity courier) {
		if (orderEntities.size() == 0) {
			showToast("没有快递可以寄出");
			return;
		}
		// Opened with an order but no courier: there is no one to hand the parcels to.
		if (courier == null) {
			showToast("请选择快递员");
			return;
		}
		// Each order's express id becomes one string in ids, so two orders give an array of length
		// 2, sent under the expresssIds key.
		final String[] ids = new String[orderEntities.size()];
		for (int i = 0; i < orderEntities.size(); i++) {
			ids[i] = (orderEntities.get(i).getExpressId().toString());
		}
		progressDialog = ProgressDialog.show(this, "", "正在处理");
		RequestClient.post(this, API.sentexpress,
				new HashMap<String, Object>() {
					{
						put("expresssIds", ids);
						put("courierCode", courier.getCourierCode());
						put("userId", Constants.USERID);
					}
				}, new ResponseHandler(this) {
					@Override
					public void onResult(JSONObject result, String errorMsg)
							throws Exception {
						// The dialog is dismissed before the branch, so it closes on failure as
						// well; on success the activity finishes.
						progressDialog.dismiss();
						if (errorMsg == null) {
							showToast("发件成功");
							finish();
						} else {
							showToast(errorMsg);
						}
					}
				});
	}

	/**
	 * @function：加载该快递员的订单
	 */
	private void loadOrders() {
		// Only page 1 with a size of 100 is requested, so a courier with 130 orders loads 100 of
		// them.
		progressDialog = ProgressDialog.show(this, "", "加载相关信息");
		RequestClient.post(this, API.expPageList,
				new HashMap<String, Object>() {
					{
						put("userId", Constants.USERID);
						put("courierCode", courierEntity.getCourierCode());
						put("pageNumber", 1);
						put("pageSize", 100);
					}
				}, new ResponseHandler(this) {
					@Override
					public void onResult(JSONObject result, String errorMsg)
							throws Exception {
						progressDialog.dismiss();
						if (errorMsg == null) {
							// The parsed list replaces the field instead of being added to it,
							// which is why reloadAll follows to rebind the view to the new list.
							orderEntities = JSONUtils.parseArray(
									result.getJSONArray("pageList"),
									OrderEntity.class);
							reloadAll();
						} else {
							showToast(errorMsg);
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Orders from SendSureEditActivity are appended one by one, skipping any that contains
		// already finds, so the duplicate test rests on OrderEntity's equals.
		if (requestCode == 2) {
			if (data != null && data.getSerializableExtra("o") != null) {
				List<OrderEntity> orderEntities = (List<OrderEntity>) data
						.getSerializableExtra("o");
				for (OrderEntity orderEntity : orderEntities) {
					if (!this.orderEntities.contains(orderEntity)) {
						this.orderEntities.add(orderEntity);
					}
				}
				reloadAll();
			}
		} else {
			// 扫码结果
			final IntentResult intentResult = IntentIntegrator
					.parseActivityResult(requestCode, resultCode, data);
			// Any other request code is treated as a barcode scan; parseActivityResult returns
			// null when the code is not the scanner's own, and an empty scan is ignored, so only a
			// non-empty number triggers the lookup.
			if (intentResult != null
					&& !StringUtils.isEmpty(intentResult.getContents())) {
				RequestClient.post(this, API.getExpressInfoByNo,
						new HashMap<String, Object>() {
							{
								put("userId", Constants.USERID);
								put("expressNo", intentResult.getContents());
							}
						}, new ResponseHandler(this) {
							@Override
							public void onResult(JSONObject result,
									String errorMsg) {
								if (errorMsg == null) {
									OrderEntity orderEntity = JSONUtils
											.parseObject(
													JSONUtils
															.toJsonString(result),
													OrderEntity.class);
									// A looked-up order that is already in the list only raises a
									// toast; the list is redrawn in both cases, and no progress
									// dialog is shown for this lookup.
									if (orderEntities.contains(orderEntity)) {
										showToast("已经有此订单号");
									} else {
										orderEntities.add(orderEntity);
									}
									reloadAll();
								} else {
									showToast(errorMsg);
								}
							}
						});
			}
		}
	}

	/**
	 * @function：重新加载
	 */
	public void reloadAll() {
		// A new adapter is built on every call, so the list view always shows the current
		// orderEntities.
		SendSureSwipeAdapter swipeAdapter = ListTool.getOrderSureAdapter(this,
				listView, orderEntities, new SendSureSwipeAdapter.IOnItemRightClickListener() {
					@Override
					public void onRightClick(View v, int position) {
						// Removing by position and then rebuilding keeps the adapter positions in
						// line with the list: with three orders, swiping away position 1 leaves
						// two, and the label counts 2.
						orderEntities.remove(position);
						reloadAll();
					}
				});
		listView.setAdapter(swipeAdapter);
		swipeAdapter.notifyDataSetChanged();
		numberTV.setText(TextViewUtil.changeColor("已录入" + orderEntities.size()
				+ "件"));
	}

}
