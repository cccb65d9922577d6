/*
 * Gathers parcels for pickup into orderEntities and submits them as picked up. Parcels enter the
 * list from a typed search, from a barcode scan, from the list passed in under "c", or from the
 * list returned by TakeScanActivity under "o". reloadData refreshes the swipe list and the count
 * label after every change. takeAction posts ids and removes the matching entries only after the
 * server accepts them.
 */
package com.dalvovan.llyz.activities.take;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.PhoneAdapter;
import com.dalvovan.llyz.adapter.TakeSwipeAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.tool.SwipeListView;
import com.dalvovan.llyz.util.DBUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeEnterActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	private AutoCompleteTextView editText;
	private TextView textView;
	private Button sureButton;

	private SwipeListView listView;
	/**
	 * Created once in reloadData and given orderEntities; later code changes that list in place
	 * (clear, addAll, remove) so the adapter keeps seeing the current items.
	 */
	private BaseAdapter adapter = null;
	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_enter);
		navBar = new NavBarBuilder(this).setTitle("取件").setLeftImage(R.drawable.back)
				.setRightImage(R.drawable.scan_white_2);
		navBar.getRightImageView().setOnClickListener(this);

		editText = (AutoCompleteTextView) findViewById(R.id.edit_text);
		editText.setOnTouchListener(this);
		editText.setThreshold(1);
		editText.setAdapter(new PhoneAdapter(this,
				android.R.layout.simple_list_item_1, Constants.phoneData));

		listView = (SwipeListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		textView = (TextView) findViewById(R.id.number_tv);

		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

		// A list passed in under "c" replaces the empty default before the first reloadData, so
		// the adapter is built around it.
		if (getIntent().getSerializableExtra("c") != null) {
			orderEntities = (List<OrderEntity>) getIntent().getExtras()
					.getSerializable("c");
		}

		reloadData();
	}

	public void searchByEnter() {

		Map<String, Object> params = new HashMap<String, Object>();
		if (editText.getText().toString().trim().length() > 0) {
			// The field type is guessed from the raw text length: 11 characters means a phone,
			// fewer than 5 a cupboard number, anything else an express number. For example "A12"
			// goes as cupboardNo and "123456789" as expressNo. Blank input adds no search field
			// and sends only the user id and paging.
			String key = editText.getText().length() == 11 ? "recipientPhone"
					: (editText.getText().length() < 5 ? "cupboardNo"
							: "expressNo");
			params.put(key, editText.getText());
		}
		params.put("userId", Constants.USERID);
		params.put("pageNumber", 1);
		params.put("pageSize", 100);

		progressDialog = ProgressDialog.show(this, "", "查找中");
		RequestClient.post(this, API.queryExpressSendList, params,
				new ArrayResponseHandler(this) {
					@Override
					public void onResult(JSONArray result, String errorMsg) {
						progressDialog.dismiss();
						inputMethodManager.hideSoftInputFromWindow(
								editText.getWindowToken(), 0);
						if (errorMsg == null) {

							// An 11-character entry, taken as a phone number, is stored locally
							// only after the search succeeds.
							if (!StringUtils.isEmpty(editText.getText())
									&& editText.getText().length() == 11) {
								new DBUtil(TakeEnterActivity.this)
										.insert(editText.getText().toString());
							}

							// A typed search replaces the whole list rather than adding to it, so
							// an empty result leaves the list empty.
							orderEntities.clear();
							List<OrderEntity> orders = JSONUtils.parseArray(
									result, OrderEntity.class);
							if (orders.size() == 0) {
								showToast("没有搜索到快递");
							} else {
								for (OrderEntity orderEntity : orders) {
									// contains relies on OrderEntity equality, so repeated results
									// are kept once.
									if (!orderEntities.contains(orderEntity)) {
										orderEntities.add(orderEntity);
									}
								}
							}
							reloadData();
						} else {
							showToast(errorMsg);
						}
					}
				});
	}

	public void reloadData() {

		if (adapter == null) {
			adapter = ListTool.getOrderTakeAdapter(this, listView,
					orderEntities, new TakeSwipeAdapter.IOnItemRightClickListener() {
						@Override
						public void onRightClick(View v, int position) {
							// The first listener only drops the row locally; nothing is sent to
							// the server.
							orderEntities.remove(position);
							reloadData();
						}
					}, new TakeSwipeAdapter.IOnItemRightClickListener() {
						@Override
						public void onRightClick(View v, int position) {
							// The second listener submits just this row's id, and takeAction
							// removes the row once the server accepts it.
							takeAction(new Integer[] { orderEntities.get(
									position).getId() });
						}
					});
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		textView.setText(TextViewUtil.changeColor("共" + orderEntities.size()
				+ "个包裹"));
	}

	@Override
	public void onClick(View v) {
		if (navBar.getRightImageView().getId() == v.getId()) {
			Intent intent = new Intent(this, TakeScanActivity.class);
			Bundle bundle = new Bundle();
			// The current list is passed under "c"; request code 2 routes the reply to the first
			// branch of onActivityResult.
			bundle.putSerializable("c", (Serializable) orderEntities);
			intent.putExtras(bundle);

			startActivityForResult(intent, 2);
		} else if (v.getId() == sureButton.getId()) {
			if (orderEntities.size() == 0) {
				showToast("请至少有一件快递");
			} else {

				Integer[] data = new Integer[orderEntities.size()];
				for (int i = 0; i < orderEntities.size(); i++) {
					data[i] = orderEntities.get(i).getId();
				}
				takeAction(data);
			}
		}
	}

	public void takeAction(Integer[] ids) {
		// Entries are matched to ids before the request, so that after success exactly those
		// objects are removed; on error the list stays unchanged.
		final List<OrderEntity> deleteOrderEntities = new ArrayList<OrderEntity>();
		for (OrderEntity orderEntity : orderEntities) {
			for (Integer id : ids) {
				if (orderEntity.getId().equals(id)) {
					deleteOrderEntities.add(orderEntity);
				}
			}
		}

		progressDialog = ProgressDialog.show(this, "", "提交中..");
		RequestClient.post(this,
				API.batchUpdateExpressCustomerSinceLift,
				new HashMap<String, Object>() {
					{
						put("ids", ids);
						put("userId", Constants.USERID);
					}
				}, new ResponseHandler(this) {
					@Override
					public void onResult(JSONObject result, String errorMsg) {
						progressDialog.dismiss();
						if (errorMsg == null) {
							showToast("提交成功");
							for (OrderEntity orderEntity : deleteOrderEntities) {
								orderEntities.remove(orderEntity);
							}
							reloadData();
						} else {
							showToast(errorMsg);
						}
					}
				});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// No view-id check is made here, unlike the edit screen. The extra 10 px widens the
			// hit zone to the left: for a 600 px field with a 48 px icon, a release at x of 542 or
			// more starts a search.
			float x = event.getX();

			// touch released over the right-hand drawable (plus a small margin) starts the search
			if (x >= (editText.getWidth() - (editText
					.getCompoundDrawables()[2].getBounds().width() + 10))) {
				searchByEnter();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 is the scanner screen started from onClick; its "o" list replaces the
		// current one entirely. A reply with no data, such as one from pressing Back, changes
		// nothing.
		if (requestCode == 2) {

			if (data != null && data.getSerializableExtra("o") != null) {
				orderEntities.clear();
				orderEntities.addAll((List<OrderEntity>) data
						.getSerializableExtra("o"));
				reloadData();
			}

		} else {
			// Any other request code goes to the ZXing integrator, which returns null for results
			// it does not own. A scanned code is looked up as an express number, and the matches
			// are appended to the list instead of replacing it.
			IntentResult intentResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);

			if (intentResult != null
					&& !StringUtils.isEmpty(intentResult.getContents())) {

				progressDialog = ProgressDialog.show(this, "", "正在搜索快递信息");
				RequestClient.post(this, API.queryExpressSendList,
						new HashMap<String, Object>() {
							{
								put("expressNo", intentResult.getContents());
								put("userId", Constants.USERID);
							}
						}, new ArrayResponseHandler(this) {
							@Override
							public void onResult(JSONArray result,
									String errorMsg) {
								progressDialog.dismiss();
								if (errorMsg == null) {
									// The no-match toast does not stop the flow; reloadData still
									// runs, only with no new entries.
									if (result.size() == 0) {
										showToast("没有查询到快递信息");
									}
									List<OrderEntity> orders = JSONUtils
											.parseArray(result,
													OrderEntity.class);
									for (OrderEntity orderEntity : orders) {
										if (!orderEntities
												.contains(orderEntity)) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		OrderEntity orderEntity = orderEntities.get(position);

		// The dialog is shown before setContentView so that the inflated detail layout replaces
		// the default AlertDialog content.
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("快递单详情");
		alert.show();
		View subView = LayoutInflater.from(this).inflate(
				R.layout.alert_order_detail, null);

		TextView numberTv  = (TextView) subView.findViewById(R.id.order_number);
		numberTv.setText(orderEntity.getExpressNo());

		TextView companyTv  = (TextView) subView.findViewById(R.id.order_company);
		companyTv.setText(orderEntity.getCompany().getCompanyName());

		// The update time is filled in only when both date and time are present; otherwise the
		// layout's own text stays.
		if (!StringUtils.isEmpty(orderEntity.getAgentInfo().getStatusDate()) && !StringUtils.isEmpty(orderEntity.getAgentInfo().getStatusTime())) {
			TextView updateTimeTv  = (TextView) subView.findViewById(R.id.order_update_time);
			updateTimeTv.setText(orderEntity.getAgentInfo().getStatusDate()+" "+orderEntity.getAgentInfo().getStatusTime());
		}
		alert.setContentView(subView);
	}
}
