/*
 * Picker offering two fixed relation labels, mother then father. On confirm it hands the label at
 * the wheel's current position to a RelationSelectListener; on cancel it only notifies that
 * listener.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;

public class ParentPickerDialog extends PickerDialog
{

    public ParentPickerDialog(Context parent)
    {
        super(parent, R.layout.dialog_picker_parent);
    }

    @Override
    protected void initView(Context context, View rootView)
    {
        wheelPicker = rootView.findViewById(R.id.parent_select_picker);
        // items is rebuilt on each initView call and is the same list given to the wheel, so a
        // wheel position indexes straight into it: position 1 yields the father label.
        items = new ArrayList<>();
        items.add("妈妈");
        items.add("爸爸");
        wheelPicker.setData(items);
    }

    @Override
    protected void onCancel()
    {
        if (this.listener != null) {
            this.listener.onCancel(this);
        }
    }

    /**
     * The selected relation is read only when a listener is set; with no listener, confirming does
     * nothing here.
     */
    @Override
    protected void onConfirm()
    {
        if (this.listener != null) {
            int selectedIndex = wheelPicker.getCurrentItemPosition();
            this.listener.onConfirm(this, items.get(selectedIndex));
        }
    }

    private RelationSelectListener listener;

    private List<String> items;

    public void setListener(RelationSelectListener listener)
    {
        this.listener = listener;
    }

    public interface RelationSelectListener
    {
        void onConfirm(ParentPickerDialog dialog, String relation);

        void onCancel(ParentPickerDialog dialog);
    }
}
