/*
 * Shows orders matching search criteria passed in the intent extras, loaded page by page from
 * API.expree into a pull-to-refresh list. onCreate copies the non-empty extras into fields and
 * loads page 1. Pulling down clears mOrderEntities and starts again at page 1, and pulling up
 * requests the next page. Each reply is appended to mOrderEntities, the one list behind the
 * SearchAdapter, which reloadAll creates once and afterwards only notifies. onClick checks whether
 * deletion is allowed before deleteExpress posts the delete request.
 */
package com.dalvovan.llyz.activities.search;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.SearchAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;
import com.dalvovan.llyz.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResult2Activity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private TextView emptyView;

    private String searchDateStart;
    private String searchDateEnd;
    private String searchCompany = null;
    private String searchExpressno;
    private String searchSentphone;
    private String searchRecipientphone;

    private String expressId = null;

    private Integer status = null;
    /**
     * Page size sent with each request. pageNumber starts at 1 and is the page the next loadOrders
     * asks for.
     */
    private Integer pageSize = 10;
    private Integer pageNumber = 1;
    private List<OrderEntity> mOrderEntities = new ArrayList<>();
    private SearchAdapter baseAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result2);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("查询订单");
        // Each string extra is copied only when non-empty, so a missing or empty value leaves the
        // field null and the request sends null for that filter.
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("dateStart"))){
            searchDateStart = getIntent().getExtras().getString("dateStart");
        }
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("dateEnd"))){
            searchDateEnd = getIntent().getExtras().getString("dateEnd");
        }
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("orderCompany"))){
            searchCompany = getIntent().getExtras().getString("orderCompany");
        }
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("orderNumber"))){
            searchExpressno = getIntent().getExtras().getString("orderNumber");
        }
        // getInt returns 0 for a missing extra, and loadOrders sends a 0 status as null, meaning
        // no status filter.
        if(!StringUtils.isEmpty(String.valueOf(getIntent().getExtras().getInt("orderStatus")))){
            status = getIntent().getExtras().getInt("orderStatus");
        }
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("orderSenderPhone"))){
            searchSentphone = getIntent().getExtras().getString("orderSenderPhone");
        }
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("orderRevicePhone"))){
            searchRecipientphone = getIntent().getExtras().getString("orderRevicePhone");
        }
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to page 1 and clearing the list before loading makes the refreshed
                // page replace, not extend, what was shown.
                pageNumber = 1;
                mOrderEntities.clear();
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page number is advanced before the request, so the reply is appended after
                // the pages already loaded.
                pageNumber++;
                loadOrders();
            }
        });
        emptyView = new TextView(this);
        // The empty text fills the list area in both directions.
        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        emptyView.setText("没有搜索到相关结果");
        emptyView.setGravity(Gravity.CENTER);
        listView.setEmptyView(emptyView);
        loadOrders();
    }

    public void loadOrders() {
        // Every load, including pulls, shows its own dialog, which the reply callback dismisses.
        progressDialog = ProgressDialog.show(this, "", "加载中");
        Map<String, Object> _params = new HashMap<>();
        _params.put("beginDate",searchDateStart);
        _params.put("endDate",searchDateEnd);
        _params.put("searchCompany",StringUtils.isEmpty(searchCompany) ? null : searchCompany);
        _params.put("searchExpressno",searchExpressno);
        // An intent without orderStatus gives status 0, so the request carries status null, while
        // status 11 is sent as 11.
        _params.put("status",status == 0 ? null : status);
        _params.put("searchSentphone",searchSentphone);
        _params.put("searchRecipientphone",searchRecipientphone);
        _params.put("pageNumber", pageNumber);
        _params.put("pageSize", pageSize);
        _params.put("userId", Constants.USERID);
        RequestClient.post(this, API.expree, _params, new ArrayResponseHandler(this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                // A non-empty page is appended. An empty page shows "nothing found" when nothing
                // has been loaded yet, or "no more" after earlier pages; a failed request shows its
                // message. Every reply ends the pull and redraws the list, which a pull down may
                // have emptied.
                if (errorMsg == null && result.size() > 0) {
                    List<OrderEntity> orderEntities = JSONUtils.parseArray(result, OrderEntity.class);
                    mOrderEntities.addAll(orderEntities);
                    reloadAll();
                }else if(errorMsg == null && mOrderEntities.size() == 0){
                    showToast("没有查到相关快递信息");
                    reloadAll();
                }else if(errorMsg == null && mOrderEntities.size() > 0){
                    showToast("没有更多了");
                    listView.onRefreshComplete();
                } else {
                    showToast(errorMsg);
                    reloadAll();
                }
            }
        });
    }

    public void reloadAll(){
        // The adapter is made on the first reply and kept. Later changes to mOrderEntities reach
        // the screen through notifyDataSetChanged.
        if (baseAdapter == null) {
            baseAdapter = new SearchAdapter(mOrderEntities, this);
            listView.setAdapter(baseAdapter);
        }
        baseAdapter.notifyDataSetChanged();
        // Ends the pull animation in either direction once the data is shown.
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        Calendar c = Calendar.getInstance();
        // Deletion needs three checks in order. The empty-view text must differ from the
        // nothing-found text. The search start date must equal today formatted as yyyy-MM-dd. The
        // status must be 11 or 21.
        if(!emptyView.getText().equals("没有搜索到相关结果")){
            if(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()).equals(searchDateStart)){
                if(status == 11 || status == 21){
                    deleteExpress();
                } else {
                    showToast("该订单不能删除");
                }
            } else {
                showToast("只能删除当天的订单");
            }
        } else {
            showToast("没有可以删除的订单");
        }
    }

    public void deleteExpress() {  //删除订单
        progressDialog = ProgressDialog.show(this, "", "删除中");
        // The reply only shows success or the error message, and the list on screen is not
        // reloaded afterwards.
        RequestClient.post(this, API.deleteExpress, new HashMap<String, Object>(){
            {
                put("expressId",StringUtils.isBlank(expressId) ? "1234567" : expressId);
            }
        }, new ResponseHandler(this) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg == null){
                    showToast("删除成功");
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

}
