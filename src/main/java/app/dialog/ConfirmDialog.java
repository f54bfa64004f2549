/*
 * Wraps the dialog_confirm layout in the Theme_Dialog style. It exposes the title view and the two
 * button text views, so callers set their text and click handlers themselves.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.pellera.android.R;

public class ConfirmDialog extends BaseDialog
{
    private TextView leftView;
    private TextView rightView;

    private TextView titleView;

    public ConfirmDialog(Context parent)
    {
        super(parent, R.layout.dialog_confirm, R.style.Theme_Dialog);
    }

    /**
     * Looks up the three views by id; until initViews has run, the getters return null.
     */
    @Override
    protected void initViews(Context context, View rootView)
    {
        this.titleView = rootView.findViewById(R.id.confirm_title);
        this.leftView = rootView.findViewById(R.id.confirm_left);
        this.rightView = rootView.findViewById(R.id.confirm_right);
    }

    public TextView getLeftView()
    {
        return leftView;
    }

    public TextView getRightView()
    {
        return rightView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
