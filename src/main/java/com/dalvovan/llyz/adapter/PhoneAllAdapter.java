/*
 * Builds a de-duplicated list of suggestion strings from courier records and serves it to an
 * autocomplete-style ArrayAdapter. The constructor fills phones once, each entry being the mobile
 * followed by courier code and short name in parentheses. The Filter from getFilter runs
 * performFiltering to collect entries containing the typed text, then publishResults replaces the
 * adapter's shown items with that result. phones is the full source and is only assigned in the
 * constructor, while temp holds just the latest filter result.
 */
package com.dalvovan.llyz.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.dalvovan.llyz.entity.CourierEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Description: 手机号自动加载适配器
 */
public class PhoneAllAdapter extends ArrayAdapter<String> implements Filterable {

    // 适配器中所有的数据
    private List<String> phones = new ArrayList<String>();
    private List<String> temp = new ArrayList<String>();

    private List<CourierEntity> courierEntities = new ArrayList<CourierEntity>();

    public PhoneAllAdapter(Context context, List<CourierEntity> courierEntities, int resource) {
        super(context, resource);
        for(CourierEntity courierEntity : courierEntities) {
            // Each entry reads mobile(code shortName), so a typed fragment can match the code or
            // name as well as the number, e.g. "123(7 AB)".
            phones.add(courierEntity.getMobile() + "(" + courierEntity.getCourierCode() + " " + courierEntity.getShortName()+ ")");
        }
        // Two couriers with the same mobile, code and short name would give identical strings;
        // only the first one keeps its place.
        phones = removeDuplicateWithOrder(phones);
    }

    /**
     * Keeps the first occurrence of each element in original order, because HashSet.add returns
     * false for a repeat, e.g. [a, b, a, c] gives [a, b, c]; equality follows the elements' equals
     * and hashCode.
     */
    public static List removeDuplicateWithOrder(List li)
    {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = li.iterator(); iter.hasNext(); )
        {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    // 获取过滤器的方法
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results;
                // 假如搜索框中的内容不为空，就用用户输入的值去过滤数据源
                if (constraint != null) {
                    // A new temp on every pass is handed out as results.values, so a later pass
                    // never changes the list that the UI thread is still publishing.
                    temp = new ArrayList<String>();
                    for (String phone : phones) {
                        // contains is a case-sensitive substring match anywhere in the entry, not
                        // only at its start.
                        if (phone.contains(constraint))
                            temp.add(phone);
                    }
                    results = new FilterResults();
                    results.values = temp;
                    results.count = temp.size();
                } else {
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                List<String> filterList = (ArrayList<String>) results.values;
                // A pass that matches nothing has count 0, so the earlier items stay shown instead
                // of the list going empty.
                if (results != null && results.count > 0) {
                    clear();
                    for (String people : filterList) {
                        add(people);
                        notifyDataSetChanged();
                    }
                }

            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Entries are already strings, so choosing one puts the whole "mobile(code name)"
                // text into the input.
                return (String) resultValue;
            }

        };
    }


}
