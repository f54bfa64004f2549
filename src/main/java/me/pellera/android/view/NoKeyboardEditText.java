/*
 * An EditText that handles each touch with its input type set to TYPE_NULL, so the touch itself
 * does not ask for the soft keyboard. Afterwards the cursor moves to the end, and a finger lift on
 * the focused field notifies the registered listener.
 */
package me.pellera.android.view;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

public class NoKeyboardEditText extends EditText {

    private OnEditClickListener callback;

    public NoKeyboardEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int inputType = this.getInputType();

        // The original type is saved and restored around super.onTouchEvent, so only the touch
        // handling sees TYPE_NULL.
        this.setInputType(InputType.TYPE_NULL);

        boolean ret = super.onTouchEvent(event);

        this.setInputType(inputType);

        this.setSelection(getText().length());

        if (event.getActionMasked() == MotionEvent.ACTION_UP && this.isFocused()) {
            if(callback != null) {
                callback.onEditClick(this);
            }
        }

        return ret;
    }


    public void setCallback(OnEditClickListener callback) {
        this.callback = callback;
    }

    public interface OnEditClickListener {
        void onEditClick(NoKeyboardEditText editText);
    }
}
