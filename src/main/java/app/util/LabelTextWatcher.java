/*
 * TextWatcher that only acts once an edit is complete, switching a label's visibility from the
 * length of the field's text.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a field's label above it while the field has text, and hides it while it is empty.
 */
public class LabelTextWatcher implements TextWatcher {

    private final TextView label;

    public LabelTextWatcher(TextView label) {
        this.label = label;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE keeps the label's space, so the field does not move when text
        // first appears or is cleared.
        label.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
