/*
 * Stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker), which is not served
 * here: a small date dialog with the members that the app calls.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateReset() {
    }

    public void onDateTimeCancel() {
    }
}
