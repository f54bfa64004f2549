/*
 * List adapter over a quiz list supplied by the caller. Each question is bound with its 1-based
 * number, its text and an optional photo; tapping a photo opens ImageGalleryActivity with that one
 * URL under "image_url_list". Answers, with an optional answer photo, appear only after
 * setShowAnswers(true). Score widgets appear only when showScore was passed at construction, with
 * two or three result choices picked by the quiz's score type. setShowAnswers does not redraw by
 * itself, so callers notify the list afterwards.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageHelper;
import app.quiz.Quiz;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.ImageGalleryActivity;
import me.pellera.android.view.AnswerResultGroupView;

public class QuestionAdapter extends BaseAdapter {

    private WeakReference<Context> contextRef;
    /**
     * Stored as passed in rather than built here; null counts as empty in getCount and getItem.
     */
    private List<Quiz> questions;
    private boolean showScore;
    /**
     * Starts false and is read on each getView, so a change takes effect on the next redraw.
     */
    private boolean showAnswers = false;

    public QuestionAdapter(Context context, List<Quiz> questions, boolean showScore) {
        contextRef = new WeakReference<>(context);
        this.questions = questions;
        this.showScore = showScore;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    @Override
    public int getCount() {
        return questions != null ? questions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return questions != null ? questions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            Context context = contextRef.get();
            if (context == null) return null;

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(2131492988, parent, false);
        }

        TextView indexText = (TextView) view.findViewById(R.id.question_index_text);
        TextView questionText = (TextView) view.findViewById(R.id.text);
        ImageView questionImage = (ImageView) view.findViewById(R.id.question_image);
        View answerLayout = view.findViewById(R.id.answer_layout);
        final TextView answerText = (TextView) view.findViewById(R.id.answer_text);
        final ImageView answerImage = (ImageView) view.findViewById(R.id.answer_image);
        AnswerResultGroupView answerResultGroupView = (AnswerResultGroupView) view.findViewById(R.id.answer_result_group_view);

        // Read straight from the list, so position must be within the list's current size.
        final Quiz quiz = questions.get(position);
        // Positions count from zero; position 0 shows "1.".
        int index = position + 1;
        indexText.setText(Integer.toString(index) + ".");
        questionText.setText(quiz.getQuestion());
        // Without a photo the click listener is removed too, so a recycled row does not open the
        // previous question's image.
        if (StringUtils.isBlank(quiz.getQuestionPhotoUrl())) {
            questionImage.setVisibility(View.GONE);
            questionImage.setOnClickListener(null);
        } else {
            questionImage.setVisibility(View.VISIBLE);
            // Cleared before loading so the previous question's image does not show while the new
            // one arrives.
            questionImage.setImageDrawable(null);
            ImageHelper.getInstance().load(questionImage, quiz.getQuestionPhotoUrl());
            questionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = contextRef.get();
                    Intent intent = new Intent(context, ImageGalleryActivity.class);
                    ArrayList<String> urlList = new ArrayList<>();
                    urlList.add(quiz.getQuestionPhotoUrl());
                    intent.putStringArrayListExtra("image_url_list", urlList);
                    context.startActivity(intent);
                }
            });
        }

        if (showAnswers) {
            answerLayout.setVisibility(View.VISIBLE);
            // The answer text is prefixed with a fixed label.
            answerText.setText("答案：" + quiz.getAnswer());
            answerImage.setImageDrawable(null);
            if (!StringUtils.isBlank(quiz.getAnswerPhotoUrl())) {
                answerImage.setVisibility(View.VISIBLE);
                ImageHelper.getInstance().load(answerImage, quiz.getAnswerPhotoUrl());
                answerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = contextRef.get();
                        Intent intent = new Intent(context, ImageGalleryActivity.class);
                        ArrayList<String> urlList = new ArrayList<>();
                        urlList.add(quiz.getAnswerPhotoUrl());
                        intent.putStringArrayListExtra("image_url_list", urlList);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Listener removed and view hidden so a recycled row neither shows nor opens the
                // previous answer photo.
                answerImage.setOnClickListener(null);
                answerImage.setVisibility(View.GONE);
            }
        } else {
            answerLayout.setVisibility(View.GONE);
        }

        if (showScore) {
            answerResultGroupView.setVisibility(View.VISIBLE);
            // Children are removed before showTwoResults or showThreeResults so a recycled row
            // does not gain a second set; a score type matching neither constant adds nothing
            // before setQuiz.
            answerResultGroupView.removeAllViews();
            int scoreType = quiz.getScoreType();
            if (scoreType == Quiz.twoResultScoreType) {
                answerResultGroupView.showTwoResults();
            } else if (scoreType == Quiz.defaultScoreType) {
                answerResultGroupView.showThreeResults();
            }
            answerResultGroupView.setQuiz(quiz);
        } else {
            answerResultGroupView.setVisibility(View.GONE);
        }

        return view;
    }
}
