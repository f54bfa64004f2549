/*
 * Base for bottom-anchored wheel pickers. initViews first sizes the window, then lets the subclass
 * find its wheelPicker and fill it, then wires the views with ids cancel and confirm, which each
 * subclass layout must therefore contain. Subclasses supply the layout and the onCancel and
 * onConfirm actions.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import app.util.ScreenUtils;

import me.pellera.android.R;

public abstract class PickerDialog extends BaseDialog
{
    private TextView cancelView;
    private TextView confirmView;

    /**
     * Assigned by subclasses in initView; PickerDialog itself never reads it.
     */
    protected WheelPicker wheelPicker;

    public PickerDialog(Context parent, int layoutId)
    {
        super(parent, layoutId, R.style.CenterDialog);
    }

    @Override
    protected void initViews(Context context, View rootView)
    {
        setupWindow(context, rootView);
        initView(context, rootView);
        bindButtons(context, rootView);
    }

    protected abstract void initView(Context context, View rootView);

    protected abstract void onCancel();

    protected abstract void onConfirm();

    protected void bindButtons(Context context, View rootView)
    {
        View.OnClickListener listener;
        cancelView = rootView.findViewById(R.id.cancel);
        listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel dismisses first and only then calls onCancel, so the subclass callback
                // runs against an already dismissed dialog.
                PickerDialog.this.dismiss();
                PickerDialog.this.onCancel();
            }
        };
        cancelView.setOnClickListener(listener);
        confirmView = rootView.findViewById(R.id.confirm);
        listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirm does not dismiss; closing after a confirm is left to onConfirm or its
                // listener.
                PickerDialog.this.onConfirm();
            }
        };
        confirmView.setOnClickListener(listener);
    }

    protected void setupWindow(Context context, View rootView)
    {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity plus a width equal to the screen width from ScreenUtils makes the window
        // a full-width sheet at the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = ScreenUtils.getScreenWidth(context);
        window.setAttributes(params);
    }
}
