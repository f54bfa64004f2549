/*
 * Wheel-based date picker built on PickerDialog. initView styles a WheelDatePicker and limits its
 * years to the range from 2000 to the current year. setDate preselects a date, and the overridden
 * onCancel and onConfirm hooks forward to the DatePickerListener. On confirm the listener receives
 * the year, month and day that the wheels currently report.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;

import app.util.DisplayUtils;

import java.util.Calendar;

import me.pellera.android.R;

public class DatePickerDialog extends PickerDialog {
  private WheelDatePicker datePicker;
  private DatePickerListener listener;
  
  public DatePickerDialog(Context context) {
    super(context, R.layout.dialog_date_picker);
  }
  
  @Override
  protected void initView(Context context, View rootView) {
    datePicker = (WheelDatePicker) rootView.findViewById(R.id.date_picker);
    datePicker.setAtmospheric(true);
    datePicker.setCurved(true);
    datePicker.setCyclic(true);
    
    Resources res = context.getResources();
    datePicker.setItemTextColor(res.getColor(R.color.text_normal));
    
    int highlightColor = res.getColor(R.color.text_highlight);
    datePicker.setSelectedItemTextColor(highlightColor);
    
    datePicker.setItemTextSize(DisplayUtils.spToPx(context, 18));
    
    datePicker.getTextViewYear().setTextColor(highlightColor);
    datePicker.getTextViewMonth().setTextColor(highlightColor);
    datePicker.getTextViewDay().setTextColor(highlightColor);
    
    datePicker.setYearStart(2000);
    Calendar calendar = Calendar.getInstance();
    // The end year is read once from the system calendar when the view is set up, not each time
    // the dialog is shown.
    datePicker.setYearEnd(calendar.get(Calendar.YEAR));
  }

  @Override
  protected void onCancel() {
    if (listener != null) {
      listener.onCancel(this);
    }
  }

  @Override
  protected void onConfirm() {
    // Without a listener the wheels are not read at all.
    if (listener != null) {
      int year = datePicker.getCurrentYear();
      int month = datePicker.getCurrentMonth();
      int day = datePicker.getCurrentDay();
      listener.onDateSelected(this, year, month, day);
    }
  }

  public void setListener(DatePickerListener listener) {
    this.listener = listener;
  }
  
  /**
   * datePicker is only created in initView, which runs during construction, so this works on any
   * constructed dialog.
   */
  public void setDate(int year, int month, int day) {
    datePicker.setSelectedYear(year);
    datePicker.setSelectedMonth(month);
    datePicker.setSelectedDay(day);
  }
  
  public interface DatePickerListener {
    void onCancel(DatePickerDialog dialog);
    void onDateSelected(DatePickerDialog dialog, int year, int month, int day);
  }
}
