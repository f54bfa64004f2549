/*
 * Shows the outcome of an ability assessment for a lesson: the ability name, a signed score, a
 * pass or fail icon, and buttons whose behaviour depends on whether more questions follow. The
 * BaseDialog constructor calls initViews, which finds the views and installs default click
 * handlers that only dismiss. bind must be called afterwards to fill in the texts and replace
 * those handlers with ones that report to an AbilityResultListener. None of the listener callbacks
 * dismisses the dialog itself, so closing it is left to the caller.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.course.Course;
import app.dimension.Dimension;
import app.util.DisplayUtils;
import app.util.DrawableUtils;

import me.pellera.android.R;

/**
 * 课时 能力评价结果对话框
 */
public class AbilityResultDialog extends BaseDialog {
    private TextView titleText;
    private TextView scoreText;
    private ImageView iconView;
    private TextView detailText;
    private TextView actionText;
    private Button confirmButton;
    private View divider;

    public AbilityResultDialog(Context context) {
        super(context, R.layout.dialog_ability_result, R.style.ApplyDialog_NoBackground);
    }

    @Override
    protected void initViews(Context context, View view) {
        // The dialog takes 0.9 of the screen width and is made non-cancelable, so only the buttons
        // wired below can end it.
        setWidthRatio(0.9f);
        setCancelable(false);

        iconView = (ImageView) view.findViewById(R.id.ability_result_icon);
        titleText = (TextView) view.findViewById(R.id.ability_result_title);
        scoreText = (TextView) view.findViewById(R.id.ability_result_score);
        confirmButton = (Button) view.findViewById(R.id.ability_result_confirm);
        detailText = (TextView) view.findViewById(R.id.dialog_scanning_result_detail);
        divider = view.findViewById(R.id.dialog_ability_divider);
        actionText = (TextView)view.findViewById(R.id.dialog_ability_action);

        DrawableUtils.setRoundedButtonBackground(confirmButton,
                DisplayUtils.dpToPx(getContext(), 25),
                getContext().getResources().getColor(R.color.app_blue));

        // 确定按钮事件，在bind中重新绑定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 查看详情事件
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void bind(Dimension dimension, int score, boolean pass, final Course course,
                     boolean hasQuestions, final AbilityResultListener listener) {
        // A null dimension leaves the title with whatever text it already had.
        if (dimension != null) {
            titleText.setText("『" + dimension.getName() + "』能力");
        }

        // Score formatting: 5 gives "+5分", -3 gives "-3分" (the minus sign comes from the int
        // itself), and 0 gives 不计分.
        if (score > 0) {
            scoreText.setText("+" + score + "分");
        } else if (score < 0) {
            scoreText.setText(score + "分");
        } else {
            scoreText.setText("不计分");
        }

        iconView.setImageResource(pass ? R.drawable.icon_ability_pass :
                R.drawable.icon_ability_nopass);

        // Goes on the action text when further questions follow, otherwise on the confirm button.
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismissClick();
                }
            }
        };

        // 课时正常结算
        if (hasQuestions) {
            // When more questions follow, confirm reports onConfirmClick and the separate action
            // text becomes the way back.
            confirmButton.setText(R.string.space_word);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirmClick();
                    }
                }
            });
            actionText.setOnClickListener(dismissListener);
        } else {
            // The divider and action text stay hidden even if a later bind passes hasQuestions as
            // true.
            confirmButton.setText(R.string.quit_word);
            confirmButton.setOnClickListener(dismissListener);
            divider.setVisibility(View.GONE);
            actionText.setVisibility(View.GONE);
        }

        // Replaces the dismiss-only handler from initViews, so after bind a tap on the detail text
        // reports to the listener and no longer closes the dialog.
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick();
                }
            }
        });
    }

    public interface AbilityResultListener {
        // 点击查看结算详情按钮
        void onDetailClick();

        // 点击结算按钮
        void onConfirmClick();

        // 点击返回按钮
        void onDismissClick();
    }
}
