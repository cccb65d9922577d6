/*
 * Stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker), which is not served
 * here: a small date dialog with the members that the app calls.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker: 确定 sets the date, 重置 resets it, 取消 cancels.
 */
public class SlideDateTimePicker {

    public static final String TAG = "SlideDateTimePicker";

    private final FragmentManager fragmentManager;
    private final Date initialDate;
    private final SlideDateTimeListener listener;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        initialDate = builder.initialDate;
        listener = builder.listener;
    }

    public void show() {
        DateDialogFragment fragment = new DateDialogFragment();
        fragment.initialDate = initialDate == null ? new Date() : initialDate;
        fragment.listener = listener;
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private Date initialDate;
        private SlideDateTimeListener listener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class DateDialogFragment extends DialogFragment {
        Date initialDate = new Date();
        SlideDateTimeListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final DatePicker datePicker = new DatePicker(getActivity());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            return new AlertDialog.Builder(getActivity())
                    .setView(datePicker)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar chosen = Calendar.getInstance();
                            // The returned date always falls at midnight, because clear() zeroes
                            // the time fields and only the year, month and day are set again; this
                            // stub has only a date picker, unlike SlideDateTimePicker, which also
                            // lets the user choose a time of day.
                            chosen.clear();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            if (listener != null)
                                listener.onDateTimeSet(chosen.getTime());
                        }
                    })
                    .setNeutralButton("重置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onDateReset();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onDateTimeCancel();
                        }
                    })
                    .create();
        }
    }
}
