/*
 * Shows one row per courier as the mobile followed by the courier code and short name in brackets,
 * with the short name passed to TextViewUtil.boldChange to style the text.
 */
package com.dalvovan.llyz.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvovan.llyz.R;
import com.dalvovan.llyz.entity.CourierEntity;
import com.dalvovan.llyz.util.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CourierAdapter extends BaseAdapter {

    private List<CourierEntity> courierEntities = new ArrayList<CourierEntity>();
    private Context context;

    public CourierAdapter(Context context,List<CourierEntity> courierEntities) {
        this.context = context;
        this.courierEntities = courierEntities;
    }

    @Override
    public int getCount() {
        return courierEntities.size();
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
        if (convertView == null) {
            // A recycled row is reused as is; the text view is looked up again on each bind since
            // no holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_courier, null);
        }
        CourierEntity courierEntity = courierEntities.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        // For mobile "123", code "45" and short name "AB", the text is "123(45 AB)".
        String text = courierEntity.getMobile() + "("+ courierEntity.getCourierCode()+" "+ courierEntity.getShortName()+")";

        // boldChange receives the full text and the short name, and its result is shown as the row
        // text.
        SpannableStringBuilder ssb = TextViewUtil.boldChange(text, courierEntity.getShortName());
        textView.setText(ssb);
        return convertView;
    }
}
