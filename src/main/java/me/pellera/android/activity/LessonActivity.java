/*
 * Shows a lesson: a ListView whose header holds the cover, objectives, steps, rates and after-step
 * content, whose rows are the lesson's discussions, and whose footer is a comment bar. onCreate
 * wires the views and calls loadLesson. Its LessonLoadCallback posts LessonLoadedTask or
 * LessonLoadFailedTask to the main thread, and those fill the header through package-private
 * fields and updateRates, updateAfterStep and setExpanded. The inner CommentsLoader pages the
 * discussions. The steps screen (request 1) and a discussion (request 2) report back through
 * onActivityResult, and the back press always returns the current lesson as "lesson".
 */
package me.pellera.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.dialog.OptionListDialog;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.LoadMoreController;
import app.util.StringUtils;
import app.adapter.DiscussionAdapter;
import app.course.Resource;
import app.course.lesson.Lesson;
import app.course.lesson.LessonManager;
import app.discussion.Discussion;
import app.discussion.DiscussionManager;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;
import me.pellera.android.view.BulletTextViewList;
import me.pellera.android.view.LessonStepsView;

public class LessonActivity extends BaseActivity {
  public enum LessonAction {
    Default
  }

  /**
   * Read from "lesson_id"; 0 when the extra is absent.
   */
  private Long lessonId;

  private ImageView expandIcon;
  private View expandButton;

  /**
   * Package-private, like coverImage, objectivesList, stepsView and lesson, so that
   * LessonLoadedTask in the same package can fill them; that task also makes this view visible
   * once the lesson arrives.
   */
  View rootView;

  ImageView coverImage;
  BulletTextViewList objectivesList;
  private View collapsedView;
  private View ratesView;
  private TextView ratesText;
  private ListView commentsList;
  private View headerView;
  LessonStepsView stepsView;
  private View emptyCommentsView;
  private boolean expanded;
  private View afterStepContainer;
  private WebView afterStepWebView;

  private View quizzesButton;
  private View quizzesContainer;

  private DiscussionAdapter commentAdapter;
  private CommentsLoader commentsLoader;
  Lesson lesson;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    lessonId = intent.getLongExtra("lesson_id", 0);
    LessonAction action = (LessonAction)intent.getSerializableExtra("action");

