/*
 * Shows dimension scores as a bar chart, with a row of per-dimension buttons below it. setScores
 * rebuilds the whole view each time. It adds a ScoreChartView that draws one bar per Dimension,
 * then a horizontal row of inflated items indented by the chart's label width, then an arrow
 * image. Each item's button hands a runnable to BabyManager.ensureBabyThen, and that runnable asks
 * ExaminationsManager.generateExamination for an examination. The result becomes a toast, a course
 * list dialog or an ExaminationActivity launch.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.volley.VolleyError;

import app.baby.Baby;
import app.baby.BabyManager;
import app.dialog.OptionListDialog;
import app.dimension.Dimension;
import app.exam.ExaminationResult;
import app.exam.ExaminationsManager;
import app.exam.ExaminationsManager.GenerateListener;
import app.log.RequestManager;
import app.util.CanvasTextUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.ToastUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.examination.ExaminationActivity;

public class DimensionScoresView extends LinearLayout {
    /**
     * Draws a fixed-height chart: three bands of gridStep px below topPadding, a label column
     * labelWidth px wide on the left, and one rounded bar per score. The outer setScores sets the
     * list once, and every onDraw reads it.
     */
    private static class ScoreChartView extends View {
        private List<Dimension> scores;

        private int labelWidth;
        private int topPadding;
        private int strokeWidth;

        private int gridStep;

        private int dashLength;
        private int dashGap;

        private int barHalfWidth;
        private int barColor;

        private int textSize;

        private Paint paint;

        public ScoreChartView(Context context) {
            super(context);
            topPadding = DisplayUtils.dpToPx(context, 15);
            gridStep = DisplayUtils.dpToPx(context, 50);
            labelWidth = DisplayUtils.dpToPx(context, 40);

            strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp_1);
            barHalfWidth = DisplayUtils.dpToPx(context, 10);
            textSize = getResources().getDimensionPixelSize(R.dimen.font_small);

            dashLength = DisplayUtils.dpToPx(context, 5);
            dashGap = dashLength;

            barColor = getResources().getColor(R.color.light_green);

            paint = new Paint();
            paint.setAntiAlias(true);
        }

        public int getLabelWidth() {
            return labelWidth;
        }

        public void setScores(List<Dimension> scores) {
            this.scores = scores;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The height is fixed at topPadding plus three bands plus the baseline stroke,
            // whatever the height spec asked for; the width measured by super is kept.
            int height = topPadding + strokeWidth;
            height += gridStep * 3;

            setMeasuredDimension(getMeasuredWidth(), height);
        }

        /**
         * Draws white dashes dashLength px long with equal gaps, starting from startX while it is
         * below endX, so the last dash may reach past endX; for example, start 82 and dash 10 give
         * 82-92, 102-112 and so on.
         */
        private void drawDashedLine(Canvas canvas, int startX, int y, int endX) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);

            while (startX < endX) {
                canvas.drawLine(startX, y, startX + dashLength, y, paint);
                startX += dashLength + dashGap;
            }
        }

        /**
         * Draws a bar whose peak is cardinality px above the baseline: a rectangle from the
         * baseline up to top, capped by a half circle of radius barHalfWidth centred on top. top
         * is lowered by barHalfWidth so the cap lands exactly there; with height 1000, stroke 2,
         * cardinality 300 and half width 20, top is 718 and the cap peaks at 698. It uses whatever
         * colour the given paint holds.
         */
        private void drawBar(Canvas canvas, Paint paint, int cx, int cardinality) {
            int top = getHeight() - strokeWidth;
            top -= cardinality - barHalfWidth;
            canvas.drawRect(cx - barHalfWidth, top, cx + barHalfWidth, getHeight() - strokeWidth, paint);

            canvas.drawArc(new RectF(cx - barHalfWidth, top - barHalfWidth, cx + barHalfWidth, top + barHalfWidth), 180, 180, true, paint);
        }

        /**
         * Marks a dimension with no score: a translucent white bar from the baseline up to
         * topPadding, the full three-band height.
         */
        private void drawEmptyBar(Canvas canvas, int cx) {
            paint.setARGB(80, 255, 255, 255);
            drawBar(canvas, paint, cx, getHeight() - strokeWidth - topPadding);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // draw the axis and the grid lines
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawLine(labelWidth, topPadding, labelWidth, topPadding + gridStep * 3, paint);

            int dashStartX = labelWidth + strokeWidth;
            // Only the two inner band borders (i = 1 and 2) are dashed; the bottom border is the
            // solid baseline drawn next. The dashes start one stroke right of the axis so they
            // don't overlap it.
            for (int i = 1; i < 3; i ++) {
                drawDashedLine(canvas, dashStartX, topPadding + gridStep * i, getWidth());
            }

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawLine(0, topPadding + gridStep * 3, getWidth(), topPadding + gridStep * 3, paint);

            // With no active baby, validAge and age stay 0, the labels are skipped and every bar
            // below is drawn empty.
            int validAge = 0;
            int age = 0;

            Baby baby = BabyManager.getInstance().getActiveBaby();

            if (baby != null) {
                validAge = baby.getValidAge();
                // age labels the bottom band and is clamped to at least 2; validAge 5 gives labels
                // 6, 5, 4 from top to bottom, and validAge 1 or 2 gives 4, 3, 2.
                age = validAge - 1;
                if (age < 2) {
                    age = 2;
                }

                // draw labels of age
                paint.setTextSize(textSize);

                // Label i is centred in band 2 - i counted from the top, so age + 2 is in the top
                // band and age in the bottom band.
                for (int i = 2; i >= 0; i --) {
                    float borderY = topPadding + ((2 - i) * gridStep) + (gridStep / 2);
                    CanvasTextUtils.drawMultilineText(canvas, (age + i) + "\n岁", labelWidth / 2, borderY, paint);
                }
            }

            // The width right of the axis is split into one equal column per score, and bar i is
            // centred in column i. For example, width 700, label 80, stroke 2 and three scores give
            // 206 px columns, so bar 1 is centred at x 389.
            int blockWidth = (getWidth() - labelWidth - strokeWidth) / scores.size();

            // scores is never empty here, because the outer setScores returns before creating the
            // chart for an empty list, so blockWidth has a nonzero divisor.
            for (int i = 0; i < scores.size(); i ++) {
                Dimension dimension = scores.get(i);
                int cx = labelWidth + (i * blockWidth) + blockWidth / 2;

                // With no active baby, or for a dimension not yet scored, the faded full-height
                // bar is drawn without any percentage text.
                if (baby == null || dimension.getScore() == null) {
                    drawEmptyBar(canvas, cx);
                    continue;
                }

                // A score is a percentage of one band: 100 means one gridStep of bar height. It is
                // shifted and clamped into 0..300 before it becomes a height.
                int score = dimension.getScore();

                // boundary values defined as such
                if (age != validAge && score >= 0) {
                    // The shift applies unless validAge is 2, the only case where the clamp makes
                    // age equal validAge. It lifts a non-negative score by one band, so with
                    // validAge 5 a score of 0 starts at the bottom of the middle band, which is
                    // labelled 5.
                    score += 100;
                }

                // The cap is three bands; with the shift, 250 becomes 350 and is drawn as 300.
                if (score > 300) {
                    score = 300;
                }

                // Scores from -100 to -1 move up one band, so -30 is drawn as 70; anything below
                // -100 is drawn with height 0.
                if (score < -100) {
                    score = 0;
                } else if (score < 0) {
                    score += 100;
                }

                paint.setColor(barColor);
                // For example, with gridStep 150 px and a score of 40 shifted to 140, the bar is
                // 210 px tall.
                int height = (int)(gridStep / 100.0 * score);
                drawBar(canvas, paint, cx, height);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(Color.WHITE);
                // The text shows the raw score from the dimension, not the shifted or clamped one,
                // 10 px above the bar's peak.
                canvas.drawText(dimension.getScore() + "%", cx, getHeight() - strokeWidth - height - 10, paint);
            }
        }
    }

    public DimensionScoresView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DimensionScoresView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setBaselineAligned(false);
    }

    /**
     * An empty list leaves the view with no children. title is used only as an extra for
     * ExaminationActivity.
     */
    public void setScores(final List<Dimension> dimensions, final String title) {
        removeAllViews();

        if (ListUtils.isEmpty(dimensions)) {
            return;
        }

        ScoreChartView graphView = new ScoreChartView(getContext());
        graphView.setScores(dimensions);
        addView(graphView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The row is indented by the label column so that its equal-weight item columns line up
        // with the chart's equal bar columns.
        params.leftMargin = graphView.getLabelWidth();
        addView(bottom, params);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Dimension dimension : dimensions) {
            // The item is inflated against this view only for its layout params; attachToRoot is
            // false, and the item goes into the bottom row below.
            View dimensionView = inflater.inflate(R.layout.view_dimension_score_item, this, false);

            TextView nameView = (TextView) dimensionView.findViewById(R.id.list_title);
            TextView viewReportView = (TextView) dimensionView.findViewById(R.id.view_report);

            DrawableUtils.setRoundedButtonBackground(viewReportView, DisplayUtils.dpToPx(getContext(), 16), Color.WHITE);

            nameView.setText(dimension.getName());
            // A dimension with no score offers to take an examination, and one with a score offers
            // the report; both buttons run the same generate flow.
            viewReportView.setText(dimension.getScore() == null ? R.string.take_an_examination : R.string.view_examination_report);

            viewReportView.setOnClickListener(new OnClickListener() {
                // Each click replaces both fields, so the click listener keeps a reference to the
                // latest runnable and GenerateListener.
                private Runnable runnable;
                private GenerateListener listener;

                @Override
                public void onClick(View v) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The host context must be a BaseActivity, which supplies the loading
                            // indicator and the main handler; any other context makes this cast
                            // throw ClassCastException.
                            final BaseActivity context = (BaseActivity)getContext();
                            // The loading shown here is hidden again in both onSuccess and
                            // onError.
                            context.showLoading();

                            listener = new GenerateListener() {
                                @Override
                                public void onSuccess(final ExaminationResult response) {
                                    // Result handling is posted to the activity's main handler so that
                                    // the dialog, toast and activity start run on the main thread,
                                    // even after this view has been detached.
                                    context.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final BaseActivity context = (BaseActivity)getContext();
                                            context.hideLoading();

                                            // There are three outcomes: neither quizzes nor
                                            // courses shows a toast, courses without quizzes show
                                            // a closable course list dialog, and any quizzes start
                                            // ExaminationActivity.
                                            if (ListUtils.isEmpty(response.getQuizzes()) && ListUtils.isEmpty(response.getCourses())) {
                                                ToastUtils.showAppToastRes(R.string.warning_no_data);
                                            } else if (ListUtils.isEmpty(response.getQuizzes())) {
                                                // show course list
                                                final OptionListDialog dialog = new OptionListDialog(getContext());
                                                BaseListView listView = new ListPickerView(getContext());
                                                listView.setData(response.getCourses());
                                                dialog.addView(listView);
                                                dialog.addDivider();

                                                dialog.addTextResource(R.string.button_close).setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                dialog.show();
                                            } else {
                                                Intent intent = new Intent(getContext(), ExaminationActivity.class);
                                                // The whole ExaminationResult goes into the intent,
                                                // together with the dimension id and the title given
                                                // to setScores; the result returns to the activity
                                                // under request code 2.
                                                intent.putExtra("type", 1);
                                                intent.putExtra("examination", response);
                                                intent.putExtra("dimension_id", dimension.getId());
                                                intent.putExtra("title", title);
                                                context.startActivityForResult(intent, 2);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // The network error is shown at once, while hiding the loading
                                    // indicator is posted to the main handler.
                                    RequestManager.showNetworkError(error);

                                    context.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final BaseActivity context = (BaseActivity)getContext();
                                            context.hideLoading();
                                        }
                                    });
                                }
                            };

                            // Starts generation for this dimension's id; the listener above
                            // receives the outcome.
                            ExaminationsManager.getInstance().generateExamination(dimension.getId(), listener);
                        }
                    };

                    // Generation only runs through BabyManager.ensureBabyThen, which gets this
                    // view's context and the runnable.
                    BabyManager.getInstance().ensureBabyThen(getContext(), runnable);
                }
            });

            // Zero width with weight 1 gives each item column an equal share of the row.
            LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            columnParams.weight = 1;
            bottom.addView(dimensionView, columnParams);
        }

        // The arrow goes last, below the button row.
        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.arrow_blue_down);
        LinearLayoutCompat.LayoutParams buttonParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        addView(arrow, buttonParams);
    }
}
