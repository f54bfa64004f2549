/*
 * Singleton that sends the examination, daily-quiz and dimension-quiz requests and routes each
 * reply to a caller-supplied listener interface. Every method wraps its listener in a
 * WeakReference and builds a FormRequest whose success side hands parsing to AppExecutor and whose
 * error side forwards the VolleyError, then queues it through RequestManager. Successful
 * submissions set the shared submitted flag, which hasSubmitted reports only while the user is
 * logged in, and some also set DimensionManager's loading flag. postExamination also writes
 * returned exam state into the course cached by CourseManager.
 */
package app.exam;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.course.Course;
import app.course.CourseManager;
import app.course.lesson.Lesson;
import app.dialog.OptionListDialog;
import app.dimension.Dimension;
import app.dimension.DimensionManager;
import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import me.pellera.android.R;
import me.pellera.android.app.AppExecutor;
import me.pellera.android.view.DismissibleView;

import org.json.JSONObject;

/**
 * 考试管理器
 */
public class ExaminationsManager
{
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ExaminationsManager instance;

    /**
     * Set true by successful postDailyQuiz, saveResult and lesson or course postExamination
     * replies; nothing in this class sets it back to false.
     */
    private boolean submitted;



    /**
     * passed is null when the daily-quiz reply has no "passed" key.
     */
    public interface DailyQuizCallback
    {
        void onSuccess(ExaminationResult result, Boolean passed);
        void onError(VolleyError error);
    }

    public interface ExaminationListener
    {
        void onSuccess(ExaminationResult result);
        void onError(VolleyError error);
    }

    /**
     * The map holds "dimension" and "score_increment" entries, either of which may be null; for
     * target types other than lesson or course the map is empty.
     */
    public interface ExaminationSubmitListener
    {
        void onSuccess(Map<String, Object> result);
        void onError(VolleyError error);
    }

    public interface GenerateListener
    {
        void onSuccess(ExaminationResult result);
        void onError(VolleyError error);
    }

    public interface PostDailyQuizListener
    {
        void onSuccess(ExaminationResult result);
        void onError(VolleyError error);
    }

    public interface SaveResultListener
    {
        void onSuccess(ExaminationResult result);
        void onError(VolleyError error);
    }



    private ExaminationsManager()
    {
        this.submitted = false;
    }



    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static ExaminationsManager getInstance()
    {
        if (instance == null) {
            synchronized (ExaminationsManager.class) {
                if (instance == null) {
                    instance = new ExaminationsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Requests a generated examination for a dimension as GET with dimension_id in the query;
     * dimensionId must be non-null because toString is called on it. The reply goes through
     * GenerateFetchListener and then GenerateFetchDeliver.
     */
    public void generateExamination(Long dimensionId, GenerateListener listener)
    {
        // Held weakly so a pending request does not keep the caller alive; once it is collected,
        // neither success nor error is delivered.
        WeakReference listenerRef = new WeakReference(listener);

        Map params = new HashMap();
        params.put("dimension_id", dimensionId.toString());

        String url = UrlBuilder.build(ApiUrl.examinationGenerateUrl, params);
        FormRequest request = new FormRequest(Request.Method.GET, url, new GenerateFetchListener(this, listenerRef), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GenerateListener listener = (GenerateListener) listenerRef.get();
                if (listener != null) {
                    listener.onError(volleyError);
                }
            }
        });

        // Queued with addAuthorizedRequest, as are the daily-quiz and saveResult calls, while
        // getExamination and postExamination use prepareRequest.
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Fetches the daily quiz with a GET on dailyQuizUrl; parsing and the passed flag are handled
     * by DailyQuizFetchListener and DailyQuizFetchDeliver.
     */
    public void getDailyQuiz(DailyQuizCallback callback)
    {
        WeakReference callbackRef = new WeakReference(callback);

        FormRequest request = new FormRequest(Request.Method.GET, ApiUrl.dailyQuizUrl, new DailyQuizFetchListener(this, callbackRef), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DailyQuizCallback callback = (DailyQuizCallback) callbackRef.get();
                if (callback != null) {
                    callback.onError(volleyError);
                }
            }
        });

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Loads the examination for one target; e.g. targetType "lesson" and targetId 42 become
     * target_type=lesson and target_id=42 in the query. targetId must be non-null.
     */
    public void getExamination(String targetType, Long targetId, ExaminationListener listener)
    {
        WeakReference listenerRef = new WeakReference(listener);

        Map params = new HashMap();
        params.put("target_type", targetType);
        params.put("target_id", targetId.toString());

        String url = UrlBuilder.build(ApiUrl.examinationsJsonUrl, params);
        FormRequest request = new FormRequest(Request.Method.GET, url, new ExaminationFetchListener(this, listenerRef), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ExaminationListener listener = (ExaminationListener) listenerRef.get();
                if (listener != null) {
                    listener.onError(volleyError);
                }
            }
        });

        RequestManager.getInstance().prepareRequest(request, true, true);
    }

