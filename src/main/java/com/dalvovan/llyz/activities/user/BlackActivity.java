/*
 * Shows the user's reject list and lets the user add a phone number or delete an entry, fetching
 * the whole list from the server again after each change. onCreate binds the content area and
 * swipe list, then calls loadBlackUser. Its callback either swaps in an empty layout with its own
 * add button, or fills the list and uses the activity layout's add button; both register this
 * activity, so onClick opens the add dialog. addBlackUser and deleteBlackUser post to the server
 * and call loadBlackUser on success. Each request replaces the shared progressDialog field and
 * dismisses it in its callback.
 */
package com.dalvovan.llyz.activities.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.BlackSwipeAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.BlackUserEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.tool.SwipeListView;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlackActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout contentLayout;

    private SwipeListView listView;
    /**
     * Assigned only in loadBlackUser's callback, from whichever layout is shown, and given this
     * activity as listener at the same time, so onClick never runs before it is set.
     */
    private Button addBlackUser;

    private AlertDialog.Builder builder;
    private EditText   phoneInput;

    /**
     * Replaced on each successful load; the delete callback indexes it by row position, so it has
     * to be the same list the adapter was built from.
     */
    private List<BlackUserEntity> blackUserEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_black);
        navBar = new NavBarBuilder(this).setTitle("拒收用户").setLeftImage(R.drawable.back);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        listView = (SwipeListView) findViewById(R.id.list_view);

        loadBlackUser();
    }

    /**
     * 添加黑名单时，弹出对话框
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == addBlackUser.getId()){
            builder = new AlertDialog.Builder(this);
            // A new EditText for each dialog; the positive button reads this field, so it takes
            // the input of the dialog last opened.
            phoneInput = new EditText(this);
            builder.setTitle("添加拒收用户").setIcon(android.R.drawable.ic_dialog_info)
                    .setView(phoneInput).setNegativeButton("取消", null);
            builder.setPositiveButton("添加", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Input of seven characters or fewer is dropped with no request and no
                    // message: "1234567" (7) is ignored, "12345678" (8) is sent.
                    if(phoneInput.getText().length() > 7){
                        addBlackUser(phoneInput.getText().toString());
                    }
                }

            });
            builder.show();
        }
    }

    /**
     * 加载黑名单用户
     */
    public void loadBlackUser(){
        progressDialog = ProgressDialog.show(this, "", "加载中");
        RequestClient.post(BlackActivity.this, API.blacklist, Constants.getDefaultUserParams(), new ArrayResponseHandler(BlackActivity.this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg == null){
                    // The result is serialized back to a JSON string and tested with
                    // StringUtils.isEmpty; when that holds, the empty layout is shown instead of
                    // the list.
                    if(StringUtils.isEmpty(JSONUtils.toJsonString(result))){
                        // Removes everything in the content area, the list included, before the
                        // empty layout is added.
                        contentLayout.removeAllViews();

                        View emptyView = LayoutInflater.from(BlackActivity.this).inflate(R.layout.content_black_empty, null);
                        addBlackUser = (Button) emptyView.findViewById(R.id.add_button);
                        addBlackUser.setOnClickListener(BlackActivity.this);

                        contentLayout.addView(emptyView);
                    }else{
                        // With data present, the add button comes from the activity's own layout,
                        // not from the empty layout.
                        addBlackUser = (Button) findViewById(R.id.add_button);
                        addBlackUser.setOnClickListener(BlackActivity.this);
                        blackUserEntities = JSONUtils.parseArray(result, BlackUserEntity.class);
                        BaseAdapter baseAdapter = ListTool.getBlackAdapter(BlackActivity.this, listView, blackUserEntities, new BlackSwipeAdapter.IOnItemRightClickListener() {
                            @Override
                            public void onRightClick(View v, int position) {
                                // The entity id is a string and is parsed here; a non-numeric id
                                // throws NumberFormatException before any request is sent.
                                deleteBlackUser(Integer.parseInt(blackUserEntities.get(position).getId()));
                            }
                        });
                        baseAdapter.notifyDataSetChanged();
                        listView.setAdapter(baseAdapter);
                    }
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 删除黑名单用户
     * @param id
     */
    public void deleteBlackUser(final int id){
        progressDialog = ProgressDialog.show(this, "", "删除中");
        // Double-brace initialization makes an anonymous HashMap subclass; the id goes out as a
        // one-element int array under "ids".
        RequestClient.post(BlackActivity.this, API.deleteblack, new HashMap<String, Object>() {{
            put("userId", Constants.USERID);
            put("ids", new int[]{id});
        }}, new ResponseHandler(BlackActivity.this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg == null){
                    // After a successful delete the list is fetched again, not changed locally.
                    loadBlackUser();
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 添加黑名单用户
     * @param phone
     */
    public void addBlackUser(final String phone){
        progressDialog = ProgressDialog.show(this, "", "正在添加");
        RequestClient.post(BlackActivity.this, API.addblack, new HashMap<String, Object>(){{
            put("userId", Constants.USERID);
            put("mobile", phone);
        }}, new ResponseHandler(BlackActivity.this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg == null){
                    // After a successful add the list is fetched again, so an empty screen changes
                    // to the filled list.
                    loadBlackUser();
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }
}
