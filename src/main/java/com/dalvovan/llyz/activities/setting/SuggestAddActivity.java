/*
 * Takes a feedback text from the user and posts it with the current user id. On success the screen
 * closes and returns to the feedback list, which reloads itself when resumed.
 */
package com.dalvovan.llyz.activities.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.HashMap;

public class SuggestAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText content;
	private Button sureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest_add);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle(
				"意见反馈");

		content = (EditText) findViewById(R.id.suggest_content);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sureButton.getId()) {
			// Blank input is stopped here with a prompt, so no request is sent for an empty
			// message.
			if (StringUtils.isEmpty(content.getText().toString())) {
				showToast("请输入意见内容");
			} else {
				progressDialog = ProgressDialog.show(this, "", "提交中");
				RequestClient.post(this, API.Levmessage,
						new HashMap<String, Object>() {
							{
								put("userId", Constants.USERID);
								put("messageContent", content.getText());
							}
						}, new ResponseHandler(this) {
							@Override
							public void onResult(JSONObject result,
									String errorMsg) throws Exception {
								// The dialog is dismissed before branching, so it closes on both
								// success and error.
								progressDialog.dismiss();
								if (errorMsg == null) {
									showToast("提交成功");
									// The screen closes only after success, so the typed text
									// stays on screen when the server reports an error and can be
									// resubmitted.
									finish();
								} else {
									showToast(errorMsg);
								}
							}

						});
			}
		}
	}
}