    /**
     * The stored flag is left untouched while logged out, so after logging in again an earlier
     * successful submission is reported once more.
     */
    public boolean hasSubmitted()
    {
        // 用户非登录状态下不认为已提交过
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }

        return this.submitted;
    }

    /**
     * Posts the daily-quiz outcome to the same dailyQuizUrl that getDailyQuiz reads, with passed
     * as "1" or "0" and the answers string as form fields.
     */
    public void postDailyQuiz(boolean passed, String answer, PostDailyQuizListener listener)
    {
        WeakReference listenerRef = new WeakReference(listener);

        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.dailyQuizUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ExaminationsManager", "postDailyQuiz resp: " + s);
                }

                AppExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the body is parsed, so any successful reply marks the
                        // submission whatever its content.
                        ExaminationsManager.this.submitted = true;

                        ExaminationResult result = JsonUtils.fromJsonString(s, ExaminationResult.class);

                        // Sets DimensionManager's loading flag after a daily-quiz submission, as
                        // saveResult does.
                        DimensionManager.getInstance().loading = true;

                        PostDailyQuizListener listener = (PostDailyQuizListener) listenerRef.get();

                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PostDailyQuizListener listener = (PostDailyQuizListener) listenerRef.get();
                if (listener != null) {
                    listener.onError(volleyError);
                }
            }
        });

        // Sent as the string "1" or "0"; saveResult sends the same field through addIntParam
        // instead.
        request.addParam("passed", (passed ? "1" : "0"));
        request.addParam("answers", answer);

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Submits an examination for a target; for lesson and course targets it also copies the
     * returned examination state into the cached Course and its lessons, so holders of that cached
     * object see the new state.
     */
    public void postExamination(final String targetType, final Long targetId, boolean passed, String answers, ExaminationSubmitListener listener)
    {
        WeakReference listenerRef = new WeakReference(listener);

        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.examinationsJsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ExaminationsManager", "postExamination resp: " + s);
                }

                AppExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 若本次提交的是课程或单元考试，标记已提交状态
                        if (targetType.equals("lesson") || targetType.equals("course")) {
                            ExaminationsManager.this.submitted = true;
                        }

                        // Stays empty for other target types, yet the listener still gets
                        // onSuccess.
                        Map<String, Object> result = new HashMap<String, Object>();
                        if (targetType.equals("course") || targetType.equals("lesson")) {
                            // The same body is read twice: mapped to Course for the exam state,
                            // and parsed as a raw JSONObject so the dimension and score_increment
                            // keys can be read on their own.
                            Course resultCourse = JsonUtils.fromJsonString(s, Course.class);
                            JSONObject jObject = JsonUtils.parseObject(s);

                            Dimension dimension = null;
                            // Boxed so a missing score_increment reaches the listener as null
                            // rather than 0.
                            Integer scoreIncrement = null;
                            if (jObject != null) {
                                if (jObject.has("dimension")) {
                                    dimension = JsonUtils.fromJsonObject(jObject.optJSONObject("dimension"), Dimension.class);
                                }

                                if (jObject.has("score_increment")) {
                                    scoreIncrement = jObject.optInt("score_increment");
                                }
                            }

                            result.put("dimension", dimension);
                            result.put("score_increment", scoreIncrement);

                            // Only a course already cached by CourseManager is updated; otherwise
                            // nothing is written back.
                            Course course = CourseManager.getInstance().getCachedCourse(resultCourse.getId());
                            if (course != null) {
                                course.setExamination(resultCourse.getExamination());

                                if (resultCourse.getLessons() != null) {
                                    // Returned lessons are indexed by id so each cached lesson
                                    // needs one lookup; e.g. returned lessons 3 and 5 update
                                    // cached lessons 3 and 5 and leave cached lesson 4 as it was.
                                    // A duplicate id keeps the last lesson seen.
                                    Map<Long, Lesson> mapLessons = new HashMap<Long, Lesson>();
                                    for (Lesson lesson : resultCourse.getLessons()) {
                                        mapLessons.put(lesson.getId(), lesson);
                                    }

                                    if (course.getLessons() != null) {
                                        for (Lesson lesson : course.getLessons()) {
                                            Lesson resultLesson = mapLessons.get(lesson.getId());
                                            if (resultLesson != null) {
                                                lesson.setExamination(resultLesson.getExamination());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        ExaminationSubmitListener listener = (ExaminationSubmitListener) listenerRef.get();
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ExaminationSubmitListener listener = (ExaminationSubmitListener) listenerRef.get();
                if (listener != null) {
                    listener.onError(volleyError);
                }
            }
        });

        // Unlike getExamination, the target travels as form fields in the POST body, next to
        // passed as "1" or "0" and the answers string.
        request.addParam("target_type", targetType);
        request.addParam("target_id", targetId.toString());
        request.addParam("passed", (passed ? "1" : "0"));
        request.addParam("answers", answers);

        RequestManager.getInstance().prepareRequest(request, true, true);
    }

    /**
     * Records the outcome of one quiz within a dimension; like postDailyQuiz it marks submitted
     * and sets DimensionManager's loading flag on success.
     */
    public void saveResult(Long dimensionId, Long quizId, boolean passed, SaveResultListener listener)
    {
        WeakReference listenerRef = new WeakReference(listener);

        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.examinationSaveResultUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ExaminationsManager", "saveResult resp: " + s);
                }

                AppExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both flags are set before the body is parsed, so they change for any
                        // successful reply.
                        ExaminationsManager.this.submitted = true;
                        DimensionManager.getInstance().loading = true;

                        ExaminationResult result = JsonUtils.fromJsonString(s, ExaminationResult.class);

                        SaveResultListener listener = (SaveResultListener) listenerRef.get();
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SaveResultListener listener = (SaveResultListener) listenerRef.get();
                if (listener != null) {
                    listener.onError(volleyError);
                }
            }
        });

        request.addParam("dimension_id", dimensionId.toString());
        request.addParam("quiz_id", quizId.toString());
        // Sent as integer 1 or 0 through addIntParam, where the other posts send strings.
        request.addIntParam("passed", (passed ? 1 : 0));

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Shows a dialog holding a DismissibleView, a divider and an OK row; dismissing the view
     * closes the dialog and calls runAfterLogin, while the OK row only closes it.
     */
    public void showResultDialog(final Context context)
    {
        final OptionListDialog dialog = new OptionListDialog(context);

        DismissibleView dismissibleView = new DismissibleView(context);
        dismissibleView.setListener(new DismissibleView.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.dismiss();

                // Reached only from the view's dismiss, not from the OK row below.
                AccountManager.getInstance().runAfterLogin(context, null);
            }
        });
        dialog.addView(dismissibleView);

        dialog.addDivider();
        dialog.addTextResource(R.string.examination_action_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
