/*
 * A string ArrayAdapter whose filter matches typed text against the last four digits of each
 * 11-character entry in Constants.phoneData. performFiltering builds the list of matches, then
 * publishResults replaces the adapter's items with them, and the list shows those items.
 */
package com.dalvovan.llyz.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.dalvovan.llyz.constant.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * description for phone's list
 *
 */
public class PhoneAdapter extends ArrayAdapter<String> {
    /**
     * Set by most constructors but overwritten with Constants.phoneData at the start of every
     * filter run, so only that static list is searched.
     */
    List<String> phones = new ArrayList<String>();
    /**
     * A new list on every run, handed out as that run's results, so a later run never changes the
     * list that the UI thread is still publishing.
     */
    List<String> temp = new ArrayList<String>();


    /**
     * This constructor leaves phones as an empty list until the first filter run.
     */
    public PhoneAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PhoneAdapter(Context context, int resource, int textViewResourceId, List<String> phones) {
        super(context, resource, textViewResourceId);
        this.phones = phones;
    }


    public PhoneAdapter(Context context, int resource, int textViewResourceId, List<String> objects, List<String> phones) {
        super(context, resource, textViewResourceId, objects);
        this.phones = phones;
    }

    public PhoneAdapter(Context context, int resource, int textViewResourceId, String[] objects, List<String> phones) {
        super(context, resource, textViewResourceId, objects);
        this.phones = phones;
    }

    public PhoneAdapter(Context context, int resource, List<String> phones) {
        super(context, resource);
        this.phones = phones;
    }

    public PhoneAdapter(Context context, int resource, List<String> objects, List<String> phones) {
        super(context, resource, objects);
        this.phones = phones;
    }

    public PhoneAdapter(Context context, int resource, String[] objects, List<String> phones) {
        super(context, resource, objects);
        this.phones = phones;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is built on every getFilter call.
        Filter filter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Items are already Strings, so the chosen one is inserted as is.
                return (String) resultValue;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this method on a worker thread and reads the shared static list on
                // each run.
                phones = Constants.phoneData;
                FilterResults results;
                if (constraint != null) {
                    temp = new ArrayList<String>();
                    // match the last four digits of 11-digit numbers
                    for (String phone : phones) {
                        // Entries not exactly 11 characters long are skipped. For entry
                        // "99900005678", substring(7) is "5678", so "67" matches and "56789" does
                        // not.
                        if(phone.length()==11){
                        if (phone.substring(7).contains(constraint)) {
                            temp.add(phone);
                        }
                        }
                    }
                    results = new FilterResults();
                    results.values = temp;
                    results.count = temp.size();
                } else {
                    // A null constraint yields empty results with count 0, so publishResults
                    // leaves the items unchanged.
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<String> filterList = (ArrayList<String>) results.values;
                // Only a non-empty result replaces the items; with no match the previous
                // suggestions stay. The adapter is notified after each add.
                if (results != null && results.count > 0) {
                    clear();
                    for (String people : filterList) {
                        add(people);
                        notifyDataSetChanged();
                    }
                }
            }
        };
        return filter;
    }
}
