package app.course;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.category.Category;
import app.category.CategoryManager;
import app.course.lesson.Lesson;
import app.course.lesson.LessonManager;
import app.course.lesson.RateManager;
import app.quiz.Quiz;
import app.quiz.QuizManager;
import testing.TestAccounts;
import testing.TestBabies;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CourseManagerTest {
    private final List<Object> got = new ArrayList<>();
    private final List<Object> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900002301");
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
    public void recommendsCoursesForTheActiveBabysAge() {
        TestBabies.add("乐乐", 4);
        CourseManager.RecommendedCoursesCallback callback = new CourseManager.RecommendedCoursesCallback() {
            @Override public void onRecommendedLoaded(List<RecommendedCourse> courses) { got.add(courses); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        CourseManager.getInstance().loadRecommendedCourses(callback);
        Set<Long> ids = new TreeSet<>();
        for (RecommendedCourse course : this.<List<RecommendedCourse>>next(callback)) {
            ids.add(course.getId());
        }
        assertEquals(Set.of(102L, 104L, 105L, 106L), ids);
    }

    @Test
    public void lessonCarriesItsRateResourcesAndQuizzes() {
        LessonManager.LessonCallback lesson = new LessonManager.LessonCallback() {
            @Override public void onLesson(Lesson l) { got.add(l); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        LessonManager.getInstance().fetchLesson(1010L, lesson);
        int rates = this.<Lesson>next(lesson).getRatesCount();
        RateManager.RateCallback rated = new RateManager.RateCallback() {
            @Override public void onRated() { got.add(true); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        RateManager.getInstance().submitRate("Lesson", 1010L, 4, rated);
        next(rated);
        LessonManager.getInstance().fetchLesson(1010L, lesson);
        next(lesson);
        assertEquals(rates + 1, LessonManager.getInstance().getLesson(1010L).getRatesCount());

        ResourceManager.ResourcesCallback resources = new ResourceManager.ResourcesCallback() {
            @Override public void onLoaded(List<Resource> list) { got.add(list); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        ResourceManager.getInstance().loadResources("Lesson", 1001L, 0, resources);
        List<Resource> steps = next(resources);
        assertEquals(1, steps.size());
        assertEquals(3, steps.get(0).getResourceItems().size());

        QuizManager.QuizCallback quizzes = new QuizManager.QuizCallback() {
            @Override public void onQuizzes(List<Quiz> list) { got.add(list); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        QuizManager.getInstance().fetchQuizzes(QuizManager.buildItemCode(1001L, 5), quizzes);
        assertEquals(7001L, (long) this.<List<Quiz>>next(quizzes).get(0).getId());

        CategoryManager.CategoryCallback category = new CategoryManager.CategoryCallback() {
            @Override public void onCategory(Category c) { got.add(c); }
            @Override public void onError(VolleyError error) { got.add(error); }
        };
        CategoryManager.getInstance().fetchCategory(12L, category);
        Category numbers = next(category);
        assertEquals("数学游戏", numbers.getName());
        assertEquals(2, numbers.getCourses().size());
    }
}
