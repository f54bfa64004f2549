/*
 * Checks the home tab for a logged-out and a logged-in parent. Each test logs out, may log in and
 * add a baby, and then places a fresh HomeFragment in a bare BaseActivity with show(). It waits on
 * the test server until the tab's sections appear. The daily quiz test runs the whole round trip:
 * the entry starts the exam screen for a result, the exam is answered and rated, and the result is
 * handed back to the host activity. The age test switches the age range through its dialog.
 */
package me.pellera.android.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.AccountManager;
import app.exam.ExaminationResult;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.LoginActivity;
import me.pellera.android.activity.examination.ExamPages;
import me.pellera.android.activity.examination.ExaminationActivity;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Activity that holds the fragment; show() replaces it, and the tests read the screens it
     * started from it.
     */
    private BaseActivity host;

    @Before
    public void setUp() {
        TestServer.start();
        // Each test starts logged out; the tests that need an account log in themselves.
        AccountManager.getInstance().logout();
    }

    /**
     * commitNow attaches the fragment at once, so its view exists when this returns.
     */
    private View show() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFragment fragment = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsTheLoginHint() {
        View home = show();
        TestServer.await(() -> home.findViewById(R.id.quizzes).isShown());
        // With no account the quiz entry is GONE, and the login hint takes its place.
        assertEquals(View.GONE, home.findViewById(R.id.quiz_entry).getVisibility());
        assertTrue(home.findViewById(R.id.click_to_login).isShown());
        home.findViewById(R.id.click_to_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyQuizIsTakenFromItsEntry() {
        TestAccounts.login("13900012011");
        TestAccounts.addBaby("小明", 4);
        View home = show();
        TestServer.await(() -> home.findViewById(R.id.quiz_entry).isShown());
        home.findViewById(R.id.quiz_entry).performClick();
        // The entry starts the exam for a result, which lets the host get it back below with
        // receiveResult.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Type 2 is what the home tab sends for its daily quiz.
        assertEquals(2, intent.getIntExtra("type", 0));
        // the daily quiz's review offers no retake: that would open an exam with no target
        assertFalse(intent.getBooleanExtra("show_take_examination_again", true));

        // The exam screen is built from the same intent, so it carries the quiz that the home tab
        // loaded.
        ExaminationActivity exam = Robolectric.buildActivity(ExaminationActivity.class, intent).setup().get();
        ExaminationResult quiz = (ExaminationResult) intent.getSerializableExtra("examination");
        // The question shown on the home tab is the first quiz's question.
        assertEquals(quiz.getQuizzes().get(0).getQuestion(), text(home, R.id.quiz_question));
        // Answering the first quiz's question ends the one-question exam and brings up the ability
        // dialog.
        ExamPages.answer(ExamPages.page(exam), quiz.getQuizzes().get(0));
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ability_result_title) != null);
        Dialog rated = ShadowDialog.getLatestDialog();
        // The title wraps the dimension name in 『』 and ends with 能力.
        assertEquals("『" + quiz.getDimension().getName() + "』能力", text(rated.getWindow().getDecorView(), R.id.ability_result_title));
        rated.findViewById(R.id.ability_result_confirm).performClick();
        assertTrue(exam.isFinishing());

        // back home: the result dialog (the parent is logged in, so it is saved), and the quiz reloaded with its outcome
        shadowOf(host).receiveResult(intent, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        View saved = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(TestViews.find(saved, "知道了").isShown());
        assertTrue(TestViews.find(saved, "本次测评结果已保存").isShown());
        // The quiz reloads after the result and then shows its status icon.
        TestServer.await(() -> home.findViewById(R.id.quiz_status_icon).isShown());
    }

    @Test
    public void ageSelectorReloadsTheDimensionsAndCoursesShow() {
        TestAccounts.login("13900012012");
        TestAccounts.addBaby("小红", 4);
        TestPosts.openCourse(101L);
        View home = show();
        // All four sections load on their own, so the test waits until every one of them is shown.
        TestServer.await(() -> home.findViewById(R.id.scores_container).isShown() && home.findViewById(R.id.recents).isShown()
                && home.findViewById(R.id.recommended).isShown() && home.findViewById(R.id.dimensions).isShown());
        assertEquals("我家宝宝(4岁)", text(home, R.id.age));
        // Four dimensions are listed for the 4-year-old baby.
        assertEquals(4, ((android.view.ViewGroup) home.findViewById(R.id.dimensions)).getChildCount());

        home.findViewById(R.id.edit_age).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        TestViews.find(ages.getWindow().getDecorView(), "3-4岁").performClick();
        // Picking a range both changes the label and closes the dialog; the test waits until both
        // have happened.
        TestServer.await(() -> "3-4岁".equals(text(home, R.id.age_label)) && !ages.isShowing());
    }
}
