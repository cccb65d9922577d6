/*
 * Lets the user type tracking numbers, looks each one up on the server and gathers the matching
 * orders for the calling screen. Each successful lookup appends to orderEntities and redraws the
 * list through reloadAll. Confirming puts the whole list in the result under "o" with result code
 * 2, and SendSureActivity merges it in its request-code-2 branch.
 */
package com.dalvovan.llyz.activities.sendsure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.SendSureSwipeAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;
import com.dalvovan.llyz.util.TextViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 寄件发出手动输入运单号
 *
 */
public class SendSureEditActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText editText;
	private Button addButton, sureButton;
	private TextView numberTV;
	private ListView listView;

	// 申明快递
	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sure_edit);
		navBar = new NavBarBuilder(this).setTitle("寄件发出手动输入").setLeftImage(
				R.drawable.back);
		navBar.getLeftImageView().setOnClickListener(this);

		addButton = (Button) findViewById(R.id.add_button);
		addButton.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.edit_text);
		listView = (ListView) findViewById(R.id.list_view);
		numberTV = (TextView) findViewById(R.id.number_tv);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sureButton.getId()) {
			// With an empty list the screen finishes without setResult, so the caller receives no
			// data and merges nothing.
			if (orderEntities.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("发出确认");
				builder.setMessage("确定发出" + orderEntities.size() + "件？");
				builder.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								// The field is an ArrayList, so the cast to Serializable holds and
								// the list is passed whole as the "o" extra.
								intent.putExtra("o", (Serializable) orderEntities);
								setResult(2, intent);
								finish();
							}
						});
				// Cancel has an empty handler: the dialog closes and the gathered list stays as it
				// is.
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			} else {
				finish();
			}
		} else if (v.getId() == navBar.getLeftImageView().getId()) {
			finish();
		} else if (v.getId() == addButton.getId()) {
			// Numbers shorter than 11 characters are refused before any request, so "1234567890"
			// (10 characters) only shows a toast.
			if (editText.getText().length() < 11) {
				showToast("请输入正确的运单号");
				return;
			}
			progressDialog = ProgressDialog.show(this, "", "查询订单中");
			RequestClient.post(this, API.getExpressInfoByNo,new HashMap<String, Object>() {
								{
									put("userId", Constants.USERID);
									put("expressNo", editText.getText()
											.toString());
								}
							}, new ResponseHandler(this) {
								@Override
								public void onResult(JSONObject result,
										String errorMsg) {
									progressDialog.dismiss();
									if (errorMsg == null) {
										OrderEntity orderEntity = JSONUtils
												.parseObject(
														JSONUtils
																.toJsonString(result),
														OrderEntity.class);
										// A found order is appended and the input is cleared,
										// ready for the next number.
										orderEntities.add(orderEntity);
										editText.setText("");
										reloadAll();
									} else {
										// A failed lookup whose result serialises to an empty
										// string is reported as not found; otherwise the server's
										// own message is shown.
										if (StringUtils
												.isEmpty(JSONUtils
														.toJsonString(result))) {
											showToast("没有搜索到此订单");
										} else {
											showToast(errorMsg);
										}
									}
								}
							});
		}
	}

	public void reloadAll() {
		// A new adapter over orderEntities is built on every call, and the count label is updated
		// to match.
		SendSureSwipeAdapter adapter = new SendSureSwipeAdapter(this, 0, null, orderEntities);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		numberTV.setText(TextViewUtil.changeColor("已录入" + orderEntities.size()
				+ "件"));
	}

}
