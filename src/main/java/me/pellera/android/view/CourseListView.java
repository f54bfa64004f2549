/*
 * Binds course rows for BaseListView. Each row shows the course name and, when the photo URL is
 * not blank, the photo loaded through Picasso, fitted, center-cropped and given rounded corners. A
 * green check appears when the course's examination is passed, and a tap opens CourseActivity with
 * the course id.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.course.Course;
import app.image.ImageHelper;
import app.util.StringUtils;
import cn.velvovia.app.R;
import me.pellera.android.activity.CourseActivity;

public abstract class CourseListView<T> extends BaseListView<T> {

    public CourseListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Items must be Course objects and the holder an ItemViewHolder, as the default adapter
        // creates; other types fail these casts.
        final Course course = (Course) listAdapter.items.get(position);

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.nameView.setText(course.getName());

        if (!StringUtils.isBlank(course.getPhotoUrl())) {

            //load the course photo into the item
            Picasso picasso = Picasso.with(viewHolder.photoView.getContext());
            RequestCreator creator = picasso.load(course.getPhotoUrl());
            creator.fit();
            creator.centerCrop();
            creator.transform(ImageHelper.roundedCorners(3));
            creator.into(viewHolder.photoView);
        }

        // The else branch clears the image so a recycled row does not keep a check from the course
        // it showed before.
        if (course.getExamination() != null && course.getExamination().isPassed()) {
            viewHolder.statusView.setImageResource(R.drawable.green_check);
        } else {
            viewHolder.statusView.setImageBitmap(null);

        }

        // The listener captures this bind's course, so a reused row opens whichever course it was
        // last bound to.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CourseActivity.class);
                intent.putExtra("course_id", course.getId());
                v.getContext().startActivity(intent);
            }
        });
    }
}
