/*
 * Lists one row per day with its date, sent count and received count. When a day's entity is
 * marked expanded, getView shows the row's detail panel and calls loadDetail. loadDetail asks the
 * server for that day's records, builds the inner adapter through ListTool and sets the inner
 * ListView's height to the sum of its rows, so the inner list shows fully inside the outer row.
 */
package com.dalvovan.llyz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.MonthBillDetailEntity;
import com.dalvovan.llyz.entity.MonthBillEntity;
import com.dalvovan.llyz.http.ArrayResponseHandler;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.tool.ListTool;
import com.dalvovan.llyz.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 每日流水Adapter
 */
public class MonthBillAdapter extends BaseAdapter {
    /**
     * Held as passed in; the isExpand flag on each entity decides which rows open.
     */
    private List<MonthBillEntity> monthBillEntities = new ArrayList<MonthBillEntity>();
    private Context context = null;

    public MonthBillAdapter(List<MonthBillEntity> monthBillEntities, Context context) {
        this.monthBillEntities = monthBillEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return monthBillEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthBillEntity mbe = monthBillEntities.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_month_bill_2, null);
            // Both branches fill the row, so a recycled view always shows the current day's
            // values.
            setItemValue(convertView, mbe);
        } else {
            setItemValue(convertView, mbe);
        }

        View detailView = convertView.findViewById(R.id.month_detail_view);
        ListView listview = (ListView) detailView.findViewById(R.id.month_detail_list_view);
        TextView title = (TextView) detailView.findViewById(R.id.month_detail_tv);
        // Each bind of an expanded row starts a new request, so scrolling it back into view or
        // refreshing the list fetches its details again; the title reads "加载中" until the reply
        // arrives.
        if (mbe.getIsExpand()) {
            detailView.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            title.setText("加载中");
            loadDetail(listview, mbe.getBalanceDate(), title);
        } else {
            // Collapsed rows only hide the panel; the inner list keeps its old adapter and date
            // tag.
            detailView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setItemValue(View convertView, MonthBillEntity mbe) {
        ((TextView) convertView.findViewById(R.id.bill_order)).setText(mbe.getBalanceDate());
        ((TextView) convertView.findViewById(R.id.bill_send)).setText(mbe.getSentCount().toString());
        ((TextView) convertView.findViewById(R.id.bill_recive)).setText(mbe.getReciveCount().toString());
    }


    public void loadDetail(final ListView listView, final String date, final TextView title) {
        // The row's list is marked with its date; a reply that comes after the row was reused for
        // another date is dropped.
        listView.setTag(date);
        // Start and end dates are both the given day, so the query covers one day, first page, up
        // to 100 records.
        RequestClient.post(context, API.dynamicstatistical, new HashMap<String, Object>() {{
            put("userId", Constants.USERID);
            put("searchStartDate", date);
            put("searchEndDate", date);
            put("pageSize", 100);
            put("pageNumber", 1);
        }}, new ArrayResponseHandler(context) {
            @Override
            public void onResult(JSONArray result, String errorMsg) {
                if (!date.equals(listView.getTag()))
                    return;
                if (errorMsg == null) {
                    title.setVisibility(View.GONE);
                    List<MonthBillDetailEntity> monthBillDetailEntities = JSONUtils.parseArray(result, MonthBillDetailEntity.class);
                    BaseAdapter baseAdapter = ListTool.getMonthBillDetailAdapter(MonthBillAdapter.this.context, monthBillDetailEntities);
                    // The inner list's height is set explicitly from its rows. Each row is
                    // measured with measure(0, 0), an unspecified size, the heights are added, and
                    // one divider is counted between each pair of rows. With three rows of 40 px
                    // and a 2 px divider the height is 120 + 2 × 2 = 124.
                    int totalHeight = 0;
                    for (int i = 0; i < baseAdapter.getCount(); i++) {
                        View listItem = baseAdapter.getView(i, null, listView);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // With no rows the divider term is negative (-dividerHeight), and Math.max
                    // clamps the height to 0.
                    params.height = Math.max(0, totalHeight + listView.getDividerHeight() * (baseAdapter.getCount() - 1));
                    listView.setLayoutParams(params);
                    listView.setAdapter(baseAdapter);
                    baseAdapter.notifyDataSetChanged();
                    // An empty reply brings the title back with "没有数据" after it was hidden above.
                    if (monthBillDetailEntities.size() == 0) {
                        title.setText("没有数据");
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On error only a toast shows, and the title keeps reading "加载中".
                    Toast.makeText(MonthBillAdapter.this.context, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
