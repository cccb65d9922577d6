/*
 * Turns entity lists into list adapters. The swipe factories hand the entity list, the click
 * listeners and the right-side view width taken from the SwipeListView to the matching swipe
 * adapter. The other factories turn each entity into a key/value map with MapUtils.beanToMap, add
 * or overwrite display keys, and give the maps to a SimpleAdapter that binds each named key to a
 * view id in a row layout. Each item's conversion runs in its own try block, so an exception is
 * printed and that item is left out while the rest of the list still loads.
 */
package com.dalvovan.llyz.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.adapter.BlackSwipeAdapter;
import com.dalvovan.llyz.adapter.OrderSwipeAdapter;
import com.dalvovan.llyz.adapter.SendSureSwipeAdapter;
import com.dalvovan.llyz.adapter.TakeSwipeAdapter;
import com.dalvovan.llyz.constant.Constants;
import com.dalvovan.llyz.entity.BackReasonAndOrderEntity;
import com.dalvovan.llyz.entity.BlackUserEntity;
import com.dalvovan.llyz.entity.CompanyEntity;
import com.dalvovan.llyz.entity.MessageEntity;
import com.dalvovan.llyz.entity.MonthBillDetailEntity;
import com.dalvovan.llyz.entity.MonthBillEntity;
import com.dalvovan.llyz.entity.OrderEntity;
import com.dalvovan.llyz.entity.SearchStatusEntity;
import com.dalvovan.llyz.entity.SuggestEntity;
import com.dalvovan.llyz.util.MapUtils;
import com.dalvovan.llyz.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表加载工具类
 */
