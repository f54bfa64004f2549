/*
 * Shows a quiz list, hidden until its questions arrive. It has an explanation header with an
 * answer show/hide toggle and a start button, plus footers. Only test type 5 sets a title and
 * fetches quizzes from QuizManager. On success, a QuestionAdapter is built on the main thread and
 * the list is shown; other types load nothing. The toggle flips showAnswers only once the adapter
 * exists, but always redraws the header. Start opens a dialog whose link is built from testId and
 * testType.
 */
package me.pellera.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.adapter.QuestionAdapter;
import app.quiz.Quiz;
import app.quiz.QuizManager;
import app.dialog.RichTextDialog;
import app.log.RequestManager;

import java.util.List;

import me.pellera.android.R;

public class QuizActivity extends BaseActivity {

    private Long testId;
    private int testType;
    /**
     * Changed only by the header toggle, and passed to the adapter whenever it flips.
     */
    private boolean showAnswers = false;
    private QuizManager.QuizCallback loadCallback;

    private ImageView iconView;
    private TextView titleText;
    private ListView questionList;
    private QuestionAdapter questionAdapter;
    private View showAnswersButton;
    private View startButton;

    /**
     * Sets the header icon and text to match showAnswers: with answers shown, the white bulb and
     * the hide text.
     */
    private void updateAnswerToggle() {
        if (showAnswers) {
            iconView.setImageResource(R.drawable.ic_lightbulb_white);
            titleText.setText(R.string.title_hide_answers);
        } else {
            iconView.setImageResource(R.drawable.ic_lightbulb_gray);
            titleText.setText(R.string.title_reveal_answers);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parameters = getIntent().getExtras();
        testId = parameters.getLong("id");
        // Missing keys read as 0, so only an explicit type of 5 loads questions.
        testType = parameters.getInt("test_type");

        setContentViewWithToolbar(R.layout.activity_quiz).setBackAction(this);

        questionList = (ListView) findViewById(R.id.list_view);
        questionList.setVisibility(View.GONE);

        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.header_quiz_explanation, questionList, false);
        questionList.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.footer_quiz, questionList, false);
        questionList.addFooterView(new View(this), null, true);
        questionList.addFooterView(footerView);

        iconView = (ImageView) headerView.findViewById(R.id.image_icon);
        titleText = (TextView) headerView.findViewById(R.id.text_title);
        showAnswersButton = headerView.findViewById(R.id.button_show_hide_answers);
        startButton = headerView.findViewById(R.id.button_start);

        showAnswersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the questions arrive, a tap leaves showAnswers unchanged and only redraws
                // the header.
                if (questionAdapter != null) {
                    showAnswers = !showAnswers;
                    questionAdapter.setShowAnswers(showAnswers);
                    questionAdapter.notifyDataSetChanged();
                }
                updateAnswerToggle();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichTextDialog dialog = new RichTextDialog(QuizActivity.this);
                dialog.addLinkText(QuizManager.buildUrl(testId, testType));
                dialog.show();
            }
        });

        if (testType == 5) {
            getActionBarHolder().setTitle("练习题");
        }

        if (testType == 5) {
            showLoading();

            loadCallback = new QuizManager.QuizCallback() {
                @Override
                public void onQuizzes(final List<Quiz> quizzes) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            questionAdapter = new QuestionAdapter(QuizActivity.this, quizzes, false);
                            questionList.setAdapter(questionAdapter);
                            questionList.setVisibility(View.VISIBLE);
                        }
                    });

                    // Cleared once the answer arrives, and the error path does the same, so the
                    // activity stops holding the callback.
                    loadCallback = null;
                }

                @Override
                public void onError(VolleyError error) {
                    RequestManager.showNetworkError(error);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });

                    loadCallback = null;
                }
            };

            QuizManager.getInstance().fetchQuizzes(QuizManager.buildItemCode(testId, testType), loadCallback);
        }
    }
}
