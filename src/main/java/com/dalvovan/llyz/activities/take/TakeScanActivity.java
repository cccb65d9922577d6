/*
 * Collects parcel orders for pickup and submits them in one batch. The list starts from the "c"
 * list and "order" extra of the launching intent. It then grows from a camera decode in
 * handleDecode, a scan result parsed through IntentIntegrator, and orders returned by
 * TakeEditActivity under "o". Each source merges by contains, so an order already present is not
 * added again, and reloadData rebuilds the view and count. Submitting posts every order id and
 * clears the list on success, while leaving through back or the left nav image hands the current
 * list to the caller with result code 2.
 */
package com.dalvovan.llyz.activities.take;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseScanActivity;
import com.dalvovan.llyz.adapter.OrderSwipeAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.tool.SwipeListView;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TakeScanActivity extends BaseScanActivity implements View.OnClickListener {
	private SwipeListView listView;
	private ImageView imageView;
	private TextView textView; //订单数
	private Button sureButton; //提交按钮
	
	private List<OrderEntity> orderEntities = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_scan);
		
		navBar = new NavBarBuilder(this)
			.setLeftImage(R.drawable.back)
			.setTitle("取件扫描").setRightImage(R.drawable.edit);
		navBar.getRightImageView().setOnClickListener(this);
		listView = (SwipeListView) findViewById(R.id.list_view);
		textView = (TextView) findViewById(R.id.number_tv);
		
	
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
		
		// "c" replaces the default empty list with the caller's list before "order" is appended,
		// so a single order passed alongside a list joins that list.
		if (getIntent().getExtras().getSerializable("c") != null) {
			orderEntities = (List<OrderEntity>) getIntent().getExtras().getSerializable("c");
		}
		if (getIntent().getExtras().getSerializable("order") != null) {
			orderEntities.add((OrderEntity) getIntent().getExtras().getSerializable("order"));
		}
		reloadData();
	}

	@Override
	public void handleDecode(final Result rawResult, Bundle bundle) {
		// The decoded text is looked up as an express number, and one number may return several
		// orders.
		if (rawResult != null && !StringUtils.isEmpty(rawResult.getText())) {
			progressDialog = ProgressDialog.show(this, "", "正在搜索快递信息");
			RequestClient.post(this, API.queryExpressSendList, new HashMap<String, Object>() {{
				put("expressNo", rawResult.getText());
				put("userId", Constants.USERID);
			}}, new ArrayResponseHandler(this) {

				@Override
				public void onResult(JSONArray result, String errorMsg) {
					progressDialog.dismiss();
					if (errorMsg == null) {
						// An empty result only shows a toast; control still goes on to the merge
						// and to backActivity.
						if (result.size() == 0) {
							showToast("没有查询到快递信息");
						}
						List<OrderEntity> orders = JSONUtils.parseArray(result, OrderEntity.class);
						for (OrderEntity orderEntity: orders) {
							if (!orderEntities.contains(orderEntity)) {
								orderEntities.add(orderEntity);
							}
						}
						// A camera decode hands the merged list back to the caller at once, while
						// a scan result handled in onActivityResult only reloads the view and
						// stays.
						backActivity();
					} else {
						showToast(errorMsg);
					}
				}
			});
		} else {
			showToast("未扫描到订单号");
		}
		
	}

	public void reloadData() {
		// A new adapter is built over orderEntities on every call, and the right-click callback
		// does nothing here.
		BaseAdapter adapter = ListTool.getOrderAdapter(this, listView, orderEntities, new OrderSwipeAdapter.IOnItemRightClickListener() {
			@Override
			public void onRightClick(View v, int position) {
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// For example, three orders give "共3个包裹".
		textView.setText(TextViewUtil.changeColor("共" + orderEntities.size() + "个包裹"));
	}


	@Override
	protected void onStart() {
		super.onStart();
		navBar.getLeftImageView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == navBar.getRightImageView().getId()) {
			// Request code 2 tells onActivityResult that the reply comes from TakeEditActivity
			// rather than a scanner.
			startActivityForResult(new Intent(this, TakeEditActivity.class), 2);
		} else if (v.getId() == navBar.getLeftImageView().getId()) {
			backActivity();
		} else if (v.getId() == sureButton.getId()) {

			if (orderEntities.size() == 0) {
				showToast("请至少有一件快递");
				return;
			}
			progressDialog = ProgressDialog.show(TakeScanActivity.this, "", "提交中..");
			
			// Ids are copied in list order into the array sent as "ids"; orders with ids 5 and 9
			// give [5, 9].
			final Integer[] data = new Integer[orderEntities.size()];
			
			for (int i = 0; i < orderEntities.size(); i++) { //获取ID列表
				data[i] = this.orderEntities.get(i).getId();
			}
			
			RequestClient.post(TakeScanActivity.this, API.batchUpdateExpressCustomerSinceLift, 
					new HashMap<String, Object>() {{
						put("ids", data);
						put("userId", Constants.USERID);
					}},
					new ResponseHandler(TakeScanActivity.this) {
				@Override
				public void onResult(JSONObject result, String errorMsg) {
					progressDialog.dismiss();
					if (errorMsg == null) {
						showToast("提交成功");
						// Clearing after success makes the count read zero, and a later
						// backActivity then hands back an empty list.
						orderEntities.clear();
						reloadData();
					} else {
						showToast(errorMsg);
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) { 
			if (data != null && data.getSerializableExtra("o") != null) {
				List<OrderEntity> orders = (List<OrderEntity>) data.getSerializableExtra("o");
				for (OrderEntity orderEntity: orders) {
					if (!orderEntities.contains(orderEntity)) {
						orderEntities.add(orderEntity);
					}
				}
				reloadData();
			}
		} else {
			// Any other request code is treated as a scan started through IntentIntegrator; a null
			// parse result or empty contents shows the not-found toast.
			final IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (intentResult != null && !StringUtils.isEmpty(intentResult.getContents())) {
				progressDialog = ProgressDialog.show(this, "", "正在搜索快递信息");
				RequestClient.post(this, API.queryExpressSendList, new HashMap<String, Object>() {{
					put("expressNo", intentResult.getContents());
					put("userId", Constants.USERID);
				}}, new ArrayResponseHandler(this) {

					@Override
					public void onResult(JSONArray result, String errorMsg) {
						progressDialog.dismiss();
						if (errorMsg == null) {
							if (result.size() == 0) {
								showToast("没有查询到快递信息");
							}
							List<OrderEntity> orders = JSONUtils.parseArray(result, OrderEntity.class);
							for (OrderEntity orderEntity: orders) {
								if (!orderEntities.contains(orderEntity)) {
									orderEntities.add(orderEntity);
								}
							}
							reloadData();
						} else {
							showToast(errorMsg);
						}
					}
				});
			} else {
				showToast("未扫描到订单号");
			}
		}
	}
	
	/**
	 * 返回结果
	 */
	public void backActivity() {
		Intent intent = new Intent();
		intent.putExtra("o", (Serializable) orderEntities);
		// The caller reads result code 2 and the "o" key; the list itself is put in the intent as
		// a Serializable.
		setResult(2, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed here so the caller receives the list even when the user leaves with the
		// system back key.
		backActivity();
	}
}
