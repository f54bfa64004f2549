package me.pellera.android.view;

import static me.pellera.android.activity.examination.ExamPages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;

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
        TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("type", 0));

        ExaminationActivity exam = Robolectric.buildActivity(ExaminationActivity.class, intent).setup().get();
        page(exam).findViewById(R.id.button_right).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ability_result_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("『语言表达』能力", ((TextView) dialog.findViewById(R.id.ability_result_title)).getText().toString());
        assertEquals("+25分", ((TextView) dialog.findViewById(R.id.ability_result_score)).getText().toString());
        // the server sent the next quiz: continuing shows it
        dialog.findViewById(R.id.ability_result_confirm).performClick();
        assertEquals("下面哪个字和“花”押韵？", ((TextView) page(exam).findViewById(R.id.question)).getText().toString());
    }

    @Test
    public void dimensionWithoutQuizzesOrCoursesWarns() {
        TestAccounts.login("13900009132");
        TestAccounts.addBaby("小红", 5);
        button(1L, "综合能力").performClick();
        TestServer.await(() -> "暂无测评内容".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
