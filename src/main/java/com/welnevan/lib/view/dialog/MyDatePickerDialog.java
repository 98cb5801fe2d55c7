package com.welnevan.lib.view.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker dialog that reports the date as strings: the year, and the month (1-12) and day
 * with two digits.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, String year, String month, String day);
    }

    /**
     * @param monthOfYear 0-11, as Calendar.MONTH
     * @param allowFuture false limits the choice to today or earlier (birthdays)
     */
    public MyDatePickerDialog(Context context, int theme, final OnDateSetListener listener, int year, int monthOfYear,
                              int dayOfMonth, boolean allowFuture) {
        super(context, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // The picker's month is 0-based: month 0, day 5 give "01" and "05".
                listener.onDateSet(view, String.valueOf(y), String.format("%02d", m + 1), String.format("%02d", d));
            }
        }, year, monthOfYear, dayOfMonth);
        if (!allowFuture) {
            // Capped at the current moment, so today can be chosen but no later day.
            getDatePicker().setMaxDate(System.currentTimeMillis());
        }
    }
}
