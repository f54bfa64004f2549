/*
 * Bottom sheet that lists options built at run time. initViews pins the window to the bottom at
 * full screen width and finds the vertical container. The add methods append text items, dividers
 * or arbitrary views to that container in call order. The text-item methods return the created
 * view so that callers can attach their own click handlers.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScreenUtils;

import me.pellera.android.R;

public class OptionListDialog extends BaseDialog {
  /**
   * These are static and set in the constructor after super returns, so they hold the resource
   * values of the most recently created dialog and are not yet set while initViews runs.
   */
  private static int dividerColor;
  private static int dividerHeight;
  private static int itemPadding;
  private LinearLayout container;
  
  public OptionListDialog(Context context) {
    super(context, R.layout.dialog_option_list, R.style.ApplyDialog_BottomUp);
    Resources res = context.getResources();
    itemPadding = res.getDimensionPixelSize(R.dimen.area_edge_spacing);
    dividerHeight = res.getDimensionPixelSize(R.dimen.divider_height);
    dividerColor = res.getColor(R.color.text_split_lines);
  }

  @Override
  protected void initViews(Context context, View rootView) {
    Window window = dialog.getWindow();  
    WindowManager.LayoutParams params = window.getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = ScreenUtils.getScreenWidth(context);
    window.setAttributes(params);
    
    container = (LinearLayout) rootView.findViewById(R.id.ol_item_containter);
  }
  
  public View addTextResource(int id) {
    // Resolves the string through the weakly held context from BaseDialog and then adds it like
    // any other text item.
    return addTextItem(getContext().getString(id));
  }
  
  public View addTextItem(String text) {
    TextView textView = new TextView(getContext());
    textView.setText(text);
    // Only the top and bottom get padding; the item fills the container width and its text is
    // centered.
    textView.setPadding(0, itemPadding, 0, itemPadding);
    textView.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    container.addView(textView, params);
    return textView;
  }
  
  public void addDivider() {
    View divider = new View(getContext());
    divider.setBackgroundColor(dividerColor);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
    container.addView(divider, params);
  }
  
  public void addView(View view) {
    container.addView(view, new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }
  
  /**
   * Lets callers supply their own margins or weight, whereas addView always uses full width and
   * wrap-content height.
   */
  public void addViewWithParams(View view, LinearLayout.LayoutParams params) {
    container.addView(view, params);
  }
}
