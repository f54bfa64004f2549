/*
 * Shows the user's favorite courses as a paged list that hides itself while empty. Scrolling near
 * the end makes the EndlessScrollListener call loadCourses, which asks FavoritesManager for the
 * next page starting at paginator.pageIndex; the result is applied through the Handler, which
 * advances pageIndex by the number of items received. A favorites change for courses, or a call to
 * reloadCourses, sets pageIndex back to 0 so the list is cleared before the next result. Rows show
 * name, photo and a check mark for a passed examination, and open CourseActivity.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.favorites.Course;
import app.favorites.CourseFavorite;
import app.favorites.FavoritesManager;
import app.image.ImageHelper;
import app.util.EndlessScrollListener;
import app.util.ListUtils;
import app.util.Logger;
import app.util.StringUtils;
import cn.velvovia.app.R;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import me.pellera.android.activity.CourseActivity;

public class MyCoursesView extends BaseListView<CourseFavorite> {

    /**
     * Created in configureRecyclerView; its pageIndex is an item offset rather than a page number,
     * and its loading flag keeps requests to one at a time.
     */
    private EndlessScrollListener paginator;

    private FavoritesManager.CourseFavoritesCallback loadListener;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view; all
     * list and visibility changes go through it.
     */
    private Handler handler;

    public MyCoursesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Checks and claims the loading flag together under this view's lock, so a second call while a
     * request is pending returns without loading.
     */
    private void loadCourses() {
        // check loading status
        synchronized (this) {
            if (paginator.isLoading()) {
                return;
            } else {
                paginator.setLoading(true);
            }
        }

        // create loading listener
        loadListener = new FavoritesManager.CourseFavoritesCallback() {
            @Override
            public void onError(VolleyError error) {
                // Only the flag is cleared on error, so the next scroll can try the same offset
                // again.
                paginator.setLoading(false);
            }

            @Override
            public void onLoaded(final List<CourseFavorite> courses, final boolean hasMore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // At offset 0 the list is cleared before the new items are set, so a
                        // reload does not keep rows from an earlier load.
                        if (paginator.pageIndex == 0) {
                            clearAndRefresh();
                        }
                        setData(courses);
                        // The offset advances by the items received: after pages of 10 and 7 it is
                        // 17, and sizeOf lets a null list count as 0.
                        paginator.pageIndex += ListUtils.sizeOf(courses);
                        // When no more items exist, scrolling stops triggering loads until a
                        // favorites change re-enables it.
                        paginator.setLoadEnabled(hasMore);
                        paginator.setLoading(false);

                        if (listAdapter.getItemCount() == 0) {
                            setVisibility(GONE);
                        } else {
                            setVisibility(VISIBLE);
                        }
                    }
                });
            }
        };

        // The request starts from the current offset; the callback above does the rest.
        FavoritesManager.getInstance().loadCourseFavorites(paginator.pageIndex, loadListener);
    }

    @Override
    protected void configureRecyclerView(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        // Paging is hooked in here because this override receives the recycler view and its layout
        // manager.
        paginator = new EndlessScrollListener(recyclerView, layoutManager) {

            @Override
            protected void onLoadMore() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("MyCoursesView", "recycler view load more");
                }
                loadCourses();
            }
        };
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        final CourseFavorite favorite = (CourseFavorite) listAdapter.items.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final Course course = favorite.getCourse();

        itemHolder.nameView.setText(course.getName());

        // The photo is fitted to the view, center-cropped and given rounded corners; into binds
        // the request to this holder's ImageView.
        if (!StringUtils.isBlank(course.getPhotoUrl())) {
            RequestCreator request = Picasso.with(itemHolder.photoView.getContext()).load(course.getPhotoUrl());
            request.fit();
            request.centerCrop();
            request.transform(ImageHelper.roundedCorners(3));
            request.into(itemHolder.photoView);
        } else {
            // A reused holder drops the earlier course's photo and any load still on its way.
            Picasso.with(itemHolder.photoView.getContext()).cancelRequest(itemHolder.photoView);
            itemHolder.photoView.setImageDrawable(null);
        }
        // The check mark shows only for a passed examination; otherwise the image is cleared so a
        // reused holder does not keep an earlier check.
        if (course.getExamination() != null && course.getExamination().isPassed()) {
            itemHolder.statusView.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            itemHolder.statusView.setImageBitmap(null);
        }
        itemHolder.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CourseActivity.class);
                intent.putExtra("course_id", course.getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Reacts only to the Course object type; the reload is posted so the offset reset and
     * loadCourses run on the handler's thread.
     */
    private FavoritesManager.FavoriteChangeListener courseListener = new FavoritesManager.FavoriteChangeListener() {
        @Override
        public void onChanged(String objectType) {
            if (objectType.equals("Course")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        paginator.pageIndex = 0;
                        paginator.setLoadEnabled(true);
                        loadCourses();
                    }
                });
            }
        }
    };

    /**
     * Restarts from offset 0 without changing the load-enabled state.
     */
    public void reloadCourses() {
        paginator.pageIndex = 0;
        loadCourses();
    }

    public void hideView() {
        setVisibility(GONE);
    }

    public MyCoursesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitle(R.string.title_my_courses);
        setVisibility(GONE);

        handler = new Handler();
        FavoritesManager.getInstance().addListener(courseListener);
    }

    /**
     * The listener is removed when the view leaves its window, so a closed screen gets no reloads,
     * and added again when the view comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FavoritesManager.getInstance().addListener(courseListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        FavoritesManager.getInstance().removeListener(courseListener);
        super.onDetachedFromWindow();
    }
}
