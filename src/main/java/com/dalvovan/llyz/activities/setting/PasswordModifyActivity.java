/*
 * Changes the user's password. The two new entries must match and be at least 6 characters long;
 * then the old and new passwords are posted together with the user id. On success the user is sent
 * to LoginActivity and this screen closes.
 */
package com.dalvovan.llyz.activities.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.LoginActivity;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;

/**
 * 密码修改
 *
 */
public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldEditText, newEditText, newEditText2;
	private Button sureButton, cancleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("修改密码");

		oldEditText = (EditText) findViewById(R.id.old_pwd);
		newEditText = (EditText) findViewById(R.id.new_pwd);
		newEditText2 = (EditText) findViewById(R.id.new_pwd_2);
		cancleButton = (Button) findViewById(R.id.cancle_button);
		cancleButton.setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cancleButton.getId()) {
			finish();
		} else if (v.getId() == sureButton.getId()) {
			// 判断是否一致
			if (!newEditText.getText().toString().equals(newEditText2.getText().toString())) {
				// Matching is checked before length, so "abc" and "abd" stop here with the
				// mismatch message even though both are also too short.
				showToast("两次输入的密码不一致");
				return;
			}
			// Length is measured on the first entry only, which equals the second once the check
			// above has passed; "abc12" (5 characters) is refused and "abc123" (6) passes.
			if (newEditText.getText().length() < 6) {
				showToast("请设置至少6位数密码");
				return;
			}

			// 提交服务器
			RequestClient.post(this, API.modPwd, new HashMap<String, Object>() {
				{
					// The old password is checked only by the server, and no progress dialog is
					// shown while the request runs.
					put("userId", Constants.USERID);
					put("oldPassword", oldEditText.getText().toString());
					put("newPassword", newEditText.getText().toString());
				}
			}, new ResponseHandler(this) {
				@Override
				public void onResult(JSONObject result, String errorMsg) {
					if (errorMsg == null) {
						showToast("修改成功 请重新登录");
						intent2Activity(LoginActivity.class);
						finish();
					} else {
						showToast(errorMsg);
					}
				}
			});
		}
	}

}
