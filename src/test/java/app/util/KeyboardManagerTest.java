/*
 * Drives KeyboardManager with two NoKeyboardEditText fields inside a Robolectric activity. Tapping
 * a registered field shows the manager's keypad inside the container given to setContainer. Key
 * codes passed to onKey edit the focused field. Done moves through the fields in the order they
 * were added; after the last one it calls the listener's onDone and removes the keypad again.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pellera.android.view.CustomKeyboardView;
import me.pellera.android.view.NoKeyboardEditText;

@RunWith(RobolectricTestRunner.class)
public class KeyboardManagerTest {

    /**
     * Focuses the field and sends the down/up touch pair a finger tap produces at (1,1), so the
     * field's touch handling opens the keypad.
     */
    private static void tap(NoKeyboardEditText field) {
        field.requestFocus();
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Exam answers: the hex keypad types into the tapped field, Done moves on, then closes. */
    @Test
    public void keypadTypesIntoFieldsInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        NoKeyboardEditText first = new NoKeyboardEditText(activity);
        NoKeyboardEditText second = new NoKeyboardEditText(activity);
        container.addView(first);
        container.addView(second);

        KeyboardManager manager = new KeyboardManager();
        manager.setContainer(container);
        // A one-element array lets the anonymous callback count onDone calls, because a captured
        // local variable must be effectively final.
        final int[] done = new int[1];
        manager.setListener(new KeyboardManager.Callback() {
            public void onDone() { done[0]++; }
            public void onKeyboardVisibilityChanged(boolean show) { }
        });
        manager.addEditText(first);
        manager.addEditText(second);

        tap(first);
        assertTrue(manager.isKeyboardShowing());
        // The keypad is added after the two fields, so it sits at child index 2; its keyboard has
        // 16 keys.
        CustomKeyboardView keypad = (CustomKeyboardView) container.getChildAt(2);
        assertEquals(16, keypad.getKeyboard().getKeys().size());

        // Trace: '1' then '2' give "12", DELETE removes the 2, then '/' and '4' give "1/4".
        for (int code : new int[]{'1', '2', Keyboard.KEYCODE_DELETE, '/', '4'}) {
            manager.onKey(code, null);
        }
        assertEquals("1/4", first.getText().toString());

        // The first Done only moves input to the second field, so onDone has not run and the count
        // stays 0.
        manager.onKey(Keyboard.KEYCODE_DONE, null);
        manager.onKey('7', null);
        assertEquals("7", second.getText().toString());
        assertEquals(0, done[0]);

        manager.onKey(Keyboard.KEYCODE_DONE, null);
        assertEquals(1, done[0]);
        assertFalse(manager.isKeyboardShowing());
        // Closing removes the keypad view, leaving just the two fields.
        assertEquals(2, container.getChildCount());
    }
}
