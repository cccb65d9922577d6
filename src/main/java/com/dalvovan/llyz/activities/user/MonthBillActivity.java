/*
 * Shows bill totals for a month chosen by stepping with the previous and next arrows. The month
 * field holds the offset handed to DateUtil: the previous arrow raises it by one and the next
 * arrow lowers it by one, and each change calls loadBill with the new value. The callback refills
 * monthBillEntities in place, and loadAll creates the adapter once over that same list, so later
 * loads only need notifyDataSetChanged. Tapping a row toggles its expanded flag and resizes the
 * list to fit all rows. showCompany offers a company picker and opens MonthBillDetailActivity for
 * one row's balance date.
 */
package com.dalvovan.llyz.activities.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.activities.base.BaseActivity;
import com.dalvovan.llyz.adapter.MonthBillAdapter;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.entity.MonthBillEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.util.DateUtil;
import com.dalvovan.llyz.util.JSONUtils;
import com.dalvovan.llyz.util.NavBarBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 月结
 */
public class MonthBillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView lastMonth;
    private TextView currMonth;
    private TextView nextMonth;
    private ListView listView;

    /**
     * Offset passed to loadBill; starts at 0 and changes only in onClick.
     */
    private Integer month = 0;

    private List<MonthBillEntity> monthBillEntities = new ArrayList<MonthBillEntity>();
    private List<CompanyEntity> companyEntities = new ArrayList<CompanyEntity>();

    private BaseAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_month_bill);
        navBar = new NavBarBuilder(this).setTitle("月结账单").setLeftImage(R.drawable.back);

        lastMonth = (TextView) findViewById(R.id.last_month);
        lastMonth.setOnClickListener(this);
        currMonth = (TextView) findViewById(R.id.curr_month);
        nextMonth = (TextView) findViewById(R.id.next_month);
        nextMonth.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        loadBill(month);
    }

    /**
     * 加载指定月份的账单
     * @param distance
     */
    public void loadBill(final Integer distance){
        progressDialog = ProgressDialog.show(MonthBillActivity.this, "", "加载账单中");
        // The start date uses distance - 1 and the end date uses distance; for distance 0 that is
        // getMonthFirst(-1) and getMonthLast(0).
        final String startDate = DateUtil.getMonthFirst(distance - 1);
        final String endDate   = DateUtil.getMonthLast(distance);
        // The header shows the first seven characters of startDate, so startDate must have at
        // least seven characters or substring throws.
        currMonth.setText(startDate.substring(0, 7));
        RequestClient.post(MonthBillActivity.this, API.getTotal, new HashMap<String, Object>(){{
            put("userId", Constants.USERID);
            put("searchStartDate", startDate);
            put("searchEndDate", endDate);
        }}, new ArrayResponseHandler(MonthBillActivity.this) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg == null){
                    // Cleared and refilled rather than reassigned, because the adapter made in
                    // loadAll holds this list object and would keep showing the old one otherwise.
                    monthBillEntities.clear();
                    monthBillEntities.addAll(JSONUtils.parseArray(result, MonthBillEntity.class));
                    loadAll();
                }else{
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 加载全部账单
     */
    public void loadAll(){
        // The adapter is null only until the first successful load; after that the same adapter is
        // kept and notified.
        if(adapter == null){
            adapter = new MonthBillAdapter(monthBillEntities, this);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击上一月，下一月
     * @param v
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == lastMonth.getId()){
            // Prefix increment updates the field before the call, so the request and the stored
            // offset match: from 0, the previous arrow sends 1 and the next arrow sends -1.
            loadBill(++month);
        }else if(v.getId() == nextMonth.getId()){
            loadBill(--month);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonthBillEntity monthBillEntity = monthBillEntities.get(position);
        monthBillEntity.setIsExpand(!monthBillEntity.getIsExpand());
        // Each row is rebuilt and measured with measure(0, 0), which is an unspecified measure
        // spec, and the heights are summed.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View viewItem = adapter.getView(i, null, listView);
            viewItem.measure(0, 0);
            totalHeight += viewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds a divider between each pair of rows: 3 rows of 40 px with a 1 px divider give 120 +
        // 2 × 1 = 122 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
        adapter.notifyDataSetChanged();
    }

    public void showCompany(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择需要查询的快递公司");
        // Index 0 is the "all" choice, so companies sit one slot higher: which 0 gives no company,
        // which 2 gives companyEntities.get(1).
        final String[] companies = new String[companyEntities.size() + 1];
        companies[0] = "全部";
        for (int i = 1; i <= companyEntities.size(); i++){
            companies[i] = companyEntities.get(i - 1).getCompanyName();
        }
        builder.setItems(companies, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                final CompanyEntity ce;
                if(which > 0)
                    ce = companyEntities.get(which - 1);
                else
                    ce = null;
                intent2Activity(MonthBillDetailActivity.class, new HashMap<String, Object>() {
                    {
                        // With no company chosen, no companyId extra is sent, and the detail
                        // screen then leaves its companyId null.
                        if(ce != null)
                            put("companyId", ce.getId());
                        put("companyName", which == 0 ? "全部快递" : ce.getCompanyName());
                        // Start and end are both the row's balance date, so the detail screen
                        // opens on that single date.
                        put("startDate", monthBillEntities.get(position).getBalanceDate());
                        put("endDate", monthBillEntities.get(position).getBalanceDate());
                    }
                });
            }
        });
        builder.show();
    }
}
