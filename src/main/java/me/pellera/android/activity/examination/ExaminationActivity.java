/*
 * Runs a quiz-by-quiz examination screen. The examination comes from the intent, from saved state
 * or from a server load, and each quiz is a page of a pager the user cannot swipe; each page's
 * fragment reads its quiz from the activity's examination by index. A fragment grades the user's
 * input, records it on the quiz models and then acts by examType: 1 saves a per-dimension result,
 * 2 posts a daily quiz, and any other value moves page by page and submits the whole examination
 * after the last quiz. buildAnswersJson serialises the answers and also stores a parsed copy as
 * the examination's answers, which review mode later uses to prefill. Shared state such as
 * allCorrect, currentQuizIndex and pendingExamination lives on the activity and is written
 * directly by the fragments, and every network callback posts its view work to the main handler.
 */
package me.pellera.android.activity.examination;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;

import app.adapter.CachedFragmentPagerAdapter;
import app.course.Course;
import app.dialog.AbilityResultDialog;
import app.dialog.CourseProgressDialog;
import app.dimension.Dimension;
import app.exam.ExaminationResult;
import app.exam.ExaminationsManager;
import app.exam.Quiz;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.ImageViewUtils;
import app.util.JsonUtils;
import app.util.KeyboardManager;
import app.util.ListUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.TableGridBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.CourseActivity;
import me.pellera.android.fragment.BaseFragment;
import me.pellera.android.view.CustomViewPager;
import me.pellera.android.view.NoKeyboardEditText;
import me.pellera.android.view.ResizableImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExaminationActivity extends BaseActivity {

    /**
     * Read from the type extra. 1 and 2 select the ability and daily flows, which use a close
     * action and show no counter. Any other value runs the sequential flow, which moves page by
     * page and submits at the end.
     */
    private int examType;
    /**
     * Shown in the toolbar and passed on to the retake screen and the school result screen.
     */
    private String title;
    /**
     * Selects the end screen in showResult, which handles course, lesson, school and
     * complex_examination.
     */
    private String targetType;
    /**
     * Defaults to 0 when the extra is missing. It is sent with targetType to load and post the
     * examination, and it serves as the lesson or school id in showResult.
     */
    private Long targetId;
    private ExaminationResult examination;
    /**
     * Review mode: inputs are prefilled from the saved answers and disabled, correct answers show
     * at once, and going past the last page finishes instead of showing a result. Type 2 also
     * turns it on when the examination already carries answers.
     */
    private boolean showUserAnswers;
    private boolean showRetakeButton;
    /**
     * Defaults to -1 and is read only by the type 1 save in submitAnswers.
     */
    private Long dimensionId;
    /**
     * Index of the page on screen. Paging is disabled, so after start only goToNextQuiz moves it.
     * It is kept across state saves.
     */
    private int currentQuizIndex = 0;
    /**
     * -1 when the extra is absent, which retakeExamination treats as no course.
     */
    private Long courseId;
    private ExaminationsManager.ExaminationListener examLoadCallback;
    /**
     * Null until the first showQuizPager call. onKeyDown and the result dialogs find the visible
     * fragment through it.
     */
    private QuizPagerAdapter pagerAdapter;

    /**
     * Holds for the whole run. Any wrong answer in any fragment sets it false, and only
     * showQuizPager resets it to true. It is sent with every submission and saved with the
     * instance state.
     */
    private boolean allCorrect = true;
    /**
     * Set true by each successful save or post callback and returned as the synchronized_in_server
     * extra, so the caller learns whether the server received the answers.
     */
    boolean synchronizedInServer = false;

    /**
     * Back press, the dialogs and the end of the pager leave through here, so the result code is
     * RESULT_OK in each case and only the flag differs.
     */
    private void finishWithResult() {
        final Intent data = new Intent();
        data.putExtra("synchronized_in_server", synchronizedInServer);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Advances one page; stepping past the last quiz ends the run. With 3 quizzes, index 1 becomes
     * 2: the third page is shown and the counter reads 3/3. Index 2 becomes 3, which equals the
     * size, so review mode finishes and otherwise showResult(null) decides.
     */
    private void goToNextQuiz() {
        currentQuizIndex++;
        if (currentQuizIndex == examination.getQuizzes().size()) {
            if (showUserAnswers) {
                finishWithResult();
            } else {
                showResult(null);
            }
        } else {
            viewPager.setCurrentItem(currentQuizIndex);
            updateQuizCounter();
        }
    }

    /**
     * Picks the end screen by targetType. For course and lesson, a null result (the end-of-pager
     * call) finishes at once, while a server result opens CourseProgressDialog with the map's
     * dimension and score_increment. For school and complex_examination it opens
     * SchoolExaminationResultActivity with the whole examination and finishes this screen. Any
     * other target type does nothing here.
     */
    final void showResult(final Map<String, Object> result) {
        if (targetType.equals("course") || targetType.equals("lesson")) {
            if (result == null) {
                finishWithResult();
            } else {
                final CourseProgressDialog dialog = new CourseProgressDialog(this);
                // A lesson id exists only when the target itself is a lesson; a course target
                // passes null.
                Long lessonId = targetType.equals("lesson") ? targetId : null;
                final Dimension dimension = result != null ? (Dimension) result.get("dimension") : null;
                final Integer scoreIncrement = result != null ? (Integer) result.get("score_increment") : null;
                dialog.bind(dimension, scoreIncrement, allCorrect, courseId, lessonId);
                dialog.setListener(new CourseProgressDialog.ProgressListener() {
                    @Override
                    public void onDetailClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick() {
                        finishWithResult();
                    }
                });
                dialog.show();
            }
        } else if (targetType.equals("school") || targetType.equals("complex_examination")) {
            final Intent intent = new Intent(this, SchoolExaminationResultActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("school_id", targetId);
            intent.putExtra("examination", examination);
            intent.putExtra("target_type", targetType);
            startActivity(intent);
            finishWithResult();
        }
    }

    /**
     * The first call builds the adapter and jumps to currentQuizIndex, which may come from the
     * intent or the saved state. Later calls come after a new examination has been swapped in.
     * They rely on getItemPosition returning POSITION_NONE, so every page is rebuilt from the new
     * quizzes.
     */
    private void showQuizPager() {
        updateQuizCounter();
        // Reset because a new examination starts a fresh pass. For the same reason onCreate
        // restores the saved value only after this call.
        allCorrect = true;
        if (pagerAdapter == null) {
            pagerAdapter = new QuizPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentQuizIndex);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Next examination returned by the type 1 save. bindNextButton reads its quizzes to decide
     * whether another round follows, so it must be set before that button is bound.
     */
    private ExaminationResult pendingExamination;
    private ExaminationsManager.SaveResultListener answerCallback;

    /**
     * Saves the result for dimensionId, keyed on the first quiz's id, so the quiz list must not be
     * empty. passed is both sent to the server and shown in the dialog. All view work in the
     * callbacks is posted to the main handler, so it runs on the main thread whichever thread
     * delivers the response.
     */
    private void submitAnswers(final boolean passed) {
        showLoading();
        answerCallback = new ExaminationsManager.SaveResultListener() {
            @Override
            public void onError(VolleyError error) {
                // The error is reported through RequestManager and loading is then hidden on the
                // main thread; the page itself stays as it was.
                RequestManager.showNetworkError(error);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onSuccess(final ExaminationResult result) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        synchronizedInServer = true;
                        final AbilityResultDialog dialog = new AbilityResultDialog(ExaminationActivity.this);
                        // True when the server's result holds quizzes, which means onConfirmClick
                        // has a further round to swap in.
                        boolean hasQuestions = !ListUtils.isEmpty(result.getQuizzes());
                        final List<Quiz> quizzes = examination.getQuizzes();
                        // The course shown in the dialog comes from the first quiz of the current
                        // examination, not from the new result.
                        final Course course = quizzes.get(0).getCourse();
                        // Stored before the dialog is bound, so the next button (bound later
                        // through onDetailClick) can read it.
                        pendingExamination = result;
                        dialog.bind(result.getDimension(), result.getScoreIncrement(), passed, course, hasQuestions, new AbilityResultDialog.AbilityResultListener() {
                            @Override
                            public void onDetailClick() {
                                dialog.dismiss();
                                final QuizFragment quizFragment = (QuizFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
                                if (quizFragment != null) {
                                    quizFragment.bindNextButton();
                                }
                            }

                            @Override
                            public void onConfirmClick() {
                                dialog.dismiss();
                                examination = pendingExamination;
                                showQuizPager();
                            }

                            @Override
                            public void onDismissClick() {
                                finishWithResult();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        };
        // The save is keyed on the first quiz's id. passed reflects allCorrect, which covers every
        // quiz graded so far in this run.
        final List<Quiz> quizzes = examination.getQuizzes();
        final Long parentQuizId = quizzes.get(0).getId();
        ExaminationsManager.getInstance().saveResult(dimensionId, parentQuizId, passed, answerCallback);
    }

    private ExaminationsManager.PostDailyQuizListener submitCallback;

    /**
     * Posts every answer of a type 2 run in one request, together with allCorrect. On success the
     * dialog is bound with hasQuestions false and no examination is swapped in: detail reveals the
     * answers, and dismissing finishes.
     */
    private void submitFinalAnswers() {
        showLoading();
        submitCallback = new ExaminationsManager.PostDailyQuizListener() {
            @Override
            public void onError(VolleyError error) {
                RequestManager.showNetworkError(error);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onSuccess(final ExaminationResult result) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        synchronizedInServer = true;
                        final AbilityResultDialog dialog = new AbilityResultDialog(ExaminationActivity.this);
                        final List<Quiz> quizzes = examination.getQuizzes();
                        final Course course = quizzes.get(0).getCourse();
                        // The passed flag is allCorrect, so a single miss anywhere in the run
                        // marks the whole post as not passed.
                        dialog.bind(result.getDimension(), result.getScoreIncrement(), allCorrect, course, false, new AbilityResultDialog.AbilityResultListener() {
                            @Override
                            public void onDetailClick() {
                                dialog.dismiss();
                                final QuizFragment quizFragment = (QuizFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
                                if (quizFragment != null) {
                                    quizFragment.bindNextButton();
                                }
                            }

                            @Override
                            public void onConfirmClick() {
                            }

                            @Override
                            public void onDismissClick() {
                                finishWithResult();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        };
        // buildAnswersJson runs before the request goes out, so the examination's answers are
        // updated even when the post then fails.
        ExaminationsManager.getInstance().postDailyQuiz(allCorrect, buildAnswersJson(), submitCallback);
    }

    /**
     * Called by gradeSubquestions on the last quiz of the sequential flow. sync true lets the
     * server's result reach showResult.
     */
    private void submitLastQuiz() {
        submitQuizzes(true);
    }

    private ExaminationsManager.ExaminationSubmitListener resultListener;

    /**
     * Posts every answer for the target with allCorrect. On success the listener posts
     * ShowResultTask, which shows the result only when sync is true. On failure loading is just
     * hidden and the user stays on the page.
     */
    private void submitQuizzes(final boolean sync) {
        showLoading();
        resultListener = new ResultRequestListener(this, sync);
        ExaminationsManager.getInstance().postExamination(targetType, targetId, allCorrect, buildAnswersJson(), resultListener);
    }

    /**
     * Starts a new instance with the same title and target but with no examination, index or type.
     * That instance loads the examination from the server again in the sequential mode, and this
     * one finishes.
     */
    private void retakeExamination() {
        final Intent intent = new Intent(this, ExaminationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("target_type", targetType);
        intent.putExtra("target_id", targetId);
        // -1 is the default set in onCreate and means no course was given.
        if (courseId != null && !courseId.equals(-1L)) {
            intent.putExtra("course_id", courseId);
        }
        startActivity(intent);
        finishWithResult();
    }

    /**
     * Writes the one-based position into the toolbar's right text: index 1 of 4 quizzes gives 2/4,
     * and an empty list gives 0/0. Types 1 and 2 show no counter, and nothing happens before an
     * examination exists.
     */
    private void updateQuizCounter() {
        if (examination != null) {
            if (examType == 1 || examType == 2) {
                // do nothing
            } else {
                final List<Quiz> quizzes = examination.getQuizzes();
                final TextView counter = getActionBarHolder().getRightText();
                if (ListUtils.isEmpty(quizzes)) {
                    counter.setText("0/0");
                } else {
                    counter.setText((currentQuizIndex + 1) + "/" + quizzes.size());
                }
            }
        }
    }

    /**
     * A quiz with subquestions becomes its id plus a subquestions array. A quiz without
     * subquestions but with a right/wrong mark becomes its id plus user_answer_result. A quiz with
     * neither is left out of the request.
     */
    private String buildAnswersJson() {
        // builds the answers JSON and also keeps a parsed copy as the examination's answers
        final List<Quiz> quizzes = examination.getQuizzes();
        final JSONArray quizArray = new JSONArray();
        for (Quiz quiz : quizzes) {
            if (quiz.getSubquestions() != null) {
                final JSONArray subquestionArray = new JSONArray();
                for (Quiz.Subquestion subquestion : quiz.getSubquestions()) {
                    final int questionType = subquestion.getQuestionType();
                    // Each subquestion carries id and question_type. Only types 0 and 1 add an
                    // answer field, so other types are sent without one.
                    JSONObject answerObj = JsonUtils.createJson("id", subquestion.getId(), "question_type", questionType);
                    // Type 0 sends the typed text under answer.
                    if (questionType == 0) {
                        JsonUtils.putPairs(answerObj, "answer", subquestion.getUserAnswer());
                    } else if (questionType == 1) {
                        // Type 1 sends the chosen option ids: with options 10 and 12 selected,
                        // options holds [{id:10},{id:12}].
                        final List<Long> selectedOptions = subquestion.getUserOptions();
                        final JSONArray optionIds = new JSONArray();
                        for (Long optionId : selectedOptions) {
                            optionIds.put(JsonUtils.createJson("id", optionId));
                        }
                        JsonUtils.putPairs(answerObj, "options", optionIds);
                    }
                    subquestionArray.put(answerObj);
                }
                quizArray.put(JsonUtils.createJson("id", quiz.getId(), "subquestions", subquestionArray));
            } else if (quiz.getParentHelpAnswer() != null) {
                // parentHelpAnswer is 1 for right and 0 for wrong, set by the self-marking buttons
                // in QuizFragment.
                quizArray.put(JsonUtils.createJson("id", quiz.getId(), "user_answer_result", quiz.getParentHelpAnswer()));
            }
        }
        ExaminationResult.QuizBundle bundle = new ExaminationResult.QuizBundle();
        // The same array is parsed back, so the stored copy mirrors what was sent: a subquestion's
        // answer holds the user's text and its options hold only the chosen ones. That is the
        // shape findSavedSubquestionAnswer and findSavedSelectedOptions read.
        bundle.setQuizzes(JsonUtils.parseList(quizArray.toString(), Quiz.class));
        // Kept on the examination, so it is included when onSaveInstanceState serialises the
        // examination and when it is passed to SchoolExaminationResultActivity.
        examination.setAnswers(bundle);
        // The request body has the shape {"quizzes":[...]}.
        return JsonUtils.createJson("quizzes", quizArray).toString();
    }

    @Override
    protected void handleBackPress() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Missing extras default to type 0 (sequential), target id 0, course and dimension -1, no
        // review mode and a visible retake button.
        examType = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");
        targetType = intent.getStringExtra("target_type");
        targetId = intent.getLongExtra("target_id", 0);
        courseId = intent.getLongExtra("course_id", -1);
        showUserAnswers = intent.getBooleanExtra("show_user_answers", false);
        showRetakeButton = intent.getBooleanExtra("show_take_examination_again", true);
        // An examination passed in the intent skips the server load.
        examination = (ExaminationResult) intent.getSerializableExtra("examination");
        currentQuizIndex = intent.getIntExtra("current_quiz_idx", 0);
        dimensionId = intent.getLongExtra("dimension_id", -1);
        // After a rotation or a process restore the pages come back by themselves, and read the
        // examination and the place reached from what onSaveInstanceState kept.
        if (savedInstanceState != null) {
            examination = (ExaminationResult) savedInstanceState.getSerializable("examination");
            currentQuizIndex = savedInstanceState.getInt("current_quiz_idx");
        }

        setContentViewWithToolbar(2131492903).setTitle(title);
        if (examType == 1 || examType == 2) {
            getActionBarHolder().setCloseAction(this);
            // Type 2 reads the examination right here, before any load could run, so it expects
            // the examination to be supplied already. Stored answers switch the run to review
            // mode.
            if (examType == 2) {
                if (examination.getAnswers() != null) {
                    showUserAnswers = true;
                }
            }
        } else {
            getActionBarHolder().setBackAction(this);
        }
        getActionBarHolder().getRightText().setTextColor(getResources().getColor(2131099787));

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Swiping is off, so pages change only through goToNextQuiz, which keeps currentQuizIndex
        // equal to the page on screen.
        viewPager.setPagingEnabled(false);

        // Without an examination, loading is shown and the pager is built only when the response
        // arrives. A failed load hides the loading and leaves the pager with no adapter.
        if (examination == null) {
            showLoading();
            examLoadCallback = new ExaminationsManager.ExaminationListener() {
                @Override
                public void onError(VolleyError error) {
                    RequestManager.showNetworkError(error);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void onSuccess(final ExaminationResult result) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            examination = result;
                            showQuizPager();
                        }
                    });
                }
            };
            ExaminationsManager.getInstance().getExamination(targetType, targetId, examLoadCallback);
        } else {
            showQuizPager();
        }
        // Restored after showQuizPager, which resets allCorrect to true; restoring it earlier
        // would lose a false value saved mid-run. If the examination is still loading, the later
        // showQuizPager call resets it again.
        if (savedInstanceState != null) {
            allCorrect = savedInstanceState.getBoolean("all_correct", true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("examination", examination);
        outState.putInt("current_quiz_idx", currentQuizIndex);
        outState.putBoolean("all_correct", allCorrect);
    }

    private CustomViewPager viewPager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pagerAdapter != null) {
                final QuizFragment quizFragment = (QuizFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
                if (quizFragment != null && quizFragment.inputGroup != null && quizFragment.inputGroup.isKeyboardShowing()) {
                    quizFragment.inputGroup.hideKeyboard();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages hold only their index, and each QuizFragment reads its quiz from the activity's
     * current examination, so the examination must be set before pages are created.
     */
    private class QuizPagerAdapter extends CachedFragmentPagerAdapter {
        public QuizPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createItem(int position) {
            final Fragment fragment = new QuizFragment();
            final Bundle args = new Bundle();
            args.putInt("quiz_idx", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if (examination == null || examination.getQuizzes() == null) {
                return 0;
            }
            return examination.getQuizzes().size();
        }
    }

    /**
     * Shows one quiz in one of two layouts. A simple question shows its answer and lets the user
     * mark themselves right or wrong. Otherwise a set of subquestions is answered by text or by
     * choosing options and graded against the model. The fragment writes allCorrect, the answers
     * and the page moves straight into the owning ExaminationActivity.
     */
    public static class QuizFragment extends BaseFragment {

        private TextView nextButton;
        private TextView retakeButton;
        private ExaminationActivity activity;
        private int quizIndex;
        private LinearLayout subquestionContainer;
        private View completeButton;
        private View wrongButton;
        private View rightButton;
        private View correctButton;
        private Quiz quiz;
        /**
         * Set after grading in the sequential flow. From then on option clicks are ignored, so the
         * graded marks stay as shown.
         */
        private boolean gradingDone;
        private LinearLayout answerContainer;
        private View simpleAnswerPanel;
        private View explanationPanel;
        private View subquestionPanel;
        private LinearLayout readOnlyContainer;
        /**
         * Drives the in-page keyboard for the text inputs; a new one is made each time the
         * editable rows are rendered.
         */
        private KeyboardManager inputGroup;
        private View submitPanel;
        /**
         * Selected option positions for each multiple-choice subquestion. Used only to enable the
         * next button once each of them has a choice; grading reads the checkbox states instead.
         */
        private Map<Quiz.Subquestion, List<Integer>> selectedOptions = new HashMap<Quiz.Subquestion, List<Integer>>();
        /**
         * correctColor and strokeWidth (3dp) are set in onCreateView before any row is rendered,
         * and they style the option selector and the rounded buttons.
         */
        private int correctColor;
        private int strokeWidth;

        public QuizFragment() {
        }

        /**
         * Walks the subquestions next to the rows of subquestionContainer, marks the mistakes,
         * stores the user's answers on the model, then hands off by examType. The local
         * strokeWidth and correctColor shadow the fields and draw 1dp outlines.
         */
        private void gradeSubquestions() {
            final Resources resources = getResources();
            final int strokeWidth = DisplayUtils.dpToPx(getContext(), 1);
            final int correctColor = resources.getColor(2131099737);
            final int wrongColor = resources.getColor(2131099782);
            final List<Quiz.Subquestion> subquestions = quiz.getSubquestions();
            boolean correct = true;
            for (int i = 0; i < subquestions.size(); i++) {
                Quiz.Subquestion subquestion = subquestions.get(i);
                int questionType = subquestion.getQuestionType();
                // Row i belongs to subquestion i because renderEditableSubquestions added the rows
                // in that order.
                LinearLayout row = (LinearLayout) subquestionContainer.getChildAt(i);
                if (questionType == 0) {
                    GradientDrawable originDrawable;
                    final EditText inputBox = (EditText) row.findViewById(R.id.answer);
                    final String userInput = inputBox.getText().toString();
                    final String realAnswer = subquestion.getAnswer();
                    // An exact string match, so a difference in case or in surrounding spaces
                    // counts as wrong.
                    if (userInput.equals(realAnswer)) {
                        originDrawable = DrawableUtils.createStrokeDrawable(strokeWidth, correctColor, Color.WHITE);
                    } else {
                        // Written straight to the activity, so the miss counts for the whole run
                        // and not just this quiz.
                        this.activity.allCorrect = false;
                        correct = false;
                        originDrawable = DrawableUtils.createStrokeDrawable(strokeWidth, wrongColor, Color.WHITE);
                    }
                    DrawableUtils.setBackgroundCompat(inputBox, originDrawable);
                    subquestion.setUserAnswer(inputBox.getText().toString());
                } else if (questionType == 1) {
                    final List<Quiz.Subquestion.SubquestionOption> options = subquestion.getOptions();
                    // Child 0 of the row is the index label, so the option table is child 1.
                    final TableLayout optionTable = (TableLayout) row.getChildAt(1);
                    final List<Long> selectedAnswers = new ArrayList<Long>();
                    for (int j = 0; j < options.size(); j++) {
                        Quiz.Subquestion.SubquestionOption option = options.get(j);
                        // Options sit three to a table row, so position 4 is row 1, column 1.
                        int rowNumber = j / 3;
                        int rowColumn = j % 3;
                        final TableRow tableRow = (TableRow) optionTable.getChildAt(rowNumber);
                        final LinearLayout cell = (LinearLayout) tableRow.getChildAt(rowColumn);
                        final TextView checkBox = (TextView) cell.getChildAt(0);
                        // A mismatch is a correct option left unselected or a wrong option
                        // selected. A missed correct option is outlined in the correct colour and
                        // a wrong pick in the wrong colour; options the user got right keep their
                        // look.
                        if ((option.isCorrect() && !checkBox.isSelected()) || (!option.isCorrect() && checkBox.isSelected())) {
                            this.activity.allCorrect = false;
                            correct = false;
                            final int checkBoxColor = option.isCorrect() ? correctColor : wrongColor;
                            DrawableUtils.setBackgroundCompat(checkBox, DrawableUtils.createStrokeDrawable(strokeWidth, checkBoxColor, Color.WHITE));
                            checkBox.setTextColor(checkBoxColor);
                        }
                        if (checkBox.isSelected()) {
                            selectedAnswers.add(option.getId());
                        }
                    }
                    // Stored for buildAnswersJson, which sends these ids.
                    subquestion.setUserOptions(selectedAnswers);
                }
            }
            // Types 1 and 2 submit after each graded quiz with the run-wide flag, and their result
            // dialogs lead on from there.
            if (this.activity.examType == 1) {
                this.activity.submitAnswers(this.activity.allCorrect);
            } else if (this.activity.examType == 2) {
                this.activity.submitFinalAnswers();
            } else {
                // Sequential flow: the last quiz submits the whole examination, a correct earlier
                // quiz moves on at once, and a wrong or last quiz reveals the answers with a next
                // button.
                final boolean isLastQuiz = this.activity.currentQuizIndex == this.activity.examination.getQuizzes().size() - 1;
                if (isLastQuiz) {
                    this.activity.submitLastQuiz();
                }
                if (correct && !isLastQuiz) {
                    this.activity.goToNextQuiz();
                } else {
                    bindNextButton();
                }
                gradingDone = true;
            }
        }

        /**
         * Looks up this quiz's stored answers by id in the examination's answer bundle. The bundle
         * either came with the examination or was written by buildAnswersJson. Returns null when
         * nothing matches.
         */
        private Quiz findSavedQuiz(Long currentQuizId) {
            final ExaminationResult.QuizBundle answerBundle = activity.examination.getAnswers();
            if (answerBundle != null) {
                final List<Quiz> savedQuizzes = answerBundle.getQuizzes();
                if (!ListUtils.isEmpty(savedQuizzes)) {
                    for (Quiz savedQuiz : savedQuizzes) {
                        if (currentQuizId.equals(savedQuiz.getId())) {
                            return savedQuiz;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the saved subquestion's answer, which in the stored answers is the text the user
         * gave. Null when nothing matches.
         */
        private String findSavedSubquestionAnswer(Quiz savedQuiz, Long currentSubquestionId) {
            if (savedQuiz != null && !ListUtils.isEmpty(savedQuiz.getSubquestions())) {
                for (Quiz.Subquestion savedSubquestion : savedQuiz.getSubquestions()) {
                    if (currentSubquestionId.equals(savedSubquestion.getId())) {
                        return savedSubquestion.getAnswer();
                    }
                }
            }
            return null;
        }

        /**
         * Returns the ids of the saved subquestion's options, which in the stored answers are the
         * ones the user chose. Null when nothing matches or the list is empty, which leaves every
         * option unselected.
         */
        private List<Long> findSavedSelectedOptions(Quiz savedQuiz, Long currentSubquestionId) {
            if (savedQuiz != null && !ListUtils.isEmpty(savedQuiz.getSubquestions())) {
                for (Quiz.Subquestion savedSubquestion : savedQuiz.getSubquestions()) {
                    if (currentSubquestionId.equals(savedSubquestion.getId())) {
                        final List<Quiz.Subquestion.SubquestionOption> savedOptions = savedSubquestion.getOptions();
                        if (!ListUtils.isEmpty(savedOptions)) {
                            final List<Long> optionIds = new ArrayList<Long>();
                            for (Quiz.Subquestion.SubquestionOption option : savedOptions) {
                                optionIds.add(option.getId());
                            }
                            return optionIds;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Rebuilds the panel of correct answers: each subquestion becomes a row with its letter,
         * followed by either the expected text or a three-column grid of the correct options only.
         * Clearing the container first keeps repeated calls from bindNextButton from doubling the
         * rows. The submit panel is made visible at the end.
         */
        private void renderReadOnlySubquestions() {
            readOnlyContainer.removeAllViews();

            int padding = DisplayUtils.dpToPx(getContext(), 10);
            final Resources resources = getResources();
            final int strokeWidth = DisplayUtils.dpToPx(getContext(), 1);
            final int grayColor = resources.getColor(2131099681);
            int optionHeight = DisplayUtils.dpToPx(getContext(), 45);

            List<Quiz.Subquestion> subquestions = quiz.getSubquestions();
            for (int i = 0; i < subquestions.size(); i++) {
                Quiz.Subquestion subquestion = subquestions.get(i);
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(padding, padding, padding, 0);
                row.setGravity(Gravity.CENTER_VERTICAL);
                final TextView index = new TextView(getContext());
                // Letters appear only when there is more than one subquestion, so three
                // subquestions are labelled A, B and C. A lone subquestion gets left padding
                // instead.
                if (subquestions.size() != 1) {
                    index.setText("【" + Character.toString((char) ('A' + i)) + "】");
                } else {
                    index.setPadding(padding, 0, 0, 0);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.addView(index, params);

                int questionType = subquestion.getQuestionType();
                if (questionType == 0) {
                    final TextView input = new TextView(getContext());
                    input.setText(subquestion.getAnswer());
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    row.addView(input, params);
                } else if (questionType == 1) {
                    final List<Quiz.Subquestion.SubquestionOption> allOptions = subquestion.getOptions();
                    final List<Quiz.Subquestion.SubquestionOption> correctOptions = new ArrayList<Quiz.Subquestion.SubquestionOption>();
                    for (Quiz.Subquestion.SubquestionOption option : allOptions) {
                        if (option.isCorrect()) {
                            correctOptions.add(option);
                        }
                    }
                    // One cell per correct option: a subquestion with two correct options out of
                    // six shows two cells.
                    final TableLayout optionTable = TableGridBuilder.buildTable(getContext(), correctOptions.size(), 3, 5, 5, new TableGridBuilder.CellBinder() {
                        @Override
                        public void bind(LinearLayout cell, int position) {
                            final Quiz.Subquestion.SubquestionOption option = correctOptions.get(position);
                            final TextView optionText = new TextView(getContext());
                            optionText.setGravity(Gravity.CENTER);
                            optionText.setText(option.getContent());
                            DrawableUtils.setBackgroundCompat(optionText, DrawableUtils.createStrokeDrawable(strokeWidth, grayColor, Color.WHITE));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, optionHeight);
                            cell.addView(optionText, params);
                        }
                    });
                    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    row.addView(optionTable, params);
                }

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                readOnlyContainer.addView(row, params);
            }

            submitPanel.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the answer rows into subquestionContainer in subquestion order, which
         * gradeSubquestions depends on. It also wires the keyboard and the option clicks that
         * enable the next button. In review mode the inputs are prefilled from the saved answers
         * and disabled.
         */
        private void renderEditableSubquestions() {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ExaminationActivity", "containerSubquestions remove all views");
            }
            subquestionContainer.removeAllViews();

            inputGroup = new KeyboardManager();
            inputGroup.setContainer(answerContainer);
            inputGroup.setListener(new KeyboardManager.Callback() {
                @Override
                public void onDone() {
                    boolean allFilled = true;
                    for (EditText editText : inputGroup.getEditTexts()) {
                        if (editText.getText().toString().equals("")) {
                            allFilled = false;
                            break;
                        }
                    }
                    if (allFilled) {
                        gradeSubquestions();
                    }
                }

                @Override
                public void onKeyboardVisibilityChanged(boolean visible) {
                    if (!visible) {
                        nextButton.setVisibility(View.VISIBLE);
                        boolean allFilled = true;
                        for (EditText editText : inputGroup.getEditTexts()) {
                            if (editText.getText().toString().equals("")) {
                                allFilled = false;
                                break;
                            }
                        }
                        nextButton.setEnabled(allFilled);
                    } else {
                        nextButton.setVisibility(View.GONE);
                    }
                }
            });

            int padding = DisplayUtils.dpToPx(getContext(), 15);
            final Resources resources = getResources();
            final int strokeWidth = DisplayUtils.dpToPx(getContext(), 1);
            final int grayColor = resources.getColor(2131099681);
            final int lightGrayColor = resources.getColor(2131099678);
            final int strongStrokeWidth = DisplayUtils.dpToPx(getContext(), 3);
            final int optionHeight = DisplayUtils.dpToPx(getContext(), 45);
            final int textColorSelected = resources.getColor(2131099784);

            List<Quiz.Subquestion> subquestions = quiz.getSubquestions();
            // Looked up once per render, and only in review mode.
            Quiz savedQuiz = activity.showUserAnswers ? findSavedQuiz(quiz.getId()) : null;

            for (int i = 0; i < subquestions.size(); i++) {
                Quiz.Subquestion subquestion = subquestions.get(i);
                final LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                DrawableUtils.setBackgroundCompat(row, DrawableUtils.createTwoLayerDrawable(strokeWidth, grayColor, lightGrayColor));
                final TextView index = new TextView(getContext());
                if (subquestions.size() != 1) {
                    index.setText("【" + Character.toString((char) ('A' + i)) + "】");
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.addView(index, params);

                int questionType = subquestion.getQuestionType();
                if (questionType == 0) {
                    row.setPadding(0, padding, 0, padding);
                    final NoKeyboardEditText input = new NoKeyboardEditText(getContext());
                    // gradeSubquestions finds the text input by this id.
                    input.setId(R.id.answer);
                    // Every text row uses the same id, so view state saving is turned off;
                    // otherwise the text restored for that id could be written into every input.
                    input.setSaveEnabled(false);
                    input.setPadding(padding, padding, padding, padding);
                    DrawableUtils.setBackgroundCompat(input, DrawableUtils.createStrokeDrawable(strokeWidth, grayColor, Color.WHITE));
                    input.setHint(2131689678);
                    inputGroup.addEditText(input);
                    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    row.addView(input, params);
                    if (activity.showUserAnswers) {
                        String savedAnswer = findSavedSubquestionAnswer(savedQuiz, subquestion.getId());
                        if (!StringUtils.isBlank(savedAnswer)) {
                            EditTextUtils.setTextAndSelectEnd(input, savedAnswer);
                        }
                        input.setEnabled(false);
                    }
                } else if (questionType == 1) {
                    int verticalPadding = DisplayUtils.dpToPx(getContext(), 10);
                    row.setPadding(0, verticalPadding, 0, verticalPadding);
                    final List<Quiz.Subquestion.SubquestionOption> options = subquestion.getOptions();
                    final List<Long> savedOptionIds = activity.showUserAnswers ? findSavedSelectedOptions(savedQuiz, subquestion.getId()) : null;
                    // Each multiple-choice subquestion starts with an empty list, so the next
                    // button stays disabled until every one of them has a choice.
                    selectedOptions.put(subquestion, new ArrayList<Integer>());
                    final TableLayout optionTable = TableGridBuilder.buildTable(getContext(), options.size(), 3, 5, 5, new TableGridBuilder.CellBinder() {
                        @Override
                        public void bind(LinearLayout cell, int position) {
                            final Quiz.Subquestion.SubquestionOption option = options.get(position);
                            final TextView optionText = new TextView(getContext());
                            optionText.setGravity(Gravity.CENTER);
                            optionText.setText(option.getContent());
                            //set text select state
                            optionText.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, textColorSelected}));
                            // Saved selections are matched by option id. In review mode the
                            // options are also disabled.
                            if (activity.showUserAnswers) {
                                if (savedOptionIds != null) {
                                    if (savedOptionIds.contains(option.getId())) {
                                        optionText.setSelected(true);
                                    }
                                }
                            }
                            if (activity.showUserAnswers) {
                                optionText.setEnabled(false);
                            }
                            // set drawable stroke state
                            StateListDrawable selectorDrawable = new StateListDrawable();
                            // A selected option gets a thick border filled with the correct
                            // colour; an unselected one gets a gray outline on white.
                            selectorDrawable.addState(new int[]{android.R.attr.state_selected}, DrawableUtils.createBorderDrawable(strokeWidth, correctColor, strongStrokeWidth, correctColor));
                            selectorDrawable.addState(new int[]{}, DrawableUtils.createBorderDrawable(strokeWidth, grayColor, strongStrokeWidth, Color.WHITE));
                            DrawableUtils.setBackgroundCompat(optionText, selectorDrawable);
                            // The tag holds the option's position for the click handler.
                            optionText.setTag(position);
                            optionText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    // Clicks after grading change nothing, so the marks set by
                                    // gradeSubquestions stay.
                                    if (gradingDone) {
                                        return;
                                    }
                                    view.setSelected(!view.isSelected());
                                    final int optionIndex = (Integer) view.getTag();
                                    final List<Integer> selectedIndexes = selectedOptions.get(subquestion);
                                    if (view.isSelected()) {
                                        selectedIndexes.add(optionIndex);
                                    } else {
                                        // Integer.valueOf removes the value rather than the
                                        // element at that position. With list [2, 0], deselecting
                                        // option 0 leaves [2], whereas remove(0) would drop the 2.
                                        selectedIndexes.remove(Integer.valueOf(optionIndex));
                                    }
                                    boolean allAnswered = true;
                                    // Enabled only when every multiple-choice subquestion has a
                                    // choice: with lists [1] and [] the button stays disabled.
                                    for (List<Integer> currentIndexes : selectedOptions.values()) {
                                        if (currentIndexes.size() == 0) {
                                            allAnswered = false;
                                            break;
                                        }
                                    }
                                    nextButton.setEnabled(allAnswered);
                                }
                            });
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, optionHeight);
                            cell.addView(optionText, params);
                        }
                    });
                    params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    row.addView(optionTable, params);
                }

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = padding;
                params.rightMargin = padding;
                subquestionContainer.addView(row, params);
            }
        }

        /**
         * Reveals this quiz's answer and sets up the next button for the flow. A simple quiz hides
         * the panel holding its right/wrong buttons; a subquestion quiz shows the read-only
         * correct answers. Type 1 reads pendingExamination, so in that flow this may run only
         * after submitAnswers has succeeded.
         */
        private void bindNextButton() {
            if (ListUtils.isEmpty(quiz.getSubquestions())) {
                explanationPanel.setVisibility(View.GONE);
            } else {
                renderReadOnlySubquestions();
            }
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            if (activity.examType == 1) {
                final List<Quiz> nextQuizzes = activity.pendingExamination.getQuizzes();
                final boolean hasNext = !ListUtils.isEmpty(nextQuizzes);
                // If the pending examination has quizzes, the button starts the next round;
                // otherwise it finishes.
                nextButton.setText(hasNext ? 2131689660 : 2131689583);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasNext) {
                            activity.examination = activity.pendingExamination;
                            // Swaps the round in and rebuilds every page.
                            activity.showQuizPager();
                        } else {
                            activity.finishWithResult();
                        }
                    }
                });
            } else if (activity.examType == 2) {
                nextButton.setText(2131689583);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finishWithResult();
                    }
                });
            } else {
                // The label differs on the last page. The click goes through goToNextQuiz, which
                // ends the run once it passes the last page.
                if (activity.currentQuizIndex == activity.examination.getQuizzes().size() - 1) {
                    nextButton.setText(2131689583);
                } else {
                    nextButton.setText(2131689660);
                }
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.goToNextQuiz();
                    }
                });
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            activity = (ExaminationActivity) getActivity();

            if (view == null) {
                view = inflater.inflate(2131492970, container, false);
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug("ExaminationActivity", "onCreateView");
            }

            // Set before any rendering, because the option selector and the rounded buttons use
            // these fields.
            strokeWidth = DisplayUtils.dpToPx(getContext(), 3);
            final Resources resources = getResources();
            resources.getColor(2131099782);
            correctColor = resources.getColor(2131099737);

            TextView questionText = (TextView) view.findViewById(R.id.question);
            ResizableImageView questionImage = (ResizableImageView) view.findViewById(R.id.question_photo);
            answerContainer = (LinearLayout) view.findViewById(R.id.answer_container);
            simpleAnswerPanel = view.findViewById(R.id.panel_simple_answer);
            explanationPanel = view.findViewById(R.id.panel_explanation);
            subquestionPanel = view.findViewById(R.id.panel_subquestion);
            nextButton = (TextView) view.findViewById(R.id.button_next);

            quizIndex = getArguments().getInt("quiz_idx");
            quiz = activity.examination.getQuizzes().get(quizIndex);
            final View courseContainer = view.findViewById(R.id.panel_course);
            final TextView courseText = (TextView) view.findViewById(R.id.text_course);
            if (quiz.getCourse() != null) {
                courseContainer.setVisibility(View.VISIBLE);
                final Course course = quiz.getCourse();
                // The label is the course name, followed by " > " and the first lesson's name when
                // the course has lessons.
                final StringBuilder courseHint = new StringBuilder();
                courseHint.append(course.getName());
                if (!ListUtils.isEmpty(course.getLessons())) {
                    courseHint.append(" > ").append(course.getLessons().get(0).getName());
                }
                courseText.setText(courseHint.toString());
                courseContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(getContext(), CourseActivity.class);
                        intent.putExtra("course_id", quiz.getCourse().getId());
                        getContext().startActivity(intent);
                    }
                });
            } else {
                courseContainer.setVisibility(View.GONE);
                courseContainer.setOnClickListener(null);
            }

            questionText.setText(quiz.getQuestion());
            // Cleared first, so a reused view does not show another quiz's picture while the new
            // one loads.
            questionImage.setImageBitmap(null);
            if (quiz.getQuestionPhoto() != null) {
                ImageViewUtils.loadImageInto(getContext(), questionImage, quiz.getQuestionPhoto());
            }

            // A simple quiz has no subquestions: the user sees the answer and marks themselves
            // right or wrong.
            if (ListUtils.isEmpty(quiz.getSubquestions())) {
                simpleAnswerPanel.setVisibility(View.VISIBLE);
                explanationPanel.setVisibility(View.VISIBLE);
                subquestionPanel.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);

                correctButton = view.findViewById(R.id.button_correct);
                completeButton = view.findViewById(R.id.button_complete);
                ResizableImageView answerImage = (ResizableImageView) view.findViewById(R.id.answer_photo);
                TextView answerText = (TextView) view.findViewById(R.id.text_answer);

                if (StringUtils.isBlank(quiz.getAnswer())) {
                    answerText.setVisibility(View.GONE);
                } else {
                    answerText.setVisibility(View.VISIBLE);
                    answerText.setText(quiz.getAnswer());
                }

                if (quiz.getAnswerPhoto() == null) {
                    answerImage.setVisibility(View.GONE);
                } else {
                    answerImage.setVisibility(View.VISIBLE);
                    answerImage.setImageBitmap(null);
                    ImageViewUtils.loadImageInto(getContext(), answerImage, quiz.getAnswerPhoto());
                }

                // Review mode: self-marking is hidden, and a single button only moves on, labelled
                // for the last page when this is the last quiz.
                if (activity.showUserAnswers) {
                    correctButton.setVisibility(View.GONE);
                    explanationPanel.setVisibility(View.GONE);
                    completeButton.setVisibility(View.VISIBLE);
                    TextView completeButtonText = (TextView) view.findViewById(R.id.text_complete);
                    if (quizIndex == activity.examination.getQuizzes().size() - 1) {
                        completeButtonText.setText(2131689583);
                    } else {
                        completeButtonText.setText(2131689660);
                    }
                    DrawableUtils.setRoundedButtonBackground(completeButtonText, strokeWidth, correctColor);
                    completeButtonText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.goToNextQuiz();
                        }
                    });
                } else {
                    correctButton.setVisibility(View.VISIBLE);
                    explanationPanel.setVisibility(View.VISIBLE);
                    completeButton.setVisibility(View.GONE);
                    rightButton = view.findViewById(R.id.button_right);
                    wrongButton = view.findViewById(R.id.button_wrong);
                    final View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both buttons share this listener and are told apart by view id.
                            final boolean wrong = view.getId() == R.id.button_wrong;
                            if (wrong) {
                                activity.allCorrect = false;
                            }
                            // 1 for right, 0 for wrong; buildAnswersJson sends it as
                            // user_answer_result.
                            quiz.setParentHelpAnswer(wrong ? 0 : 1);
                            if (activity.examType == 1) {
                                activity.submitAnswers(activity.allCorrect);
                            } else if (activity.examType == 2) {
                                activity.submitFinalAnswers();
                            } else {
                                // Uses this page's own index. Only the last quiz submits, and
                                // submitting leaves the pager where it is; the server response
                                // then leads to showResult.
                                boolean lastQuiz = quizIndex == activity.examination.getQuizzes().size() - 1;
                                if (lastQuiz) {
                                    activity.submitQuizzes(true);
                                } else {
                                    activity.goToNextQuiz();
                                }
                            }
                        }
                    };
                    rightButton.setOnClickListener(clickListener);
                    wrongButton.setOnClickListener(clickListener);
                }
            } else {
                // Subquestion quiz: the rows are built afresh each time the view is created.
                simpleAnswerPanel.setVisibility(View.GONE);
                explanationPanel.setVisibility(View.GONE);
                subquestionPanel.setVisibility(View.VISIBLE);

                subquestionContainer = (LinearLayout) view.findViewById(R.id.container_subquestions);
                submitPanel = view.findViewById(R.id.panel_submit);
                readOnlyContainer = (LinearLayout) view.findViewById(R.id.container_readonly_subquestions);

                nextButton.setVisibility(View.VISIBLE);

                renderEditableSubquestions();

                retakeButton = (TextView) view.findViewById(R.id.button_retake_examination);
                // Review mode shows the correct answers at once and lets next move on; otherwise
                // the answers stay hidden until grading.
                if (activity.showUserAnswers) {
                    // The retake button needs both review mode and the show_take_examination_again
                    // extra, which defaults to true.
                    if (!activity.showRetakeButton) {
                        retakeButton.setVisibility(View.GONE);
                    } else {
                        retakeButton.setVisibility(View.VISIBLE);
                        retakeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.retakeExamination();
                            }
                        });
                        DrawableUtils.setRoundedButtonBackground(retakeButton, strokeWidth, correctColor);
                    }
                    if (quizIndex == activity.examination.getQuizzes().size() - 1) {
                        nextButton.setText(2131689583);
                    } else {
                        nextButton.setText(2131689660);
                    }
                    nextButton.setEnabled(true);
                    submitPanel.setVisibility(View.VISIBLE);
                    renderReadOnlySubquestions();
                } else {
                    retakeButton.setVisibility(View.GONE);
                    nextButton.setText(2131689569);
                    submitPanel.setVisibility(View.GONE);
                }

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any open keyboard is closed first, before grading or moving on.
                        if (inputGroup != null) {
                            if (inputGroup.isKeyboardShowing()) {
                                inputGroup.hideKeyboard();
                            }
                        }
                        // In review mode next only moves on; otherwise it grades, and grading
                        // decides what happens next.
                        if (activity.showUserAnswers) {
                            activity.goToNextQuiz();
                        } else {
                            gradeSubquestions();
                        }
                    }
                });
            }
            return view;
        }
    }

}
