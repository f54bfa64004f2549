/*
 * Builds a row of tappable result choices for one quiz and keeps the quiz's result in step with
 * the user's pick. A caller first fills the row with showTwoResults or showThreeResults, then
 * calls setQuiz, which preselects the choice matching any stored result. Each choice carries its
 * Quiz.QuizResult as its view tag. A click moves the selection to that choice and writes its
 * result back to the quiz, and selectedItem is the state that setQuiz and the click listener
 * share.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.quiz.Quiz;

public class AnswerResultGroupView extends LinearLayout {
    private Quiz quiz;
    /**
     * The choice currently marked selected, kept so the next click can unmark it; null until
     * setQuiz or a click selects one.
     */
    private CheckableIconView selectedItem;

    public AnswerResultGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerResultGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps each choice in its own weight-1 cell so the cells share the row width equally. Gravity
     * depends on the child count before the add: the first two cells go left, and from the third
     * on the new cell goes right while the cell before it is recentred. So three results read
     * left, centre, right, while two results both sit left.
     */
    private void addResultItem(String name, Object result) {
        CheckableIconView iconView = new CheckableIconView(getContext());
        iconView.label.setText(name);
        iconView.setTag(result);
        iconView.setOnClickListener(itemClickListener);

        LinearLayout linearLayout = new LinearLayout(getContext());
        if (getChildCount() <= 1) {
            linearLayout.setGravity(Gravity.LEFT);
        } else {
            linearLayout.setGravity(Gravity.RIGHT);
        }
        linearLayout.addView(iconView);

        if (getChildCount() > 1) {
            ((LinearLayout) getChildAt(getChildCount() - 1)).setGravity(Gravity.CENTER);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        addView(linearLayout, layoutParams);
    }

    public void showTwoResults() {
        addResultItem("\u7b54\u5bf9\u4e86", Quiz.QuizResult.Right);
        addResultItem("\u7b54\u9519\u4e86", Quiz.QuizResult.Wrong);
    }

    public void showThreeResults() {
        addResultItem("\u7b54\u5bf9\u4e86", Quiz.QuizResult.Right);
        addResultItem("\u5bf9\u4e00\u534a", Quiz.QuizResult.Half);
        addResultItem("\u7b54\u9519\u4e86", Quiz.QuizResult.Wrong);
    }

    /**
     * Must follow showTwoResults or showThreeResults, because the index is chosen from the number
     * of cells; with any other count nothing is preselected.
     */
    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;

        Quiz.QuizResult result = quiz.getResult();
        // With no stored answer, every choice is left unselected.
        if (result == null || result == Quiz.QuizResult.NotFilled) {
            return;
        }

        int index = -1;
        switch (getChildCount()) {
            case 2:
                // With two cells, every result other than Right, Half included, maps to the second
                // cell.
                index = result == Quiz.QuizResult.Right ? 0 : 1;
                break;
            case 3:
                if (result == Quiz.QuizResult.Right) {
                    index = 0;
                } else if (result == Quiz.QuizResult.Half) {
                    index = 1;
                } else {
                    index = 2;
                }
                break;
        }

        if (index == -1) {
            return;
        }

        // Each cell holds exactly one child, the icon added in addResultItem.
        CheckableIconView iconView = (CheckableIconView) ((ViewGroup) getChildAt(index)).getChildAt(0);
        iconView.setSelected(true);
        selectedItem = iconView;
    }

    /**
     * Created by a field initializer, so it is set before any constructor body runs and before
     * addResultItem attaches it. setQuiz must have been called before a click, since the pick is
     * written straight to quiz.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedItem != null) {
                selectedItem.setSelected(false);
            }

            CheckableIconView iconView = (CheckableIconView) v;
            iconView.setSelected(true);
            selectedItem = iconView;

            Quiz.QuizResult result = (Quiz.QuizResult) iconView.getTag();
            quiz.setResult(result);
        }
    };
}
