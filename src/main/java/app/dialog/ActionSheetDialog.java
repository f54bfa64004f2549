/*
 * Bottom sheet with a positive and a negative button. initViews pins the window to the bottom edge
 * at full screen width. Each button reports to the listener given to setListener, if there is one,
 * and then dismisses the sheet.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.util.ScreenUtils;

import me.pellera.android.R;

public class ActionSheetDialog extends BaseDialog {
  /**
   * Read when a button is tapped rather than when the handlers are installed, so it can be set at
   * any time before the tap; if it is null, a tap only dismisses.
   */
  private ActionSheetListener listener;
  
  public ActionSheetDialog(Context context) {
    super(context, R.layout.dialog_action_sheet, R.style.ActionSheetDialogStyle);  
  }

  @Override
  protected void initViews(Context context, View rootView) {
    Window window = dialog.getWindow();  
    WindowManager.LayoutParams params = window.getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = ScreenUtils.getScreenWidth(context);
    window.setAttributes(params);
    
    Button btnPositive = (Button) rootView.findViewById(R.id.as_positive_button);
    btnPositive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onPositiveClick();
        }
        
        dismiss();
      }
    });
    
    Button btnNegative = (Button) rootView.findViewById(R.id.as_negative_button);
    btnNegative.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onNegativeClick();
        }
        
        dismiss();
      }
    });
  }
  
  public void setListener(ActionSheetListener listener) {
    this.listener = listener;
  }
  
  public interface ActionSheetListener {
    void onPositiveClick();
    void onNegativeClick();
  }
}
