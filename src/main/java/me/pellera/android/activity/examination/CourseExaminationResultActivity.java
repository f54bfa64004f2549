/*
 * Shows exam results for a course taken from CourseManager's cache. Without lesson_id it shows the
 * whole course with a progress bar; with lesson_id it shows one lesson's title and a pass or fail
 * icon. Both modes list every lesson of the course. onCreate works out currentLessonIndex once,
 * and the adapter uses it to tell lessons not yet taken from locked ones. Tapping a row opens
 * ExaminationActivity for that lesson and closes this screen.
 */
package me.pellera.android.activity.examination;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.course.Course;
import app.course.CourseManager;
import app.course.lesson.Lesson;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.view.CourseProgressBar;

public class CourseExaminationResultActivity extends BaseActivity {
	private Long courseId;
	private Long lessonId;
	private Course course;

	private TextView titleView;
	private CourseProgressBar progressBar;
	private ImageView statusIcon;
	private ListView lessonList;

	/**
	 * Index of the last lesson with a passed exam; stays -1 when none passed or there are no
	 * lessons.
	 */
	private int currentLessonIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		courseId = intent.getLongExtra("course_id", -1);
		lessonId = intent.getLongExtra("lesson_id", -1);
		// The result is dereferenced below without a null check, so the course must already be
		// cached.
		course = CourseManager.getInstance().getCachedCourse(courseId);

		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentViewWithToolbar(R.layout.activity_course_examination_result).setBackAction(this);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		titleView = (TextView) findViewById(R.id.title);
		progressBar = (CourseProgressBar) findViewById(R.id.progress_bar);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		lessonList = (ListView) findViewById(R.id.list_view);

		if (course.getLessons() != null) {
			List<Lesson> lessons = course.getLessons();
			// Scans from the end, so the first hit is the highest passed index. For example, if
			// lessons 0 and 2 passed, this gives 2.
			for (int i = lessons.size() - 1; i > -1; i--) {
				Lesson lesson = lessons.get(i);
				if (lesson.getExamination() != null && lesson.getExamination().isPassed()) {
					currentLessonIndex = i;
					break;
				}
			}
		}
		// -1 means no lesson_id extra was given, so the whole course is shown.
		if (lessonId.longValue() == -1) {
			titleView.setText(course.getName() + "测评结果");
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setData(course.getLessons(), currentLessonIndex);
		} else {
			progressBar.setVisibility(View.GONE);
			Lesson targetLesson = null;
			List<Lesson> lessons = course.getLessons();
			if (lessons != null) {
				// Ids are compared with equals because both are Long. If nothing matches, the
				// title and icon are left unchanged.
				for (Lesson lesson : lessons) {
					if (lesson.getId().equals(lessonId)) {
						targetLesson = lesson;
						break;
					}
				}
			}
			if (targetLesson != null) {
				titleView.setText(targetLesson.getName() + "测评结果");
				if (targetLesson.getExamination() != null && targetLesson.getExamination().isPassed()) {
					statusIcon.setImageResource(R.drawable.exam_passed);
				} else {
					statusIcon.setImageResource(R.drawable.exam_not_passed);
				}
			}
		}

		lessonList.setAdapter(new LessonAdapter());
	}

	private class LessonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null lesson list gives an empty list view.
			if (course.getLessons() != null) {
				return course.getLessons().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return course.getLessons().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.course_examination_lesson_row, parent, false);
			}

			final TextView orderLabel = (TextView) convertView.findViewById(R.id.order_label);
			final TextView lessonName = (TextView) convertView.findViewById(R.id.item_name);
			final ImageView resultImage = (ImageView) convertView.findViewById(R.id.result_image);
			final TextView lessonPendingLabel = (TextView) convertView.findViewById(R.id.leset_pending_label);
			final TextView lessonLockedLabel = (TextView) convertView.findViewById(R.id.lesson_locked_label);
			final View lessonRow = convertView.findViewById(R.id.item_row);

			final Lesson lesson = (Lesson) getItem(position);

			orderLabel.setText((position + 1) + ".");
			lessonName.setText(lesson.getName());
			// Rows are recycled, so the labels and the image are reset before each case sets its
			// own state.
			lessonPendingLabel.setVisibility(View.GONE);
			lessonLockedLabel.setVisibility(View.GONE);
			resultImage.setVisibility(View.VISIBLE);

			// A lesson with an exam shows a correct or wrong icon and opens with user answers.
			// Without an exam, a lesson before currentLessonIndex shows "not taken" and any later
			// one shows the locked label. For example, with index 2, lesson 1 without an exam is
			// "not taken" and lesson 3 is locked; with -1, every lesson without an exam is locked.
			final boolean showUserAnswers;
			if (lesson.getExamination() != null) {
				if (lesson.getExamination().isPassed()) {
					resultImage.setImageResource(R.drawable.exam_correct);
				} else {
					resultImage.setImageResource(R.drawable.exam_wrong);
					lessonPendingLabel.setVisibility(View.VISIBLE);
					lessonPendingLabel.setText(R.string.lesson_pending_label);
				}
				showUserAnswers = true;
			} else if (position < currentLessonIndex) {
				resultImage.setImageResource(R.drawable.exam_not_taken);
				showUserAnswers = false;
			} else {
				showUserAnswers = false;
				resultImage.setVisibility(View.GONE);
				lessonLockedLabel.setVisibility(View.VISIBLE);
			}
			// Every row, locked ones included, opens the lesson exam, and finish closes this
			// result screen.
			lessonRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CourseExaminationResultActivity.this, ExaminationActivity.class);
					intent.putExtra("title", lesson.getName() + "测评");
					intent.putExtra("target_type", "lesson");
					intent.putExtra("target_id", lesson.getId());
					intent.putExtra("show_user_answers", showUserAnswers);
					intent.putExtra("course_id", courseId);
					startActivity(intent);
					finish();
				}
			});
			return convertView;
		}

	}
}
