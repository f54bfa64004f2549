/*
 * Shows the per-quiz results of a school exam, passed in through the intent as a serialized
 * ExaminationResult. The title, target type and school id from the intent are kept in fields, and
 * both the retake action and the row taps reuse them. The toolbar's right text starts a new
 * attempt with only those three extras and closes this screen. Each row shows the quiz's course
 * caption, description, a correctness icon and a link to that course. Tapping a row reopens
 * ExaminationActivity in review mode at that quiz, passing the same result.
 */
package me.pellera.android.activity.examination;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.exam.ExaminationResult;
import app.exam.Quiz;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.CourseActivity;

public class SchoolExaminationResultActivity extends BaseActivity {
	private Long schoolId;
	private String targetType;
	private ExaminationResult examination;

	private String examinationTitle;

	private ListView quizList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Defaults to -1 when the extra is absent.
		schoolId = intent.getLongExtra("school_id", -1);
		targetType = intent.getStringExtra("target_type");
		examination = (ExaminationResult) intent.getSerializableExtra("examination");

		setContentViewWithToolbar(R.layout.activity_school_examination_result).setBackAction(this);
		TextView actionView = getActionBarHolder().getRightText();
		actionView.setTextColor(getResources().getColor(R.color.theme));
		actionView.setText(R.string.action_take_exam_again);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolExaminationResultActivity.this, ExaminationActivity.class);
				intent.putExtra("title", examinationTitle);
				intent.putExtra("target_type", targetType);
				intent.putExtra("target_id", schoolId);
				startActivity(intent);
				finish();
			}
		});

		quizList = (ListView) findViewById(R.id.list_view);

		// Kept in a field so the click handlers pass the original title to ExaminationActivity.
		this.examinationTitle = title;

		try {
			int modnIdx = title.indexOf("模拟测评");
			String resultTitle = title.substring(0, modnIdx) + "测评结果";
		} catch (Throwable e) {}
		getActionBarHolder().setTitle("测评结果");

		quizList.setAdapter(new QuizAdapter());
	}

	private class QuizAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing result or quiz list gives an empty list.
			if (examination == null || examination.getQuizzes() == null) {
				return 0;
			}
			return examination.getQuizzes().size();
		}

		@Override
		public Object getItem(int position) {
			return examination.getQuizzes().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.school_examination_quiz_row, parent, false);
			}

			TextView orderLabel = (TextView) convertView.findViewById(R.id.order_label);
			TextView quizCaption = (TextView) convertView.findViewById(R.id.item_name);
			TextView quizDesc = (TextView) convertView.findViewById(R.id.quiz_description);
			TextView seeCourseLink = (TextView) convertView.findViewById(R.id.see_course_link);
			ImageView resultImage = (ImageView) convertView.findViewById(R.id.result_image);
			View quizRow = convertView.findViewById(R.id.item_row);

			final Quiz quiz = (Quiz) getItem(position);

			orderLabel.setText((position + 1) + ".");
			final Quiz.QuizCourse quizCourse = quiz.getQuizCourse();
			// Without a course, the texts and the link listener are cleared, so a recycled row
			// does not keep the previous quiz's link.
			if (quizCourse != null) {
				quizCaption.setText("考察“" + quizCourse.getCourseName() + "”");
				quizDesc.setText(quizCourse.getDescription());
				seeCourseLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SchoolExaminationResultActivity.this, CourseActivity.class);
						intent.putExtra("course_id", quizCourse.getCourseId());
						startActivity(intent);
					}
				});
			} else {
				quizCaption.setText("");
				quizDesc.setText("");
				seeCourseLink.setOnClickListener(null);
			}

			if (quiz.isAnswerCorrect()) {
				resultImage.setImageResource(R.drawable.exam_correct);
			} else {
				resultImage.setImageResource(R.drawable.exam_wrong);
			}

			// Review mode: opens with user answers shown, at this row's quiz index, with the
			// retake option turned off.
			quizRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SchoolExaminationResultActivity.this, ExaminationActivity.class);
					intent.putExtra("title", examinationTitle);
					intent.putExtra("target_type", targetType);
					intent.putExtra("target_id", schoolId);
					intent.putExtra("show_user_answers", true);
					intent.putExtra("examination", examination);
					intent.putExtra("current_quiz_idx", position);
					intent.putExtra("show_take_examination_again", false);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
