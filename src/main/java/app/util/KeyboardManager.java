/*
 * Drives one custom keyboard view for a set of NoKeyboardEditText fields. Clicking a field makes
 * it current and, if no keyboard exists, builds a CustomKeyboardView from R.xml.hex in the
 * container; onKey then edits the current field. Done walks the fields in registration order and
 * on the last one calls onDone and hides. Hiding removes the view from the container and clears
 * the shared fields, so setContainer must come before the first click.
 */
package app.util;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.view.CustomKeyboardView;
import me.pellera.android.view.NoKeyboardEditText;

/**
 * 管理多个EditText的键盘
 */
public class KeyboardManager implements KeyboardView.OnKeyboardActionListener {
    /**
     * Registration order here is the order the Done key moves through.
     */
    private List<EditText> editTexts = new ArrayList<>();
    private ViewGroup container;
    private CustomKeyboardView keyboardView;
    private Keyboard keyboard;
    private EditText currentEditText;
    private Callback listener;
    /**
     * Runs on every click of a registered field; the keyboard is built and the listener told only
     * when none exists, so clicking another field while it shows just retargets it.
     */
    private NoKeyboardEditText.OnEditClickListener focusCallback = new NoKeyboardEditText.OnEditClickListener() {

        @Override
        public void onEditClick(NoKeyboardEditText noKeyboardEditText) {
            currentEditText = noKeyboardEditText;

            if (keyboardView == null) {
                keyboardView = new CustomKeyboardView(noKeyboardEditText.getContext(), null);
                keyboardView.setCallback(new CustomKeyboardView.LabelProvider() {
                    @Override
                    public String getLabel() {
                        // The current field is read on each request, so the label follows field
                        // switches and is empty while none is current.
                        return currentEditText != null ? currentEditText.getText().toString() : "";
                    }
                });
                keyboard = new Keyboard(noKeyboardEditText.getContext(), R.xml.hex);
                keyboardView.setKeyboard(keyboard);
                keyboardView.setPreviewEnabled(false);
                keyboardView.setOnKeyboardActionListener(KeyboardManager.this);

                if (container instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) container;
                    layout.addView(keyboardView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                }

                setKeyboardVisible(true);
            }

            // With three fields, clicking the third gives false and the other two give true.
            keyboardView.setHasNextEditText(editTexts.size() - 1 != editTexts.indexOf(currentEditText));

        }
    };

    private void moveToNextEditText() {
        int index = editTexts.indexOf(currentEditText);
        if (index == editTexts.size() - 1) {
            // 最后一个editText调用下一个，不需要切换，只需要隐藏键盘即可
            if (listener != null) {
                listener.onDone();
            }

            setKeyboardVisible(false);
        } else {
            EditText next = editTexts.get(index + 1);
            final EditText previous = currentEditText;
            // currentEditText moves before previous.clearFocus() because clearing focus runs the
            // focus listener for previous, and with previous no longer current that listener
            // leaves the keyboard shown.
            currentEditText = next;

            previous.clearFocus();
            next.requestFocus();

            keyboardView.setHasNextEditText(editTexts.size() - 1 != editTexts.indexOf(currentEditText));
        }
    }

    private void setKeyboardVisible(boolean visible) {
        // Dropping the view and keyboard makes isKeyboardShowing report false and makes the next
        // click build fresh ones.
        if (!visible) {
            this.container.removeView(keyboardView);
            currentEditText = null;
            keyboardView = null;
            this.keyboard = null;
        }
        // The listener hears every hide, but a show only when a new keyboard is built.
        if (this.listener != null) {
            listener.onKeyboardVisibilityChanged(visible);
        }
    }

    public void addEditText(NoKeyboardEditText editText) {
        editTexts.add(editText);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (Logger.isDebugEnabled())
                    Logger.debug("CustomKeyboard", "hasFocus: " + hasFocus);
                // Only the current field losing focus hides the keyboard; focus changes on other
                // fields are ignored.
                if (currentEditText == view && !hasFocus) {

                    // 失去焦点后隐藏键盘
                    if (keyboardView != null) {
                        hideKeyboard();
                    }
                }
            }
        });
        editText.setCallback(this.focusCallback);
    }

    public List<EditText> getEditTexts() {
        // This is the live internal list, so changing it changes the Done order.
        return editTexts;
    }

    public void hideKeyboard() {
        this.setKeyboardVisible(false);
    }

    public boolean isKeyboardShowing() {
        return this.keyboardView != null;
    }

    @Override
    public void onKey(int keyCode, int[] keys) {
        if (Logger.isDebugEnabled())
            Logger.debug("CustomKeyboard", "onKey: " + keyCode);

        if (currentEditText == null) {
            return;
        }

        Editable editable = currentEditText.getText();
        // Codes other than Done, delete and -10 are inserted as one char at the cursor; delete
        // removes the character before the cursor and does nothing at position 0.
        int pos = currentEditText.getSelectionStart();

        if (keyCode == Keyboard.KEYCODE_DONE) {
            moveToNextEditText();
        } else if (keyCode == Keyboard.KEYCODE_DELETE) {
            if (editable != null && editable.length() > 0) {
                if (pos > 0) {
                    editable.delete(pos - 1, pos);
                }
            }
        } else if (keyCode == -10) {
            // 该键不输入任何字符
        } else {
            editable.insert(pos, Character.toString((char) keyCode));
        }

    }

    /**
     * The remaining listener callbacks are empty; input arrives only through onKey.
     */
    @Override
    public void onPress(int i) {

    }

    @Override
    public void onRelease(int i) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    /**
     * onDone fires when Done is pressed on the last field, before the keyboard hides;
     * onKeyboardVisibilityChanged gets true when a keyboard is built and false on each hide.
     */
    public interface Callback {
        public void onDone();

        public void onKeyboardVisibilityChanged(boolean show);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }
}
