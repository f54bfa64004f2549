/*
 * Sets the text and puts the cursor after its last character, or at 0 for null.
 */
package app.util;

import android.widget.EditText;

public class EditTextUtils {

    public static void setTextAndSelectEnd(EditText editText, String text) {
        editText.setText(text);
        editText.setSelection(text == null ? 0 : text.length());
    }
}