    // The overlay action bar lets the header's cover image draw beneath the toolbar, which starts
    // out transparent.
    supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    ActionBarHolder actionBarHolder = setContentViewWithToolbar(R.layout.activity_lesson);
    actionBarHolder.setBackAction(this);
    actionBarHolder.setRightIcon(R.drawable.ic_more_vert, new View.OnClickListener() {
      @Override public void onClick(View v) {
        final OptionListDialog dialog = new OptionListDialog(LessonActivity.this);
        dialog.addDivider();
        dialog.addTextResource(R.string.feedback).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent feedbackIntent = new Intent(LessonActivity.this, FeedbackActivity.class);
            startActivity(feedbackIntent);
            dialog.dismiss();
          }
        });
        View whiteLine = new View(LessonActivity.this);
        whiteLine.setBackgroundColor(getResources().getColor(R.color.white1));
        dialog.addViewWithParams(whiteLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelSize(R.dimen.whitespace_sm)));
        dialog.addTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            dialog.dismiss();
          }
        });

        dialog.show();
      }
    });
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    rootView = findViewById(R.id.root_view);

    commentsList = (ListView)findViewById(R.id.comments_list);
    LayoutInflater inflater = getLayoutInflater();
    headerView = inflater.inflate(R.layout.lesson_header_view, commentsList, false);
    commentsList.addHeaderView(headerView);

    coverImage = (ImageView)headerView.findViewById(R.id.cover_image);
    objectivesList = (BulletTextViewList)headerView.findViewById(R.id.objectives_list);
    expandButton = headerView.findViewById(R.id.expand_button);
    expandIcon = (ImageView)headerView.findViewById(R.id.expand_icon);
    collapsedView = headerView.findViewById(R.id.collapsed_view);
    afterStepWebView = (WebView)headerView.findViewById(R.id.after_step_web_view);

    ratesView = headerView.findViewById(R.id.rates_view);
    ratesText = (TextView)headerView.findViewById(R.id.rates_text);

    ViewGroup headerExpandedView = (ViewGroup)headerView.findViewById(R.id.header_expanded_view);
    stepsView = (LessonStepsView)headerView.findViewById(R.id.steps_view);
    afterStepContainer = headerView.findViewById(R.id.after_step_container);

    emptyCommentsView = headerView.findViewById(R.id.empty_comments_view);

    quizzesButton = findViewById(R.id.quizzes_button);
    quizzesContainer = findViewById(R.id.quizzes_container);

    // 20 dp converted to pixels once; the scroll listener compares the header's offset against it.
    final int scrollThreshold = DisplayUtils.dpToPx(this, 20.0F);
    commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
      private boolean toolbarVisible = false;

      @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header's top goes negative as the list scrolls up; past the threshold the toolbar
        // gets its opaque background, and back within it the toolbar turns transparent again. At
        // density 3 the threshold is 60 px, so a top of -61 switches to opaque. The toolbarVisible
        // flag keeps the drawable from being reset on every scroll event.
        if (Math.abs(headerView.getTop()) > scrollThreshold) {
          if (!toolbarVisible) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            toolbarVisible = true;
          }
        } else if (toolbarVisible) {
          getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          toolbarVisible = false;
        }
      }
    });

    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)objectivesList.getLayoutParams();
    // Pushes the objectives list 20 dp further down by changing its existing FrameLayout params.
    params.topMargin += DisplayUtils.dpToPx(this, 20.0F);
    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        setExpanded(!expanded);
      }
    });
    // Starts collapsed: the collapsed view is visible and the arrow points down.
    setExpanded(false);

    findViewById(R.id.study_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The steps screen shows one resource: the lesson's first, passed as LessonResourcesView
        // does. A lesson without resources has nothing to study.
        if (ListUtils.isEmpty(lesson.getResources())) {
          return;
        }
        Resource resource = lesson.getResources().get(0);
        Intent intent = new Intent(LessonActivity.this, LessonStepsActivity.class);
        intent.putExtra("resource_id", resource.getId());
        intent.putExtra("lesson_id", lessonId);
        intent.putExtra("resource_type", resource.getResourceType());
        // Request code 1 marks the steps screen for onActivityResult.
        startActivityForResult(intent, 1);
      }
    });

    quizzesButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(LessonActivity.this, QuizActivity.class);
        intent.putExtra("id", lessonId);
        intent.putExtra("test_type", 5);
        startActivity(intent);
      }
    });

    // The first load shows the loading indicator.
    loadLesson(true);

    commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list header and the footers carry no discussion.
        Discussion discussion = (Discussion)parent.getItemAtPosition(position);
        if (discussion == null) {
          return;
        }
        Intent intent = new Intent(LessonActivity.this, DiscussionActivity.class);
        intent.putExtra("discussion_id", discussion.getId());
        // Request code 2 lets onActivityResult pick up a discussion removed on that screen.
        startActivityForResult(intent, 2);
      }
    });
    commentsLoader = new CommentsLoader(this, commentsList);
    View commentBar = inflater.inflate(R.layout.item_comment_bar, commentsList, false);
    // The footer is added before setAdapter, which older Android versions require for ListView
    // footers.
    commentsList.addFooterView(commentBar);
    commentAdapter = new DiscussionAdapter(this, DiscussionManager.DiscussionTarget.Lesson);
    commentsList.setAdapter(commentAdapter);
    commentsLoader.onLoadMore();
  }

  private void loadLesson(boolean refresh) {
    // Only a refreshing load shows the loading indicator, and the callback records this so that it
    // hides only an indicator it caused. Reloads after returning from the steps screen update
    // silently.
    if (refresh) {
      showLoading();
    }
    lessonCallback = new LessonLoadCallback(this, refresh);
    LessonManager.getInstance().fetchLesson(lessonId, lessonCallback);
  }

  /**
   * Holds the pending callback until it reports; LessonLoadCallback then sets this back to null.
   */
  LessonManager.LessonCallback lessonCallback;

  final void updateRates() {
    // Rates are hidden while no lesson is loaded or when the count is zero; a count of 12 is
    // placed into the lesson_rates_count format string.
    int ratesCount = lesson == null ? 0 : lesson.getRatesCount();
    if (ratesCount == 0) {
      ratesView.setVisibility(View.GONE);
    } else {
      ratesView.setVisibility(View.VISIBLE);
      String text = getResources().getString(R.string.lesson_rates_count);
      ratesText.setText(String.format(text, ratesCount));
    }
  }

  final void setExpanded(boolean expanded) {
    // The flag and both views change together, so the stored state always matches what is shown;
    // expanding hides the collapsed view.
    this.expanded = expanded;
    if (expanded) {
      collapsedView.setVisibility(View.GONE);
      expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_up);
    } else {
      collapsedView.setVisibility(View.VISIBLE);
      expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_down);
    }
  }

  final void updateAfterStep() {
    // Needs a loaded lesson; LessonLoadedTask calls it only after assigning one.
    if (StringUtils.isBlank(lesson.getAfterStepContent())) {
      afterStepContainer.setVisibility(View.GONE);
    } else {
      afterStepContainer.setVisibility(View.VISIBLE);
      String content = lesson.getAfterStepContent();
      afterStepWebView.setVisibility(View.VISIBLE);
      AppContext.loadHtml(content, "exercise", afterStepWebView);
    }

    // Quizzes are shown only from three upward: a count of 2 hides the button and its container,
    // while 3 shows them.
    if (lesson.getQuizzesCount() < 3) {
      quizzesButton.setVisibility(View.GONE);
      quizzesContainer.setVisibility(View.GONE);
    } else {
      quizzesButton.setVisibility(View.VISIBLE);
      quizzesContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

  }

  @Override protected void handleBackPress() {
    Intent intent = new Intent();
    // Always RESULT_OK; the lesson extra is null when the load has not finished yet.
    intent.putExtra("lesson", lesson);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      // Returning from the steps screen refreshes the lesson without the loading indicator. On
      // RESULT_OK the offset is also reset to 0, so the next callback clears the old rows and
      // comments are fetched from the start.
      loadLesson(false);

      if (resultCode == RESULT_OK) {
        commentsLoader.page = 0;
        commentsLoader.onLoadMore();
      }
    } else if (requestCode == 2) {
      if (data != null) {
        // -1 means nothing was removed; any other id is dropped from the adapter locally. The list
        // is redrawn either way, so edits made on the discussion screen show up.
        long discussionId = data.getLongExtra("removed_discussion_id", -1);
        if (discussionId != -1) {
          commentAdapter.removeDiscussion(discussionId);
          commentAdapter.notifyDataSetChanged();
          return;
        }
      }
      commentAdapter.notifyDataSetChanged();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private class CommentsLoader extends LoadMoreController {
    private DiscussionManager.DiscussionListCallback commentsCallback;

    public CommentsLoader(Context context, ListView listView) {
      super(context, listView);
    }

    @Override protected void onLoadMore() {
      // The check and the set of the loading flag happen together, so overlapping triggers send
      // only one request; both callbacks clear the flag.
      synchronized (this) {
        if (isLoading()) {
          return;
        }
        setLoading(true);
      }

      commentsCallback = new DiscussionManager.DiscussionListCallback() {
        @Override public void onError(VolleyError error) {
          RequestManager.showNetworkError(error);
          setLoading(false);
        }

        @Override public void onLoaded(List<Discussion> discussions, boolean hasMore) {
          // An offset of 0 means a fresh load, so rows from before are cleared first.
          if (page == 0) {
            commentAdapter.clear();
          }
          commentAdapter.addDiscussions(discussions);

          // The offset advances by the number of rows received, so after 20 and then 15 rows the
          // next request passes 35; a null list counts as zero.
          int appendedCount = discussions == null ? 0 : discussions.size();
          page += appendedCount;
          // The empty-comments view and the redraw run through the main handler.
          getMainHandler().post(new Runnable() {
            @Override public void run() {
              if (commentAdapter.getCount() == 0) {
                emptyCommentsView.setVisibility(View.VISIBLE);
              } else {
                emptyCommentsView.setVisibility(View.GONE);
              }
              commentAdapter.notifyDataSetChanged();
            }
          });
          setHasMore(hasMore, getMainHandler());
          setLoading(false);
        }
      };
      DiscussionManager.getInstance().fetchDiscussions(null, lessonId, page, commentsCallback);
    }
  }
}
