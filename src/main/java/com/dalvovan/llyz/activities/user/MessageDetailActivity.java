/*
 * Shows the content of one message, chosen by the "id" extra from the launching screen. onCreate
 * reads that id and binds the text view. onResume posts the id with the user id and shows the
 * returned message content, so the content is fetched again each time the screen resumes.
 */
package com.dalvovan.llyz.activities.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.MessageEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.HashMap;

public class MessageDetailActivity extends BaseActivity {
    private String messageId;

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_detail);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("消息详情");

        // getExtras() returns null when the intent has no extras, so the caller has to pass "id".
        messageId = getIntent().getExtras().getString("id");
        textView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        progressDialog = ProgressDialog.show(this, "", "加载中");

        RequestClient.post(MessageDetailActivity.this, API.instantMessageInfo, new HashMap<String, Object>() {{
            put("userId", Constants.USERID);
            put("mesID", messageId);
        }}, new ResponseHandler(MessageDetailActivity.this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                progressDialog.dismiss();
                // The response object is serialized to a string and parsed into MessageEntity;
                // only its message content is shown.
                MessageEntity me = JSONUtils.parseObject(JSONUtils.toJsonString(result), MessageEntity.class);
                textView.setText(me.getMessageContent());
            }
        });
    }
}
