/*
 * Lists the user's messages and opens a detail screen for the one tapped. The list is fetched in
 * onResume, so it loads again each time the screen comes back to the front, such as on return from
 * MessageDetailActivity. Each load replaces messageEntities and sets a new adapter over it.
 * onItemClick indexes that same list by position and passes the message id on.
 */
package com.dalvovan.llyz.activities.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.MessageEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    private List<MessageEntity> messageEntities = new ArrayList<MessageEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        navBar = new NavBarBuilder(this).setTitle("消息").setLeftImage(R.drawable.back);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessageList();
    }

    /**
     * 加载消息列表
     */
    public void getMessageList(){
        progressDialog = ProgressDialog.show(MessageActivity.this, "", "加载消息列表");
        RequestClient.post(MessageActivity.this, API.instantMessageList, Constants.getDefaultUserParams(), new ResponseHandler(MessageActivity.this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                progressDialog.dismiss();
                // Results whose serialized form is empty go to the toast branch together with
                // errors.
                if(errorMsg == null && !StringUtils.isEmpty(JSONUtils.toJsonString(result))){
                    // Messages come from the "messageList" array inside the response object, not
                    // from the top level.
                    messageEntities = JSONUtils.parseArray(result.getJSONArray("messageList"), MessageEntity.class);
                    // The list is set even with no messages, so rows of an earlier load do not stay
                    // on screen.
                    if(messageEntities.size() == 0)
                        showToast("没有消息");
                    BaseAdapter baseAdapter = ListTool.getMessageAdapter(MessageActivity.this, messageEntities);
                    baseAdapter.notifyDataSetChanged();
                    listView.setAdapter(baseAdapter);
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    public void showNotice(final MessageEntity messageEntity){
        // The id is passed as the extra "id", which MessageDetailActivity reads with getString.
        intent2Activity(MessageDetailActivity.class, new HashMap<String, Object>(){{
            put("id", messageEntity.getId());
        }});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps into messageEntities because the current adapter was built from that list.
        showNotice(messageEntities.get(position));
    }
}
