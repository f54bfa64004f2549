/*
 * A CourseListView of Course items whose content comes from its own list-picker layout. It changes
 * only the inflated content view.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.Course;

import me.pellera.android.R;

public class ListPickerView extends CourseListView<Course> {
    public ListPickerView(Context context) {
        this(context, null);
    }

    @Override
    protected View createContentView(Context context) {
        // Inflates without attaching and fills the inherited titleView and recyclerView fields
        // before returning the root to the caller.
        View view = LayoutInflater.from(context).inflate(R.layout.view_list_picker, this, false);
        titleView = view.findViewById(R.id.tv_list_title);
        recyclerView = view.findViewById(R.id.rv_list);
        return view;
    }

    public ListPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
