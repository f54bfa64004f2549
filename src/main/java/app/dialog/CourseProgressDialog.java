/*
 * Shows either the overall progress of a course or the result of one lesson in it, with the course
 * looked up by id in the CourseManager cache. initViews wires the confirm and detail views to the
 * ProgressListener, which is read at tap time. bind fills in the ability name and score and finds
 * the last passed lesson. It then shows either the progress bar for the whole course (when
 * lessonId is null) or a pass or fail badge titled with the lesson name.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.course.Course;
import app.course.CourseManager;
import app.course.lesson.Lesson;
import app.dimension.Dimension;
import app.util.DisplayUtils;
import app.util.DrawableUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.view.CourseProgressBar;

/**
 * 课程学习进度展示弹窗
 * 无课时id，显示课程综合进度；有课时id，则显示该课时学习成果
 *
 */
public class CourseProgressDialog extends BaseDialog {
  private ProgressListener listener;
  private TextView titleText;
  private CourseProgressBar progressBar;
  ImageView badgeImage;
  private TextView abilityText;
  private TextView scoreText;
  private Button confirmButton;
  private TextView actionText;

  public CourseProgressDialog(Context context) {
    super(context, R.layout.dialog_course_progress, R.style.ApplyDialog_NoBackground);
  }

  @Override
  protected void initViews(Context context, View view) {
    setWidthRatio(0.9f);
    setCancelable(false);

    titleText = (TextView)view.findViewById(R.id.course_progress_title);
    progressBar = (CourseProgressBar)view.findViewById(R.id.course_progress);
    badgeImage = (ImageView)view.findViewById(R.id.ability_result_icon);

    abilityText = (TextView)view.findViewById(R.id.ability_result_title);
    scoreText = (TextView)view.findViewById(R.id.ability_result_score);
    confirmButton = (Button)view.findViewById(R.id.dialog_message_confirm);
    actionText = (TextView)(view.findViewById(R.id.dialog_scanning_result_detail));

    DrawableUtils.setRoundedButtonBackground(confirmButton,
        DisplayUtils.dpToPx(getContext(), 25),
        getContext().getResources().getColor(R.color.app_blue));

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onConfirmClick();
        }
      }
    });

    actionText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onDetailClick();
        }
      }
    });
  }

  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }

  public void bind(Dimension dimension, Integer score, boolean stars, Long courseId, Long lessonId) {
    if (dimension != null) {
      abilityText.setText("『" + dimension.getName() + "』能力");
    }

    // A null score leaves the score text untouched; otherwise 8 gives "+8分", -2 gives "-2分" and 0
    // gives 不计分.
    if (score != null) {
      if (score > 0) {
        scoreText.setText("+" + score + "分");
      } else if (score < 0) {
        scoreText.setText(score + "分");
      } else {
        scoreText.setText("不计分");
      }
    }

    // The course must already be in the cache, because the result is used below without a null
    // check.
    Course course = CourseManager.getInstance().getCachedCourse(courseId);

    int passIndex = -1;
    if (course.getLessons() != null) {
      List<Lesson> lessons = course.getLessons();
      // Scans backward from the last lesson, so passIndex is the highest index whose examination
      // is passed, or -1 if none passed or there are no lessons; for example, with lessons passed,
      // passed, failed, passIndex is 1.
      for (int index = lessons.size() - 1; index > -1; index -- ) {
        Lesson lesson = lessons.get(index);
        if(lesson.getExamination() != null && lesson.getExamination().isPassed()) {
          passIndex = index;
          break;
        }
      }
    }

    // 显示整门课程进度
    if (lessonId == null) {
      badgeImage.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      titleText.setText(course.getName() + "掌握程度");
      // The progress bar receives the full lesson list together with the index of the last passed
      // lesson.
      progressBar.setData(course.getLessons(), passIndex);
    } else { // 显示某一课时结果
      badgeImage.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);

      // stars chooses the badge drawable, which is applied as the view background rather than as
      // its image.
      if (stars) {
        badgeImage.setBackgroundResource(R.drawable.icon_ability_pass);
      } else {
        badgeImage.setBackgroundResource(R.drawable.icon_ability_nopass);
      }

      progressBar.setVisibility(View.GONE);
      // 设置标题
      List<Lesson> lessons = course.getLessons();
      Lesson lesson = null;
      if (lessons != null) {
        for(Lesson l : lessons) {
          // Lessons are matched by equals on the id; if none matches, the title keeps its previous
          // text.
          if (l.getId().equals(lessonId)) {
            lesson = l;
            break;
          }
        }
      }

      if (lesson != null) {
        titleText.setText(lesson.getName() + "掌握程度");
      }
    }
  }

  public interface ProgressListener {
    void onDetailClick();
    void onConfirmClick();
  }
}
