/*
 * Lists recent courses read from CourseDao in pages of 10 and hides itself when nothing is loaded.
 * Queries run on a private HandlerThread through workerHandler, while results are applied through
 * the main handler. refresh loads for a logged-in account, scrolling loads further pages on the
 * worker, and a course-loaded event from CourseManager restarts from offset 0. The worker thread
 * is quit on detach and recreated on the next attach.
 */
package me.pellera.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountManager;
import app.course.Course;
import app.course.CourseDao;
import app.course.CourseManager;
import app.util.EndlessScrollListener;
import app.util.ListUtils;
import app.util.Logger;
import cn.velvovia.app.R;

import java.util.List;

public class RecentCoursesView extends CourseListView<Course> {

    private EndlessScrollListener paginator;

    private Handler handler;

    /**
     * Started in the constructor; null after a detach, which is how onAttachedToWindow knows to
     * rebuild it.
     */
    private HandlerThread workerThread;

    private Handler workerHandler;

    public RecentCoursesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs the database query on whichever thread calls it: the worker for scroll and course
     * events, the caller's thread for refresh.
     */
    private void loadRecentCourses() {
        // check loading status
        synchronized (this) {
            if (paginator.isLoading()) {
                return;
            } else {
                paginator.setLoading(true);
            }
        }

        // Reads up to 10 courses starting at the current item offset.
        final List<Course> courses = CourseDao.getCoursesPage(paginator.pageIndex, 10L);
        int size = ListUtils.sizeOf(courses);

        // A short page means the end was reached: with 23 courses the pages hold 10, 10 and 3, and
        // the third turns loading off with pageIndex at 23.
        if (size < 10) {
            paginator.setLoadEnabled(false);
        }

        // The offset is saved before it advances, because the posted runnable runs later and must
        // still know whether this was the first page.
        final int previousIndex = paginator.pageIndex;
        paginator.pageIndex += size;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("RecentCoursesView", "size: " + courses.size());
                }
                if (previousIndex == 0) {
                    clearAndRefresh();
                }
                // An empty page is not passed to setData, though the first page still clears the
                // list.
                if (!ListUtils.isEmpty(courses)) {
                    setData(courses);
                }

                if (getListAdapter().getItemCount() != 0) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
        });

        // The flag is released as soon as the query returns, before the posted UI update has run.
        paginator.setLoading(false);
    }

    @Override
    protected void configureRecyclerView(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        paginator = new EndlessScrollListener(recyclerView, layoutManager) {

            @Override
            protected void onLoadMore() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("RecentCoursesView", "recycler view load more");
                }
                // Loads go to the worker thread so scrolling does not wait on the database query.
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadRecentCourses();
                    }
                });
            }
        };
    }

    private CourseManager.CourseCallback courseListener = new CourseManager.CourseCallback() {
        @Override
        public void onCourseLoaded(Course course) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("RecentCoursesView", "onGetCourse");
            }
            // Each course event re-enables loading and restarts paging at offset 0 on the worker
            // thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    paginator.pageIndex = 0;
                    paginator.setLoadEnabled(true);
                    loadRecentCourses();
                }
            });
        }
    };

    /**
     * Loads only for a logged-in account, but the listener is registered on every call either way.
     * Leaving the window removes it again and quits the worker thread; coming back restores both.
     */
    public void refresh() {
        if (AccountManager.getInstance().isLoggedIn()) {
            loadRecentCourses();
        }
        CourseManager.getInstance().addListener(courseListener);
    }

    public RecentCoursesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitle(R.string.txt_recent);
        setVisibility(GONE);

        workerThread = new HandlerThread("thread-recent-list");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
        handler = new Handler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only after a detach has quit and nulled the thread; the first attach keeps the
        // thread started in the constructor.
        if (workerThread == null) {
            workerThread = new HandlerThread("thread-recent-list");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            CourseManager.getInstance().addListener(courseListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        CourseManager.getInstance().removeListener(courseListener);
        workerThread.quit();
        workerThread = null;
        super.onDetachedFromWindow();
    }
}
