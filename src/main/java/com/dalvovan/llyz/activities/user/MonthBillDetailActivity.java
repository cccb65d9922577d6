/*
 * Shows one day's bill detail, optionally filtered by company, and steps one day at a time. The
 * caller passes startDate and, optionally, companyId and companyName; startDate becomes centerDay,
 * the fixed point the day offset counts from. Arrow clicks change day, and loadBill asks DateUtil
 * for centerDay moved by that offset. It posts that single date as both search bounds, and loadAll
 * sets a new adapter over the parsed list.
 */
package com.dalvovan.llyz.activities.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.MonthBillDetailEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.util.DateUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 日账单详情
 */
public class MonthBillDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private TextView lastDay;
    private TextView currDay;
    private TextView nextDay;
    private TextView company;
    private ListView listView;

    /**
     * Offset from centerDay; the previous arrow raises it by one and the next arrow lowers it by
     * one, as in MonthBillActivity.
     */
    private Integer day = 0;
    /**
     * Never changes here, and pageSize is 100, so only the first page of up to 100 rows is
     * requested.
     */
    private Integer currPage = 1;

    private String companyId;
    private String startDate;
    private String endDate;
    private String centerDay;

    private List<MonthBillDetailEntity> monthBillDetailEntities = new ArrayList<MonthBillDetailEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_month_bill_detail);
        navBar = new NavBarBuilder(this).setLeftImage(R.drawable.back).setTitle("账单详情");

        lastDay = (TextView) findViewById(R.id.last_month);
        lastDay.setOnClickListener(this);
        currDay = (TextView) findViewById(R.id.curr_month);
        nextDay = (TextView) findViewById(R.id.next_month);
        nextDay.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        startDate = getIntent().getExtras().getString("startDate");
        endDate   = getIntent().getExtras().getString("endDate");
        centerDay = startDate;
        // loadBill replaces this text at once with the date computed for offset 0.
        currDay.setText(startDate);
        // When the extra is missing, companyId stays null and is still put as searchCompany.
        if(getIntent().getExtras().getString("companyId") != null)
            companyId = getIntent().getExtras().getString("companyId");
        if(getIntent().getExtras().getString("companyName") != null){
            // The company label is looked up and filled only when a name was passed.
            company = (TextView) findViewById(R.id.bill_company);
            company.setText(getIntent().getExtras().getString("companyName"));
        }
        loadBill(day);
    }

    public void loadBill(Integer distance){
        // The date is computed from centerDay each time, not from the date shown before, so the
        // day offset alone decides the date.
        final String date = DateUtil.getDistanceDay(centerDay, distance);
        currDay.setText(date);
        progressDialog = ProgressDialog.show(MonthBillDetailActivity.this, "", "加载中");
        RequestClient.post(MonthBillDetailActivity.this, API.dynamicstatistical, new HashMap<String, Object>(){{
            put("userId", Constants.USERID);
            put("searchCompany", companyId);
            put("searchStartDate", date);
            put("searchEndDate", date);
            put("pageSize", 100);
            put("pageNumber", currPage);
        }}, new ArrayResponseHandler(MonthBillDetailActivity.this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg == null){
                    // The list is replaced on each load; loadAll then builds a new adapter over it
                    // rather than notifying an old one.
                    monthBillDetailEntities = JSONUtils.parseArray(result, MonthBillDetailEntity.class);
                    loadAll();
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    public void loadAll(){
        BaseAdapter baseAdapter = ListTool.getMonthBillDetailAdapter(this, monthBillDetailEntities);
        listView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == lastDay.getId()){
            // Prefix increment updates day before loadBill reads it: from 0, the previous arrow
            // requests offset 1 and the next arrow requests -1.
            loadBill(++day);
        }else if(v.getId() == nextDay.getId()) {
            loadBill(--day);
        }
    }
}
