/*
 * Lists the parcels received for one courier and hands them over. Every onResume reloads the first
 * page from API.receivelist, replacing orderEntities and the counter, so parcels added in
 * ToEditActivity appear once it closes. A decoded code, from handleDecode or from a zxing result
 * in onActivityResult, opens ToEditActivity with that code and the courier. The edit icon opens it
 * without a code. The confirm button posts API.relay only when the last load returned entries, and
 * it returns result code 2 with flag true on success.
 */
package com.dalvovan.llyz.activities.to;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseScanActivity;
import com.dalvovan.llyz.adapter.OrderSwipeAdapter;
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
 * 扫描面单
 * 
 */
public class ToScanActivity extends BaseScanActivity implements View.OnClickListener {

	private TextView numberTextView;

	private SwipeListView listView;

	private Button cancleButton;

	private Button sureButton;

	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();

	private CourierEntity courierEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_scan);
		navBar = new NavBarBuilder(this).setTitle("到件扫描面单")
				.setLeftImage(R.drawable.back).setRightImage(R.drawable.edit);

		// The extras must carry the courier under "c". Its id goes into both requests here, and
		// the object is passed on to the editor.
		courierEntity = (CourierEntity) getIntent().getExtras()
				.getSerializable("c");
		navBar.getRightImageView().setOnClickListener(this);

		numberTextView = (TextView) findViewById(R.id.number_tv);
		listView = (SwipeListView) findViewById(R.id.list_view);
		cancleButton = (Button) findViewById(R.id.cancle_button);
		cancleButton.setOnClickListener(this);

		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no user id, the whole process is killed instead of loading the list.
		if (StringUtils.isEmpty(Constants.USERID)) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		RequestClient.post(ToScanActivity.this, API.receivelist,
				new HashMap<String, Object>() {
					{
						// Here the user id must be numeric text, or parseInt throws. The relay
						// request sends it as a string instead.
						put("userId", Integer.parseInt(Constants.USERID));
						put("courierId", courierEntity.getId());
						// Only the first page of 10 is requested for the list. The count is the
						// server's totalNum, and the amount its totalServiceFee.
						put("pageNumber", 1);
						put("pageSize", 10);
					}
				}, new ResponseHandler(ToScanActivity.this) {
					@Override
					public void onResult(JSONObject result, String errorMsg) {
						if (errorMsg == null) {

							// The list and the counter follow every load, also one with
							// totalNum 0, so no entries of an earlier load stay for the relay
							// check.
							orderEntities = JSONUtils.parseArray(
									result.getJSONArray("receiptDtl"),
									OrderEntity.class);
							numberTextView.setText(TextViewUtil
									.changeColor("已收入"
											+ result.getInteger("totalNum") + "件，金额"
											+ result.getInteger("totalServiceFee")
											+ "元"));
							loadList();

						} else {
							showToast(errorMsg);
						}
					}
				});

		// 返回时清空当前配送员
		navBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.COURIERENTITY = null;
				finish();
			}
		});
	}

	@Override
	public void handleDecode(final Result rawResult, Bundle bundle) {
		// 扫描后进入到件面单编辑界面
		if (rawResult != null && !StringUtils.isEmpty(rawResult.getText())) {
			// Null or empty scans are ignored. The editor receives the text under "code" and
			// writes it into its order number field.
			intent2Activity(ToEditActivity.class,
					new HashMap<String, Object>() {
						{
							put("code", rawResult.getText());
							put("c", courierEntity);
						}
					});
		}
	}

	/**
	 * 装载列表
	 */
	public void loadList() {
		// A new adapter is built on every load from the list that was just parsed.
		BaseAdapter adapter = ListTool.getOrderAdapter(ToScanActivity.this,
				listView, orderEntities, new OrderSwipeAdapter.IOnItemRightClickListener() {
					@Override
					public void onRightClick(View v, int position) {
					}
				});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == navBar.getRightImageView().getId()) {
			// 编辑面单
			intent2Activity(ToEditActivity.class, new HashMap<String, Object>() {
				{
					put("c", courierEntity);
				}
			});
		} else if (v.getId() == cancleButton.getId()) {
			// 结束本次收件
			Intent intent = new Intent();
			// The caller gets the same result code 2 and flag true both for ending receipt here
			// and for a successful relay.
			intent.putExtra("flag", true);
			setResult(2, intent);
			finish();
		} else if (v.getId() == sureButton.getId()) {
			// 完成交接
			if (orderEntities.size() == 0) {
				// The check uses the last loaded page. Until a load succeeds the list is empty, so
				// the relay is refused.
				showToast("暂无可交接数据");
				return;
			}

			// No order numbers are sent, only the user and courier ids.
			RequestClient.post(ToScanActivity.this, API.relay,
					new HashMap<String, Object>() {
						{
							put("userId", Constants.USERID);
							put("courierId", courierEntity.getId());
						}
					}, new ResponseHandler(ToScanActivity.this) {
						@Override
						public void onResult(JSONObject result, String errorMsg) {
							if (errorMsg == null) {
								showToast("交接成功");
								Intent intent = new Intent();
								intent.putExtra("flag", true);
								setResult(2, intent);
								finish();
							} else {
								showToast(errorMsg);
							}
						}
					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// parseActivityResult returns null for request codes that do not belong to the scanner, so
		// those results are left alone. A non-empty scan opens the editor, just as handleDecode
		// does.
		final IntentResult intentResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, data);
		if (intentResult != null
				&& !StringUtils.isEmpty(intentResult.getContents())) {
			intent2Activity(ToEditActivity.class,
					new HashMap<String, Object>() {
						{
							put("code", intentResult.getContents());
							put("c", courierEntity);
						}
					});
		}
	}
}
