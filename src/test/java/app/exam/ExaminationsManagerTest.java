package app.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dimension.Dimension;
import app.dimension.DimensionManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ExaminationsManagerTest {
    private final List<Object> got = new ArrayList<>();
    private final List<Object> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
    }

    @SuppressWarnings("unchecked")
    private <T> T next(Object callback) {
        callbacks.add(callback);
        TestServer.await(() -> !got.isEmpty());
        Object result = got.remove(0);
        if (result instanceof VolleyError) {
            throw new AssertionError(result);
        }
        return (T) result;
    }

    @Test
    public void abilityTestMovesTheDimensionScore() {
        TestAccounts.login("13900002401");
        ExaminationsManager.GenerateListener generated = new ExaminationsManager.GenerateListener() {
            @Override public void onSuccess(ExaminationResult result) { got.add(result); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        ExaminationsManager.getInstance().generateExamination(3L, generated);
        ExaminationResult test = next(generated);
        assertEquals(8005L, (long) test.getQuizzes().get(0).getId());
        assertEquals(2, test.getCourses().size());
        assertNull(test.getDimension().getScore());

        ExaminationsManager.SaveResultListener saved = new ExaminationsManager.SaveResultListener() {
            @Override public void onSuccess(ExaminationResult result) { got.add(result); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        ExaminationsManager.getInstance().saveResult(3L, 8005L, true, saved);
        ExaminationResult result = next(saved);
        assertEquals(25, result.getScoreIncrement());
        assertEquals(8006L, (long) result.getQuizzes().get(0).getId());
        assertTrue(DimensionManager.getInstance().loading);

        DimensionManager.DimensionScoresCallback scores = new DimensionManager.DimensionScoresCallback() {
            @Override public void onScores(List<Dimension> dimensions) { got.add(dimensions); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        DimensionManager.getInstance().fetchDimensionScores(1L, scores);
        List<Dimension> abilities = next(scores);
        assertEquals(Integer.valueOf(25), abilities.get(1).getScore());
        TestServer.await(() -> !DimensionManager.getInstance().loading);

        DimensionManager.DimensionsCallback dimensions = new DimensionManager.DimensionsCallback() {
            @Override public void onDimensions(List<Dimension> list) { got.add(list); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        DimensionManager.getInstance().fetchDimensions(3L, 48, 72, dimensions);
        Dimension numbers = this.<List<Dimension>>next(dimensions).get(0);
        assertEquals(104L, (long) numbers.getCourses().get(0).getId());
    }

    @Test
    public void dailyQuizAnswerIsKeptForTheDay() {
        TestAccounts.login("13900002402");
        final Boolean[] passed = new Boolean[1];
        ExaminationsManager.DailyQuizCallback daily = new ExaminationsManager.DailyQuizCallback() {
            @Override public void onSuccess(ExaminationResult result, Boolean p) { passed[0] = p; got.add(result); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        ExaminationsManager.getInstance().getDailyQuiz(daily);
        Quiz quiz = this.<ExaminationResult>next(daily).getQuizzes().get(0);

        ExaminationsManager.PostDailyQuizListener posted = new ExaminationsManager.PostDailyQuizListener() {
            @Override public void onSuccess(ExaminationResult result) { got.add(result); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        ExaminationsManager.getInstance().postDailyQuiz(false, "{\"quizzes\":[{\"id\":" + quiz.getId() + ",\"user_answer_result\":0}]}", posted);
        assertEquals(1, this.<ExaminationResult>next(posted).getAnswers().getQuizzes().size());

        // the rest of the day it comes with the answer and its result
        ExaminationsManager.getInstance().getDailyQuiz(daily);
        assertEquals(quiz.getId(), this.<ExaminationResult>next(daily).getAnswers().getQuizzes().get(0).getId());
        assertFalse(passed[0]);
    }
}
