/*
 * Base class for the app's custom dialogs. The constructor creates an Android Dialog with the
 * given style, inflates the layout resource as its content, makes it cancelable and then calls the
 * subclass's initViews with the root view. Subclasses adjust the window and views through the
 * protected dialog field and the helpers here. show and dismiss swallow any Throwable that the
 * underlying calls raise.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * 对话框基础类
 */
public abstract class BaseDialog {
  /**
   * Held weakly so that this object does not keep its context alive; getContext returns null once
   * the context is collected.
   */
  private WeakReference<Context> contextRef;
  protected Dialog dialog;
  
  public BaseDialog(Context context, int resId, int styleId) {
    contextRef = new WeakReference<Context>(context);
    
    Dialog dlg = new Dialog(context, styleId);
    dialog = dlg;
    
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(resId, null, false);
    dlg.setContentView(view);
    
    dlg.setCancelable(true);

    // Runs before the subclass constructor body, so fields that a subclass assigns after super()
    // are still unset inside initViews.
    initViews(context, view);
  }
  
  public void dismiss() {
    try {
      if (dialog != null) {
        // cancel also fires any listener passed to setOnCancelListener before the dialog is
        // dismissed.
        dialog.cancel();
      }
    } catch (Throwable e) {
      // do nothing
    }
  }
  
  public Context getContext() {
    return contextRef != null ? contextRef.get() : null;
  }
  
  protected abstract void initViews(Context context, View rootView);
  
  public void setCancelable(boolean cancelable) {
    dialog.setCancelable(cancelable);
  }

  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    dialog.setOnCancelListener(listener);
  }
  
  public void setWidthRatio(float ratio) {
    Window window = dialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    
    // For example, a ratio of 0.9 on a 1080px-wide screen gives a width of 972px.
    params.width = (int) (ScreenUtils.getScreenWidth(getContext())
      * ratio);
    window.setAttributes(params);
  }
  
  public void show() {
    try {
      if (dialog != null) {
        dialog.show();
      }
    } catch (Throwable e) {
      // do nothing
    }
  }
}
