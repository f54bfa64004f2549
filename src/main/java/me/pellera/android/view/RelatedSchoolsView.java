/*
 * Shows a given list of schools under a title, using its own layout, and hides itself when the
 * list is empty or null.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ListUtils;
import cn.velvovia.app.R;

import java.util.List;

import me.pellera.android.school.School;

public class RelatedSchoolsView extends SchoolListView {

    public RelatedSchoolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the base content view with view_related_schools and assigns the inherited title and
     * recycler fields from it, inflating without attaching.
     */
    @Override
    protected View createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_related_schools, this, false);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        return contentView;
    }

    public void setRelatedSchools(List<School> schools) {
        // Clears in every case, so an empty or null list also removes schools shown before.
        clearAndRefresh();

        if (ListUtils.isEmpty(schools)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setData(schools);
        }
    }

    public RelatedSchoolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
