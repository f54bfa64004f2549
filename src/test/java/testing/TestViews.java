/*
 * Drives views as a finger would in Robolectric tests: touch() sends a lone ACTION_UP, and
 * pickDate() uses it to open a date field's dialog, then sets its WheelDatePicker and confirms.
 * tapInDialog() searches the latest dialog's views depth first with find() and clicks the match.
 */
package testing;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;

import org.robolectric.shadows.ShadowDialog;

import me.pellera.android.R;

/** What a finger does on a screen: lifts off a field, picks a date, finds and taps a text. */
public final class TestViews {
    private TestViews() {
    }

    /** A tap ending on the view: what the picker fields answer to. */
    public static void touch(View view) {
        // No ACTION_DOWN goes first, so a view that waits for a down before an up will not react.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks a date in the picker the field opens (month 1 to 12). */
    public static void pickDate(View field, int year, int month, int day) {
        touch(field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelDatePicker picker = dialog.findViewById(R.id.date_picker);
        // The year comes first, then the month, then the day, because setting the year or month
        // rebuilds the day list and clamps the day. For example, with today in April, setting 31
        // before the month would clamp it to 30, and January would then keep 30.
        picker.setSelectedYear(year);
        picker.setSelectedMonth(month);
        picker.setSelectedDay(day);
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** The first view under root showing this text, or null. */
    public static TextView find(View root, String text) {
        // Compares the whole text, so a view whose text only contains it does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Children are searched in order, each depth first, so the first match in that order is
        // returned; for a view that is not a group the loop ends at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text in the dialog shown last. */
    public static void tapInDialog(String text) {
        TextView view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }
}
