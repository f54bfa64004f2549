/*
 * Two-option gender wheel built on PickerDialog. initView fills the inherited wheelPicker from the
 * options list. On confirm the listener receives the string at the wheel's current position, while
 * cancel only passes the dialog to the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;

public class GenderPickerDialog extends PickerDialog {
  private GenderPickerListener listener;
  private List<String> options;
  
  public GenderPickerDialog(Context context) {
    super(context, R.layout.dialog_gender_picker);  
  }
  
  @Override
  protected void initView(Context context, View rootView) {
    wheelPicker = (WheelPicker) rootView.findViewById(R.id.picker_gender);
    
    // The order matters: onConfirm maps wheel position 0 to 女 and position 1 to 男 through
    // options.get.
    options = new ArrayList<String>();
    options.add("女");
    options.add("男");

    wheelPicker.setData(options);
  }
  
  @Override
  protected void onCancel() {
    if (listener != null) {
      listener.onCancel(this);
    }
  }

  @Override
  protected void onConfirm() {
    if (listener != null) {
      int index = wheelPicker.getCurrentItemPosition();
      listener.onGenderSelected(this, options.get(index));
    }
  }

  public void setListener(GenderPickerListener listener) {
    this.listener = listener;
  }
  
  public interface GenderPickerListener {
    void onCancel(GenderPickerDialog dialog);
    void onGenderSelected(GenderPickerDialog dialog, String gender);
  }
}
