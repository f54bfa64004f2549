/*
 * Hosts a LessonStepCommentFragment for the lesson passed as the "lesson" extra and forwards that
 * lesson to it as an argument. The back icon goes through handleBackPress.
 */
package me.pellera.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import app.course.lesson.Lesson;
import me.pellera.android.R;
import me.pellera.android.fragment.LessonStepCommentFragment;

public class LessonCommentActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Lesson lesson = (Lesson)getIntent().getSerializableExtra("lesson");
    setContentView(R.layout.activity_lesson_comment);
    ImageView backIcon = (ImageView)findViewById(R.id.back_icon);
    backIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleBackPress();
      }
    });

    // A recreated screen keeps the fragment it restored, with its state and its pending results.
    if (savedInstanceState != null) {
      return;
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    LessonStepCommentFragment fragment = new LessonStepCommentFragment();
    Bundle args = new Bundle();
    args.putSerializable("lesson", lesson);
    fragment.setArguments(args);
    // replace puts the fragment into main_view, removing any fragment already there.
    transaction.replace(R.id.main_view, fragment);
    transaction.commit();
  }
}
