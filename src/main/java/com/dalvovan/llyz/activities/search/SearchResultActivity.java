/*
 * Shows orders for one search type in a pull-to-refresh list, paging through API.expree. onCreate
 * reads the type and calls getSearchName while building the nav bar. Besides giving the title,
 * that call fills params with the filters from the extras, so it has to run before the first
 * loadOrders. loadOrders adds paging and user to a copy of params and appends each reply to
 * orderEntities, and reloadAll puts a fresh adapter over that list. Pulling down restarts at page
 * 1 with an emptied list, and pulling up asks for the next page.
 */
package com.dalvovan.llyz.activities.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.constant.SearchType;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private TextView numberTextView;

    private String type;
    private Integer pageNumber = 1;
    private Integer pageSize = 20;

    private BaseAdapter baseAdapter = null;
    private List<OrderEntity> orderEntities = new ArrayList<>();

    /**
     * Filters fixed for this screen. getSearchName fills them once, and every request copies them.
     */
    private Map<String, Object> params = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        type = getIntent().getExtras().getString("type");
        navBar = new NavBarBuilder(this).setTitle(getSearchName(type)).setLeftImage(R.drawable.back);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageNumber = 1;
                orderEntities.clear();
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pageNumber++;
                loadOrders();
            }
        });
        // Only the first load shows a dialog. Later pulls rely on the pull indicator.
        progressDialog = ProgressDialog.show(this, "", "查询中");
        loadOrders();
    }

    public void loadOrders() {
        Map<String, Object> _params = new HashMap<>();
        // Working on a copy keeps the paging keys out of the shared filter map.
        _params.putAll(params);
        _params.put("pageNumber", pageNumber);
        _params.put("pageSize", pageSize);
        _params.put("userId", Constants.USERID);
        RequestClient.post(this, API.expree, _params, new ArrayResponseHandler(this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                // The dialog is dismissed once and set to null, so replies to later pulls skip
                // this.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                listView.onRefreshComplete();
                if (errorMsg == null) {
                    orderEntities.addAll(JSONUtils.parseArray(result, OrderEntity.class));
                    reloadAll();
                } else {
                    // On failure, an empty serialized result shows the nothing-found text, and
                    // anything else shows errorMsg.
                    if(StringUtils.isEmpty(JSONUtils.toJsonString(result))){
                        showToast("没有查到相关快递信息");
                    }else{
                        showToast(errorMsg);
                    }
                }
            }
        });
    }

    // Builds the title for the search type and fills the query parameters from the intent extras
    public String getSearchName(String type) {
        String s;
        if (SearchType.All.name().equals(type)) {
            s = "全部";
        } else if (SearchType.OrderNumber.name().equals(type)) {
            // Only the filters actually given are sent: a company contributes its id, and an order
            // number its text.
            if (getIntent().getExtras().getSerializable("company") != null) {
                params.put("searchCompany", ((CompanyEntity)getIntent().getExtras().getSerializable("company")).getId());
            }
            if (!StringUtils.isEmpty(getIntent().getExtras().getString("orderNumber"))) {
                params.put("searchExpressno", getIntent().getExtras().getString("orderNumber"));
            }
            s = "快递单号/编号";
        } else if (SearchType.Wait.name().equals(type)) {
            // Wait, Get and every other type, including a null type, take the status from the "s"
            // extra, which getInt reads as 0 when absent.
            params.put("status", getIntent().getExtras().getInt("s"));
            s = "待签收";
        } else if (SearchType.Get.name().equals(type)) {
            params.put("status", getIntent().getExtras().getInt("s"));
            s = "已签收";
        } else {
            params.put("status", getIntent().getExtras().getInt("s"));
            s = "退件";
        }
        return s;
    }

    /**
     * A new adapter over orderEntities is set on every result, and the list stays where the user
     * had scrolled. All uses ListTool's search-all adapter, and the other types use the plain
     * search adapter.
     */
    public void reloadAll() {
        // The first visible row is read before setAdapter, which returns the list to the top, and
        // is restored afterwards. If the user is viewing from row 15 when page 2 arrives, the list
        // reopens at row 15.
        int position = listView.getRefreshableView().getFirstVisiblePosition();
        if (SearchType.All.name().equals(type)) {
            baseAdapter = ListTool.getSearchAllAdapter(this, orderEntities);
        } else {
            baseAdapter = ListTool.getSearchAdapter(this, orderEntities);
        }
        listView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(position);
    }
}
