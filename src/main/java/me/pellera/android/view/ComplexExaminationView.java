/*
 * Shows an inflated panel whose button opens ExaminationActivity for the handpicked examination.
 * The button gets a rounded greenish-cyan background with an 18dp radius. Its click goes through
 * AccountManager's runAfterLogin instead of starting the activity directly.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.velvovia.app.R;

import app.account.AccountManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;

import me.pellera.android.activity.examination.ExaminationActivity;

public class ComplexExaminationView extends FrameLayout {
    public ComplexExaminationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplexExaminationView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the button can be set up first, then added as the only
        // child.
        final View view = inflater.inflate(R.layout.complex_examination_view, this, false);

        View button = view.findViewById(R.id.btn_handpicked);
        DrawableUtils.setRoundedButtonBackground(button, DisplayUtils.dpToPx(context, 18.0F), getResources().getColor(R.color.greenish_cyan));
        button.setOnClickListener(new OnClickListener() {
            Runnable pendingAction;

            @Override
            public void onClick(View v) {
                // The activity start is wrapped in a Runnable and handed to runAfterLogin
                // rather than started directly. The field keeps the most recent action.
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        // The intent is built inside run, so it is created only when runAfterLogin
                        // executes the action, using this view's context at that time.
                        Intent intent = new Intent(getContext(), ExaminationActivity.class);
                        intent.putExtra("title", getContext().getString(R.string.handpicked_text));
                        intent.putExtra("target_type", "complex_examination");
                        intent.putExtra("target_id", 0);
                        getContext().startActivity(intent);
                    }
                };
                AccountManager.getInstance().runAfterLogin(getContext(), pendingAction);
            }
        });

        addView(view);
    }
}
