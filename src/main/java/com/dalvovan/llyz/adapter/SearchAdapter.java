/*
 * Shows order records with cupboard number, express number, company, status text, status time and
 * recipient phone, and lets the user delete eligible orders. getView decides per row whether the
 * delete button appears. A click opens deleteAlert for confirmation, then deleteAction posts to
 * the delete API and, on success, removes the entity from the list and redraws. The constructor
 * stores the caller's list itself rather than a copy, so removals made here show up in the
 * caller's list too.
 */
package com.dalvovan.llyz.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.R;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.entity.SearchStatusEntity;
import com.dalvovan.llyz.http.RequestClient;
import com.dalvovan.llyz.http.ResponseHandler;
import com.dalvovan.llyz.util.DateUtil;
import com.dalvovan.llyz.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述: 查询结果列表
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * getCount and getView read this list directly, and deleteAction removes from it.
     */
    private List <OrderEntity> orderEntities = null;

    private Context context = null;

    public SearchAdapter(List <OrderEntity> list, Context context){
        this.orderEntities = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderEntities.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderEntity orderEntity = orderEntities.get(position);
        // Recycled rows keep their old texts and button state, so every field and the delete
        // button's visibility are rewritten on each call.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_result, null);
        }
        TextView orderCupBoardNo = (TextView) convertView.findViewById(R.id.order_cup_board_no);
        orderCupBoardNo.setText(orderEntity.getCupboardNo());

        TextView orderNumber = (TextView) convertView.findViewById(R.id.order_number);
        orderNumber.setText(orderEntity.getExpressNo());

        TextView orderCompany = (TextView) convertView.findViewById(R.id.order_company);
        // getCompany() is dereferenced, so every order shown here needs a company object.
        orderCompany.setText(orderEntity.getCompany().getShortName());

        TextView orderStatus = (TextView) convertView.findViewById(R.id.order_status);
        // The numeric status becomes text through the shared status table, and an unknown code
        // shows as an empty string.
        orderStatus.setText(getStatusString(orderEntity.getStatus()));

        TextView orderReceiveTime = (TextView) convertView.findViewById(R.id.order_receive_time);
        orderReceiveTime.setText(orderEntity.getStatusDateTime());

        TextView receivePhone = (TextView)convertView.findViewById(R.id.order_receive_phone);
        receivePhone.setText(orderEntity.getRecipientPhone());

        Button delete = (Button) convertView.findViewById(R.id.delete_bt);

        // Delete is offered only when the "date time" string built from express date and time is
        // today per DateUtil.isToday and the status is 11 or 21; otherwise GONE hides the button
        // and frees its space.
        if (DateUtil.isToday(orderEntity.getExpressDate() + " " + orderEntity.getExpressTime())
                && (
                orderEntity.getStatus() == 11 || orderEntity.getStatus() == 21
        ) ){
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is read again at click time using the position captured for this
                    // bind.
                    deleteAlert(orderEntities.get(position));
                }
            });

            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }


        return convertView;
    }

    /*
        确认是否删除记录
     */
    public void deleteAlert(final OrderEntity orderEntity) {
        // Cancel does nothing, and only the neutral "删除" button goes on to deleteAction, so no
        // request is sent without confirmation.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("是否删除此单");
        alertDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        alertDialog.setNeutralButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAction(orderEntity);
            }
        });

        alertDialog.show();
    }

    /**
     * 删除记录 操作模块
     * @param orderEntity
     */
    public void deleteAction(final OrderEntity orderEntity) {
        // The request carries the order id and the current user id from Constants.USERID.
        final HashMap<String,Object> params = new HashMap <String, Object>(){{
            put("expressId", orderEntity.getId());
            put("userId", Constants.USERID);
        }};

        RequestClient.post(context, API.deleteExpress, params, new ResponseHandler(context) {
            @Override
            public void onResult(JSONObject result, String errorMsg) {
                // A null errorMsg means success. Only then is the entity removed and the list
                // redrawn, so a failed request keeps the row and shows the error text instead.
                if (errorMsg == null) {
                    ToastUtil.showToast(context,"删除成功");
                    // Removal is by object rather than position, so rows that shifted after
                    // earlier deletions do not matter.
                    orderEntities.remove(orderEntity);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(context, errorMsg);
                }
            }
        });
    }

    /**
     * 获取状态
     * @param status
     * @return
     */
    public String getStatusString(Integer status){
        // Linear scan that returns the description of the first entry whose value matches, or ""
        // when none does.
        for (SearchStatusEntity searchStatusEntity : Constants.searchStatusEntities){
            if (searchStatusEntity.getStatusValue() == status){
                return searchStatusEntity.getStatusDesc();
            }
        }
        return "";
    }
}
