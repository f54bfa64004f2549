/*
 * Stand-in for AigeStudio's WheelDatePicker (com.aigestudio.wheelpicker.widgets.WheelDatePicker),
 * which no registry serves. Not that library: a row of three WheelPickers (year, month, day) with
 * their unit labels, and the members the app calls. Months run 1 to 12; the days follow the
 * picked year and month.
 */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {
    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private final TextView yearText;
    private final TextView monthText;
    private final TextView dayText;
    private int yearStart = 1900;
    private int yearEnd;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        yearPicker = addPicker(context);
        yearText = addLabel(context, "年");
        monthPicker = addPicker(context);
        monthText = addLabel(context, "月");
        dayPicker = addPicker(context);
        dayText = addLabel(context, "日");

        monthPicker.setData(range(1, 12));
        Calendar today = Calendar.getInstance();
        yearEnd = today.get(Calendar.YEAR);
        yearPicker.setData(range(yearStart, yearEnd));
        setSelectedYear(today.get(Calendar.YEAR));
        setSelectedMonth(today.get(Calendar.MONTH) + 1);
        setSelectedDay(today.get(Calendar.DAY_OF_MONTH));
    }

    private WheelPicker addPicker(Context context) {
        WheelPicker picker = new WheelPicker(context);
        picker.setOnItemSelectedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView addLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker != dayPicker) {
            updateDays();
        }
    }

    private void updateDays() {
        int day = getCurrentDay();
        int max = new GregorianCalendar(getCurrentYear(), getCurrentMonth() - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setData(range(1, max));
        dayPicker.setSelectedItemPosition(Math.min(day, max) - 1);
    }

    private void updateYears(int start, int end) {
        int year = getCurrentYear();
        yearStart = start;
        yearEnd = end;
        yearPicker.setData(range(yearStart, yearEnd));
        setSelectedYear(year);
    }

    public void setYearStart(int start) {
        updateYears(start, yearEnd);
    }

    public void setYearEnd(int end) {
        updateYears(yearStart, end);
    }

    public int getCurrentYear() {
        return yearStart + yearPicker.getCurrentItemPosition();
    }

    public int getCurrentMonth() {
        return monthPicker.getCurrentItemPosition() + 1;
    }

    public int getCurrentDay() {
        return dayPicker.getCurrentItemPosition() + 1;
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(year - yearStart);
        updateDays();
    }

    public void setSelectedMonth(int month) {
        monthPicker.setSelectedItemPosition(month - 1);
        updateDays();
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1);
    }

    public TextView getTextViewYear() {
        return yearText;
    }

    public TextView getTextViewMonth() {
        return monthText;
    }

    public TextView getTextViewDay() {
        return dayText;
    }

    public void setAtmospheric(boolean atmospheric) {
        yearPicker.setAtmospheric(atmospheric);
        monthPicker.setAtmospheric(atmospheric);
        dayPicker.setAtmospheric(atmospheric);
    }

    public void setCurved(boolean curved) {
        yearPicker.setCurved(curved);
        monthPicker.setCurved(curved);
        dayPicker.setCurved(curved);
    }

    public void setCyclic(boolean cyclic) {
        yearPicker.setCyclic(cyclic);
        monthPicker.setCyclic(cyclic);
        dayPicker.setCyclic(cyclic);
    }

    public void setItemTextColor(int color) {
        yearPicker.setItemTextColor(color);
        monthPicker.setItemTextColor(color);
        dayPicker.setItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        yearPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
    }

    public void setItemTextSize(int size) {
        yearPicker.setItemTextSize(size);
        monthPicker.setItemTextSize(size);
        dayPicker.setItemTextSize(size);
    }
}
