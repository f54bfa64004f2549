/*
 * Tip dialog whose body is a vertical list of text blocks added at run time, closed by its confirm
 * button. initViews reads colors, text size and spacing from resources and finds the container.
 * addLinkText wraps the whole string in a link-colored span and passes it to addSpannableText.
 * That method builds a centered, selectable, bold TextView and appends it with an 8dp top margin.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtils;

import me.pellera.android.R;

/**
 * 消息对话框
 */
public class RichTextDialog extends BaseDialog {
  private LinearLayout container;
  private int linkColor;
  private int textColor;
  private int textSize;
  private int topMargin;
  
  public RichTextDialog(Context context) {
    super(context, R.layout.dialog_tip, R.style.TipDialogStyle);
  }
  
  private void addSpannableText(SpannableString ss, int size, boolean bold) {
    TextView view = new TextView(getContext());
    view.setGravity(Gravity.CENTER);
    view.setText(ss);
    view.setTextColor(textColor);
    // The size is given in raw pixels because it comes from getDimensionPixelSize; the default sp
    // unit would scale it a second time.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    view.setTextIsSelectable(true);
    
    if (bold) {
      view.setTypeface(view.getTypeface(), Typeface.BOLD);
    }
    
    addItemView(view);
  }
  
  private void addItemView(View view) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT);
    // Every block gets this margin, including the first, so the first block also sits 8dp below
    // the top of the container.
    params.topMargin = topMargin;
    container.addView(view, params);
  }
  
  @Override
  protected void initViews(Context context, View rootView) {
    setWidthRatio(0.8f);
    Resources res = context.getResources();
    textColor = res.getColor(R.color.text_normal);
    linkColor = res.getColor(R.color.app_blue);
    textSize = res.getDimensionPixelSize(R.dimen.message_text_size);
    res.getDimensionPixelSize(R.dimen.link_text_size);
    topMargin = DisplayUtils.dpToPx(context, 8);
    
    container = (LinearLayout) rootView.findViewById(R.id.rich_text_dialog_container);
    
    Button button = (Button) rootView.findViewById(R.id.dialog_message_confirm);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }
  
  public void addLinkText(String text) {
    SpannableString ss = new SpannableString(text);
    // The span covers the whole string and draws over the text_normal base color set on the view,
    // so the text appears in app_blue; an empty string yields an empty block.
    ss.setSpan(new ForegroundColorSpan(linkColor),
      0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    addSpannableText(ss, textSize, true);
  }
}
