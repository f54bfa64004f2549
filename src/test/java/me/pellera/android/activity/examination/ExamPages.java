/*
 * Helpers that find views inside a running ExaminationActivity. The current quiz page is the
 * fragment whose "quiz_idx" argument matches the pager's current item. The counter is the last
 * child of the action bar's custom row. Answers are entered by clicking, or by calling the exam
 * keyboard's action listener directly. Tests call page() again after each step, because the
 * current page changes as quizzes advance.
 */
package me.pellera.android.activity.examination;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.util.ReflectionHelpers;

import app.exam.Quiz;
import me.pellera.android.R;
import testing.TestViews;

/** Finds the pages, the counter and the answer controls of an ExaminationActivity, for tests. */
public final class ExamPages {
    private ExamPages() {
    }

    public static View page(ExaminationActivity activity) {
        int current = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages' fragments alive, so only the index match picks
            // the visible page; fragments without arguments are skipped.
            if (f.getArguments() != null && f.getArguments().getInt("quiz_idx") == current) {
                return f.getView();
            }
        }
        // This is reached when quizzes have not loaded yet or the index has no fragment.
        throw new AssertionError("no page " + current);
    }

    /** The action bar's right text: "i/n". */
    public static String counter(AppCompatActivity activity) {
        return rightText(activity).getText().toString();
    }

    public static TextView rightText(AppCompatActivity activity) {
        ViewGroup actions = activity.getSupportActionBar().getCustomView().findViewById(R.id.ll_metro_ac);
        // Taking the last child ties this to the right-hand text being added last to ll_metro_ac.
        return (TextView) actions.getChildAt(actions.getChildCount() - 1);
    }

    /** Taps the page's answer field and types the text on the exam keyboard, then its done key. */
    public static void type(View page, String text) {
        View input = page.findViewById(R.id.answer);
        // Focus comes first, then a down and up touch at (1, 1): the tap is what shows the exam
        // keyboard inside answer_container.
        input.requestFocus();
        long t = SystemClock.uptimeMillis();
        input.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        KeyboardView keyboard = (KeyboardView) ((ViewGroup) page.findViewById(R.id.answer_container)).getChildAt(0);
        // The listener getter is not public on KeyboardView, so it is called by reflection.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (char c : text.toCharArray()) {
            // Each character is sent as its own key code, so "3" arrives as the code of '3', with
            // no key-codes array.
            keys.onKey(c, null);
        }
        // In these tests the done key ends the answer, which moves to the next quiz or submits on
        // the last one.
        keys.onKey(Keyboard.KEYCODE_DONE, null);
    }

    /** Answers the quiz on the page: right for a self-graded one, else "1" or the first option. */
    public static void answer(View page, Quiz quiz) {
        // A quiz with null or empty subquestions is marked right with a button, not typed or
        // chosen.
        if (quiz.getSubquestions() == null || quiz.getSubquestions().isEmpty()) {
            page.findViewById(R.id.button_right).performClick();
        } else if (quiz.getSubquestions().get(0).getQuestionType() == 0) {
            type(page, "1");
        } else {
            // Finds the view showing the first option's text and clicks it; Next then moves on,
            // since choosing alone does not advance.
            TestViews.find(page, quiz.getSubquestions().get(0).getOptions().get(0).getContent()).performClick();
            page.findViewById(R.id.button_next).performClick();
        }
    }
}
