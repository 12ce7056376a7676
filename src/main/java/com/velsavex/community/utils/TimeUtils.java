/*
 * Shows a light-themed date picker that opens at the given Calendar's date. It writes the chosen
 * date into the TextView in black, formatted with a midnight time. Days before today cannot be
 * picked.
 */
package com.velsavex.community.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static void showDatePickerDialog(Context  context,final TextView tv, Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int day) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The Date constructor takes the year minus 1900 and a zero-based month,
                        // which matches the zero-based month that DatePicker reports. The time
                        // fields are zero, so the formatted text always ends in 00:00:00.
                        Date d = new Date((year-1900),month,day);
                        String time = sdf.format(d);
                        System.out.println(time);
                        tv.setTextColor(Color.parseColor("#000000"));
                        tv.setText(time);
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
//        设置最小日期
        DatePicker picker = dialog.getDatePicker();
        // The minimum is one second before now, so today stays selectable while earlier days are
        // blocked.
        picker.setMinDate(System.currentTimeMillis() - 1000);
    }
}
