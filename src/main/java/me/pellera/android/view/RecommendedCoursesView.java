/*
 * Shows the courses recommended for a logged-in account as one list, with no paging. refresh asks
 * CourseManager for the list, and the callback posts the result to the main handler, which sets
 * visibility and hands the items to the view's own CourseAdapter. The adapter inflates
 * item_recommend_course rows through CourseViewHolder and fills in the title, a hot or new tag,
 * the cover, a passed check and a click that opens CourseActivity.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountManager;
import app.course.CourseManager;
import app.course.RecommendedCourse;
import app.image.ImageHelper;
import app.util.ListUtils;
import app.util.Logger;
import app.util.StringUtils;
import cn.velvovia.app.R;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import me.pellera.android.activity.CourseActivity;

public class RecommendedCoursesView extends CourseListView<RecommendedCourse> {

    private CourseManager.RecommendedCoursesCallback listener;

    private Handler handler;

    public RecommendedCoursesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Overrides the base class's adapter so rows use the recommended-course layout and holder.
     */
    @Override
    protected BaseListView.BaseListAdapter createAdapter() {
        return new CourseAdapter();
    }

    private class CourseAdapter extends BaseListView.BaseListAdapter<RecommendedCourse> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RecommendedCourse course = items.get(position);
            CourseViewHolder courseHolder = (CourseViewHolder) holder;
            courseHolder.titleView.setText(course.getName());
            // Recommend type 1 gets the hot tag; every other value gets the new tag.
            if (course.getRecommendType() == 1) {
                courseHolder.tagView.setText(R.string.txt_hot);
            } else {
                courseHolder.tagView.setText(R.string.txt_new);
            }
            // A blank URL skips the load, leaving whatever the cover view already shows.
            if (!StringUtils.isBlank(course.getPhotoUrl())) {
                RequestCreator request = Picasso.with(courseHolder.coverView.getContext()).load(course.getPhotoUrl());
                request.fit();
                request.centerCrop();
                request.transform(ImageHelper.roundedCorners(3));
                request.into(courseHolder.coverView);
            }
            // The check icon is set or cleared on every bind, so a recycled row never keeps a
            // previous course's check.
            if (course.getExamination() != null && course.getExamination().isPassed()) {
                courseHolder.statusIcon.setImageResource(R.drawable.ic_check_black_24dp);
            } else {
                courseHolder.statusIcon.setImageBitmap(null);
            }
            // The course is final and captured per bind, so the listener opens the course this row
            // currently shows.
            courseHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CourseActivity.class);
                    intent.putExtra("course_id", course.getId());
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_course,
                    parent,
                    false);
            return new CourseViewHolder(itemView);
        }
    }

    /**
     * A new callback is created for each load and kept in the listener field.
     */
    private void loadRecommendedCourses() {
        listener = new CourseManager.RecommendedCoursesCallback() {
            @Override
            public void onError(VolleyError error) {
                // Failures are only logged; the view keeps its current items and visibility.
                if (Logger.isDebugEnabled()) {
                    Logger.debug("RecommendedCoursesView", "getRecommendedCourses failed");
                }
            }

            @Override
            public void onRecommendedLoaded(final List<RecommendedCourse> courses) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden when the list is empty or null, and setData runs either way.
                        if (ListUtils.isEmpty(courses)) {
                            setVisibility(GONE);
                        } else {
                            setVisibility(VISIBLE);
                        }
                        setData(courses);
                    }
                });
            }
        };
        CourseManager.getInstance().loadRecommendedCourses(listener);
    }

    /**
     * Does nothing without a logged-in account, so the view stays as it was.
     */
    public void refresh() {
        if (AccountManager.getInstance().isLoggedIn()) {
            loadRecommendedCourses();
        }
    }

    /**
     * Looks up the four child views once, when the row is created, so binding only sets values.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public TextView titleView;

        public ImageView coverView;

        public ImageView statusIcon;

        public TextView tagView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    public RecommendedCoursesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitle(R.string.txt_recommend);
        // Starts hidden until a non-empty list arrives.
        setVisibility(GONE);
        handler = new Handler();
    }
}
