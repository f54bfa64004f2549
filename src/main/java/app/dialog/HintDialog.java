package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DisplayUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import java.lang.ref.WeakReference;

import me.pellera.android.R;

/**
 * 提示信息弹框
 */
public class HintDialog {
  private AlertDialog.Builder builder;
  private WeakReference<Context> contextRef;
  private AlertDialog dialog;

  private HintContent content;
  // 是否启用灰色半透明蒙板
  private boolean dimEnabled = false;

  public HintDialog(Context context) {
    this(context, null);
  }

  public HintDialog(Context context, HintContent content) {
    contextRef = new WeakReference<Context>(context);

    builder = new AlertDialog.Builder(context);
    // The back key and outside taps cannot close the dialog. Only dismiss() does.
    builder.setCancelable(false);

    this.content = content;
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.hide();
      dialog.cancel();
    }
  }

  public void show() {
    // Every call builds and shows a new AlertDialog and replaces the stored reference, so the one
    // shown before is closed first. If the context has been collected, that dialog stays on screen
    // without this layout.
    dismiss();
    dialog = builder.show();
    Window window = dialog.getWindow();

    Context ctx = contextRef.get();
    if (ctx == null) {
      return;
    }


    LayoutInflater inflater = LayoutInflater.from(ctx);
    View layout = inflater.inflate(R.layout.dialog_hint, null);
    final ImageView loadingImage = (ImageView) layout.findViewById(R.id.hint_loading_image);
    // 启用加载动画
    final Animation loadingAnimation = AnimationUtils.loadAnimation(contextRef.get(), R.anim.rotate_hyloading);
    // The spin animation starts 200 ms after the dialog is shown.
    loadingImage.postDelayed(new Runnable() {
      @Override
      public void run() {
        loadingImage.startAnimation(loadingAnimation);
      }
    }, 200);

    TextView textView = (TextView) layout.findViewById(R.id.hint_loading_text);
    // When there is no content, or it is hidden or blank, the text is hidden and the window
    // shrinks to 60dp around the spinner.
    if (content == null || !content.visible || StringUtils.isBlank(content.text)) {
      // 不显示提示信息
      textView.setVisibility(View.GONE);
      WindowManager.LayoutParams p = window.getAttributes();
      p.width = DisplayUtils.dpToPx(ctx, 60);
      window.setAttributes(p);
    } else {
      textView.setText(content.text);
      textView.setGravity(content.gravity); // 文本内容对齐方式
    }

    window.setContentView(layout);
    window.setGravity(Gravity.CENTER);
    // Transparent window background, so only the inflated layout is visible.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // 是否开启背景灰色的蒙板效果
    if (!dimEnabled) {
      // 去掉灰色半透明蒙板
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    // Applied after the 60dp width, so a valid ratio overrides it. For example, 0.5 on a 1080px
    // screen gives 540px. Values outside (0, 1], such as the unset 0, keep the earlier width.
    if (content != null
      && content.widthRatio > 0
      && content.widthRatio <= 1) {
      WindowManager.LayoutParams p = window.getAttributes();
      p.width = (int) (ScreenUtils.getScreenWidth(ctx) * content.widthRatio);
      window.setAttributes(p);
    }
  }

  public static class HintContent {
    // 是否显示提示信息
    public boolean visible;
    // 提示内容
    public String text;
    // 文本内容对齐方式
    public int gravity;
    // 宽度占屏幕的比例
    public float widthRatio;
  }
}
