/*
 * Simple message dialog whose confirm control is labelled from know_word and closes the dialog;
 * callers set the message through the TextView that getTitleView returns.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.pellera.android.R;

/**
 * 消息对话框
 */
public class MessageDialog extends BaseDialog {
  private TextView titleText;
  private TextView confirmButton;

  public MessageDialog(Context context) {
    super(context, R.layout.dialog_message, R.style.ApplyDialog_NoBackground);
  }
  
  @Override
  protected void initViews(Context context, View rootView) {
    titleText = (TextView) rootView.findViewById(R.id.dialog_message_title);

    confirmButton = (TextView) rootView.findViewById(R.id.dialog_message_confirm);
    confirmButton.setText(R.string.know_word);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }
  
  /**
   * Returns the view itself, so the caller can set its text or style either before or after show.
   */
  public TextView getTitleView() {
    return titleText;
  }
}
