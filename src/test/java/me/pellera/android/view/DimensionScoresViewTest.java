/*
 * Robolectric tests of DimensionScoresView run against the test server, with a fresh BaseActivity
 * host from setUp; each test logs in its own account and adds one baby. The button helper shows
 * the view for a single dimension and hands back its report button. Tapping that button leads to
 * an exam, a warning toast or a network-error toast, depending on the server's answer. The tests
 * check where the exam's answer dialog leads, that the chart's score labels line up with the names
 * under it, and that the loading dialog closes even when the page was left first.
 */
package me.pellera.android.view;

import static me.pellera.android.activity.examination.ExamPages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dimension.Dimension;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.examination.ExaminationActivity;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DimensionScoresViewTest {
    private BaseActivity host;

    @Before
    public void setUp() {
        TestServer.start();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Builds a Dimension with only an id and a name, makes a new view the host's whole content and
     * shows that one dimension with the given baby label; because the view is the content, a test
     * can later leave the page by replacing it.
     */
    private TextView button(long dimensionId, String name) {
        Dimension dimension = new Dimension();
        dimension.setId(dimensionId);
        dimension.setName(name);
        DimensionScoresView view = new DimensionScoresView(host, null);
        host.setContentView(view);
        view.setScores(Collections.singletonList(dimension), "我家宝宝(4岁)");
        return view.findViewById(R.id.view_report);
    }

    @Test
    public void abilityTestOpensAndSavesEachAnswer() {
        TestAccounts.login("13900009131");
        TestAccounts.addBaby("小明", 4);
        TextView button = button(2L, "语言表达");
        assertEquals("去测评", button.getText().toString());
        button.performClick();
        // The exam starts only after the server answers, so the test waits using peek, which
        // leaves the intent queued, and then takes it with get.
        TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("type", 0));

        ExaminationActivity exam = Robolectric.buildActivity(ExaminationActivity.class, intent).setup().get();
        page(exam).findViewById(R.id.button_right).performClick();
        // While the answer is in flight the latest dialog can be a different one, so the wait
        // looks for the result title inside it rather than for any dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ability_result_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("『语言表达』能力", ((TextView) dialog.findViewById(R.id.ability_result_title)).getText().toString());
        assertEquals("+25分", ((TextView) dialog.findViewById(R.id.ability_result_score)).getText().toString());
        // the server sent the next quiz: continuing shows it
        dialog.findViewById(R.id.ability_result_confirm).performClick();
        assertEquals("下面哪个字和“花”押韵？", ((TextView) page(exam).findViewById(R.id.question)).getText().toString());
    }

    @Test
    public void eachScoreStandsOverItsName() {
        TestAccounts.login("13900009133");
        TestAccounts.addBaby("小明", 4);
        List<Dimension> dimensions = new ArrayList<>();
        // Four dimensions named 能力1 to 能力4, scored 20, 40, 60 and 80, and given no ids.
        for (int i = 1; i <= 4; i++) {
            Dimension dimension = new Dimension();
            dimension.setName("能力" + i);
            dimension.setScore(20 * i);
            dimensions.add(dimension);
        }
        DimensionScoresView view = new DimensionScoresView(host, null);
        host.setContentView(view);
        view.setScores(dimensions, "我家宝宝(4岁)");
        // Running the main looper's queued work lets the view lay out its bars and names before
        // they are measured.
        shadowOf(Looper.getMainLooper()).idle();
        // each bar's score is written centred over the bar, which stands over its name (give or take the axis stroke)
        List<Float> scores = new ArrayList<>();
        // Draws only the chart (child 0), onto a bitmap of its size, through a Canvas that records
        // the x of every text ending in % (the score labels) and draws nothing itself.
        view.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                if (text.endsWith("%")) scores.add(x);
            }
        });
        ViewGroup names = (ViewGroup) view.getChildAt(1);
        assertEquals(4, scores.size());
        for (int i = 0; i < 4; i++) {
            View name = names.getChildAt(i);
            // The expected centre is the names row's left plus the name's left plus half the
            // name's width, allowing an eighth of that width: names at 0 and a name at 100 that is
            // 80 wide give 140, so a score drawn anywhere from 130 to 150 passes.
            assertEquals(names.getLeft() + name.getLeft() + name.getWidth() / 2f, scores.get(i), name.getWidth() / 8f);
        }
    }

    @Test
    public void dimensionWithoutQuizzesOrCoursesWarns() {
        TestAccounts.login("13900009132");
        TestAccounts.addBaby("小红", 5);
        button(1L, "综合能力").performClick();
        // the parent leaves the page before the answer arrives
        host.setContentView(new View(host));
        TestServer.await(() -> "暂无测评内容".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may be started, and the loading dialog must be closed even though its page is
        // gone.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedTestAfterLeavingThePageHidesTheLoading() {
        TestAccounts.login("13900009134");
        TestAccounts.addBaby("小红", 5);
        // The server does not know dimension 99, so the request fails.
        button(99L, "没有的能力").performClick();
        host.setContentView(new View(host));
        TestServer.await(() -> host.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // Lets any dismissal posted to the main looper run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