public class ListTool {
    //获取SwipeListView适配器
    public static OrderSwipeAdapter getOrderAdapter(Context context, SwipeListView listView,
                                                    List<OrderEntity> orderEntities, OrderSwipeAdapter.IOnItemRightClickListener iOnItemRightClickListener){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

        for(int i=0;i<orderEntities.size();i++){
            try {
                OrderEntity bean=orderEntities.get(i);
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // listView is read only for its right-view width, which the adapter receives along with
        // the listener and the entity list itself.
        return new OrderSwipeAdapter(context,listView.getRightViewWidth(),iOnItemRightClickListener,orderEntities);
    }
    //获取待收货SwipeListView适配器
    public static TakeSwipeAdapter getOrderTakeAdapter(Context context, SwipeListView listView,
                                                       List<OrderEntity> orderEntities,
                                                       TakeSwipeAdapter.IOnItemRightClickListener deleteListener,
                                                       TakeSwipeAdapter.IOnItemRightClickListener takeListener){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

        for(int i=0;i<orderEntities.size();i++){
            try {
                OrderEntity bean=orderEntities.get(i);
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The delete listener is passed before the take listener, the order in which this
        // adapter's constructor takes them.
        return new TakeSwipeAdapter(context,listView.getRightViewWidth(),deleteListener,takeListener,orderEntities);
    }
    //获取待签收SwipeListView适配器
    public static SendSureSwipeAdapter getOrderSureAdapter(Context context, SwipeListView listView,
                                                    List<OrderEntity> orderEntities, SendSureSwipeAdapter.IOnItemRightClickListener iOnItemRightClickListener){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

        for(int i=0;i<orderEntities.size();i++){
            try {
                OrderEntity bean=orderEntities.get(i);
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same pattern as the order adapter, with the adapter used for orders awaiting signature.
        return new SendSureSwipeAdapter(context,listView.getRightViewWidth(),iOnItemRightClickListener,orderEntities);
    }
    //获取查询列表适配器(所有状态)
    public static BaseAdapter getSearchAllAdapter(Context context, List<OrderEntity> orderEntities){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        // One row map per order; a failure for one order, such as a null company, skips only that
        // order.
        for(int i=0;i<orderEntities.size();i++){
            try {
                OrderEntity bean=orderEntities.get(i);
                CompanyEntity companyEntity=bean.getCompany();

                Map<String, Object> stringObjectMap = MapUtils.beanToMap(bean);
                // Company is overwritten with the company's short name so the row shows readable
                // text instead of the company object.
                stringObjectMap.put("Company",companyEntity.getShortName());
                // The map is added before the status lookup, so if the lookup throws, the row
                // still appears, only without StatusShow.
                data.add(stringObjectMap);

                SearchStatusEntity searchStatusEntity=null;
                // The loop does not stop at a match, so if several entries share a value, the last
                // one wins. Values are compared by their string forms: a Status of 3 matches an
                // entry whose value prints as "3", whatever the two types are.
                for(SearchStatusEntity sc:Constants.searchStatusEntities){
                    if(sc.getStatusValue().toString().equals(stringObjectMap.get("Status").toString())){
                        searchStatusEntity=sc;
                    }
                }
                // The status goes into the order's own row. With no matching status entry the row
                // shows "未知状态" rather than an empty field.
                stringObjectMap.put("StatusShow",searchStatusEntity!=null ?searchStatusEntity.getStatusDesc():"未知状态");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keys and view ids pair by position, CupboardNo with order_cup_board_no, ExpressNo with
        // order_number and so on, so both arrays must keep the same length and order.
        return new SimpleAdapter(context,data,R.layout.item_result_all,new String[]{
                "CupboardNo","ExpressNo","Company","StatusShow"
        },new int[]{
                R.id.order_cup_board_no,R.id.order_number,R.id.order_company,R.id.order_status
        });
    }
    //获取查询列表适配器
    public static BaseAdapter getSearchAdapter(Context context, List<OrderEntity> orderEntities){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        for(int i=0;i<orderEntities.size();i++){
            try {
                OrderEntity bean=orderEntities.get(i);
                CompanyEntity companyEntity=bean.getCompany();

                Map<String, Object> stringObjectMap = MapUtils.beanToMap(bean);
                stringObjectMap.put("Company",companyEntity.getShortName());
                for(SearchStatusEntity sc:Constants.searchStatusEntities){
                    // On a match, the raw Status in the map is replaced by its description; with
                    // no match, the raw value stays and is shown as text.
                    if(sc.getStatusValue()==bean.getStatus()){
                        stringObjectMap.put("Status", sc.getStatusDesc());
                    }
                }
                // Unlike the all-status list, the row is added only after the lookup, so an
                // exception at any step drops the whole order.
                data.add(stringObjectMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // StatusDateTime and RecipientPhone come straight from the bean map, so these keys must
        // match the names beanToMap produces.
        return new SimpleAdapter(context,data,R.layout.item_result,new String[]{
                "CupboardNo","ExpressNo","Company","Status","StatusDateTime","RecipientPhone"
        },new int[]{
                R.id.order_cup_board_no,R.id.order_number,R.id.order_company,
                R.id.order_status,R.id.order_receive_time,R.id.order_receive_phone
        });
    }
    //获取消息列表适配器
    public static BaseAdapter getMessageAdapter(final Context context, List<MessageEntity> messages){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        for(int i=0;i<messages.size();i++){
            try {
                MessageEntity bean=messages.get(i);
                Map<String,Object> maps=MapUtils.beanToMap(bean);
                // A sign of 0 marks an unread message; any other value counts as read.
                if(bean.getMessageSign()==0) {
                    // The icon bitmap is decoded from resources again for every message.
                    maps.put("Sign", BitmapFactory.decodeResource(context.getResources(), R.drawable.message));
                    // The content goes under one of two keys, so only one of the two text views
                    // gets it; SimpleAdapter shows empty text for the key that is absent.
                    maps.put("Message",bean.getMessageContent());
                }else {
                    maps.put("Sign", BitmapFactory.decodeResource(context.getResources(), R.drawable.read_message));
                    maps.put("MessageRead",bean.getMessageContent());
                }
                data.add(maps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleAdapter simpleAdapter=new SimpleAdapter(context,data,R.layout.item_message,new String[]{
                "Message","MessageRead","Sign"
        },new int[]{
                R.id.message_content,R.id.message_content_read,R.id.message_sign
        });
        // SimpleAdapter cannot put a Bitmap into an ImageView by itself, so this binder does it;
        // returning false for anything else leaves text fields to the default binding.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // Only an ImageView paired with a Bitmap value is handled here.
                if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                    ImageView iv = (ImageView) view;
                    Bitmap bmp = (Bitmap) data;
                    iv.setImageBitmap(bmp);
                    return true;
                }
                return false;
            }
        });
        return simpleAdapter;
    }
    //获取黑名单列表适配器
    public static BlackSwipeAdapter getBlackAdapter(Context context, SwipeListView listView,
                                                    List<BlackUserEntity> blackUserEntities, BlackSwipeAdapter.IOnItemRightClickListener iOnItemRightClickListener){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

        for(int i=0;i<blackUserEntities.size();i++){
            try {
                BlackUserEntity bean=blackUserEntities.get(i);
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BlackSwipeAdapter(context,listView.getRightViewWidth(),iOnItemRightClickListener,blackUserEntities);
    }
    //获取快递月结列表适配器
    public static BaseAdapter getMonthBillAdapter(Context context, List<MonthBillEntity> bills){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        for(int i=0;i<bills.size();i++){
            try {
                MonthBillEntity bean=bills.get(i);
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Shows the balance date with sent and received counts; the key spellings, ReciveCount
        // included, must match those in the maps beanToMap builds.
        return new SimpleAdapter(context,data,R.layout.item_month_bill,new String[]{
                "BalanceDate","SentCount","ReciveCount"
        },new int[]{
                R.id.bill_order,R.id.bill_send, R.id.bill_recive
        });
    }
    //获取快递月结详情列表适配器
    public static BaseAdapter getMonthBillDetailAdapter(Context context, List<MonthBillDetailEntity> bills){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        for(int i=0;i<bills.size();i++){
            try {
                MonthBillDetailEntity bean=bills.get(i);
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same counts as the monthly list, but the first column is the company name instead of the
        // date.
        return new SimpleAdapter(context,data,R.layout.item_month_detail_bill_2,new String[]{
                "CompanyName","SentCount","ReciveCount"
        },new int[]{
                R.id.bill_company,R.id.bill_send, R.id.bill_recive
        });
    }

    //获取建议反馈适配器
    public static BaseAdapter getSuggestAdapter(Context context, List<SuggestEntity> suggestEntities){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

        for(int i=0;i<suggestEntities.size();i++){
            try {
                SuggestEntity bean=suggestEntities.get(i);
                Map<String,Object> maps=MapUtils.beanToMap(bean);
                // equals is called on getIsReply, so a null reply flag throws and drops this
                // suggestion from the list.
                if(bean.getIsReply().equals("1")){
                    maps.put("Sign","【已回复】");
                }
                // A non-empty name N becomes "N 回复："; with an empty name, the StaffName value from
                // the bean map is left unchanged.
                if(!StringUtils.isEmpty(bean.getStaffName())){
                    maps.put("StaffName",bean.getStaffName() + " 回复：");
                }
                data.add(maps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new SimpleAdapter(context,data,R.layout.item_suggest,new String[]{
                "MessageContent","CreateTime","StaffName",
                "ReplyContent"
        },new int[]{
                R.id.suggest_content,R.id.suggest_date,R.id.reply_name,
                R.id.reply_content
        });
    }

    //获取退货订单列表适配器
    public static BaseAdapter getBackOrderAdapter(Context context, List<BackReasonAndOrderEntity> backResonAndOrderEntities){
        List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();

        for(int i=0;i<backResonAndOrderEntities.size();i++){
            try {
                // Only the order part of each pair becomes a row; the reason is not shown.
                OrderEntity bean=backResonAndOrderEntities.get(i).getOrderEntity();
                data.add(MapUtils.beanToMap(bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new SimpleAdapter(context,data,R.layout.item_order_bak,new String[]{
                "CupboardNo","ExpressNo","RecipientPhone"
        },new int[]{
                R.id.order_cup_board_no,R.id.order_number, R.id.order_phone
        });
    }
}
