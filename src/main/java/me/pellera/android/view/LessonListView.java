/*
 * Renders a vertical list of lessons, one inflated row per lesson, each with a one-based index
 * label, the lesson name followed by an inline icon, a five-star rating strip and a comment
 * button. setList rebuilds every row from scratch, and addLessonItem fills and appends a single
 * row. Tapping a row opens the lesson screen for a result. Tapping the comment button passes the
 * opening of the comment screen to the account manager's runAfterLogin.
 */
package me.pellera.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvovia.app.R;

import java.util.List;

import app.account.AccountManager;
import me.pellera.android.activity.LessonActivity;
import me.pellera.android.activity.LessonCommentActivity;
import app.course.lesson.Lesson;
import me.pellera.android.util.AlignedImageSpan;
import app.util.DisplayUtils;
import app.util.ListUtils;

public class LessonListView extends LinearLayout {

	public LessonListView(Context context) {
		super(context);
	}

	public LessonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LessonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Clears the rows first, so an empty or null list leaves the view blank. Only the final index
	 * gets last set to true.
	 */
	public void setList(List<Lesson> list) {
		this.removeAllViews();

		if (ListUtils.isEmpty(list)) return;

		int size = list.size();
		for (int i = 0; i < size; i++) {
			addLessonItem(list.get(i), i, i == size - 1);
		}
	}

	private void addLessonItem(final Lesson lesson, int position, boolean last) {
		// Inflated with attachToRoot false so the layout params come from this parent, and the row
		// is appended by addView at the end of the method.
		View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.item_subcourse, this, false);
		TextView tvIndex = (TextView) itemView.findViewById(R.id.tv_subcourse_index);
		TextView tvLesson = (TextView) itemView.findViewById(R.id.tv_subcourse_name);
		View separator = itemView.findViewById(R.id.separator);
		LinearLayout containerScore = (LinearLayout) itemView.findViewById(R.id.container_stars);
		View btnComment = itemView.findViewById(R.id.btn_comment);

		// The label is one-based, so position 0 is shown as lesson 1.
		tvIndex.setText("第" + (position + 1) + "课：");

		Drawable drawable = getContext().getResources().getDrawable(lesson.getIcon());
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The trailing space is a placeholder character that the icon span covers, which puts the
		// icon right after the name.
		SpannableString sp = new SpannableString(lesson.getName() + " ");
		sp.setSpan(new AlignedImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
				sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Clears any transformation set by layout or style so the spanned text is shown as given.
		tvLesson.setTransformationMethod(null);
		tvLesson.setText(sp);

		int ratingValue = lesson.getRateValue();
		int margin = DisplayUtils.dpToPx(getContext(), 2.0F);
		// Always adds five stars, and the first ratingValue of them are filled. A rating of 3
		// gives three filled stars and two plain ones, while 0 or less fills none.
		for (int i = 0; i < 5; i++) {
			ImageView ivStar = new ImageView(getContext());
			if (i < ratingValue) {
				ivStar.setImageResource(R.drawable.icon_star_selected);
			} else {
				ivStar.setImageResource(R.drawable.icon_star);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first four stars get a right margin, so there is no trailing gap after the
			// fifth.
			if (i < 4) {
				lp.rightMargin = margin;
			}
			containerScore.addView(ivStar, lp);
		}

		// The last row hides its separator, so no line is drawn below the list.
		if (last) {
			separator.setVisibility(View.GONE);
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes the view's context is an Activity. The result comes back under request
				// code 2.
				Intent intent = new Intent(getContext(), LessonActivity.class);
				intent.putExtra("lesson_id", lesson.getId());
				((Activity) getContext()).startActivityForResult(intent, 2);
			}
		});

		btnComment.setOnClickListener(new View.OnClickListener() {
			Runnable commentAction;

			@Override
			public void onClick(View v) {
				// Passes the whole lesson object as an extra and uses request code 4.
				commentAction = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getContext(), LessonCommentActivity.class);
						intent.putExtra("lesson", lesson);
						((Activity) getContext()).startActivityForResult(intent, 4);
					}
				};
				// The comment screen is opened by handing the action to the login gate, not by running
				// it here.
				AccountManager.getInstance().runAfterLogin(v.getContext(), commentAction);
			}
		});

		addView(itemView);
	}

}
