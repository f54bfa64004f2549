/*
 * Turns BaseListView into a list of schools by installing an adapter that inflates
 * school_list_item rows with SchoolViewHolder. Its bindItem fills each row with the school name
 * and photo and opens SchoolActivity with the school id on tap. A non-blank photo URL is loaded
 * through Picasso with fit, center crop and rounded corners. Otherwise the row's image and any
 * pending load are cleared.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.image.ImageHelper;
import app.util.StringUtils;
import cn.velvovia.app.R;
import me.pellera.android.school.School;
import me.pellera.android.school.SchoolActivity;

public abstract class SchoolListView<T> extends BaseListView<T> {
    public SchoolListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new SchoolAdapter();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Items added through setData must be School objects, or this cast fails when the row is
        // bound.
        final School school = (School) listAdapter.items.get(position);

        // This cast holds because SchoolAdapter, the adapter this class installs, creates only
        // SchoolViewHolder rows.
        SchoolViewHolder viewHolder = (SchoolViewHolder) holder;
        viewHolder.nameView.setText(school.getName());

        if (!StringUtils.isBlank(school.getPhotoUrl())) {

            //load the school photo into the item
            Picasso picasso = Picasso.with(viewHolder.photoView.getContext());
            RequestCreator creator = picasso.load(school.getPhotoUrl());
            // fit makes Picasso wait until the ImageView has a measured size and resize the image
            // to it, which centerCrop then fills.
            creator.fit();
            creator.centerCrop();
            creator.transform(ImageHelper.roundedCorners(3));
            creator.into(viewHolder.photoView);
        } else {
            // A reused holder drops the earlier school's photo and any load still on its way.
            Picasso.with(viewHolder.photoView.getContext()).cancelRequest(viewHolder.photoView);
            viewHolder.photoView.setImageDrawable(null);
        }

        // The listener captures this bind's school, so a reused row opens the school it currently
        // shows.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SchoolActivity.class);
                intent.putExtra("school_id", school.getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Caches the row views found by id in school_list_item, so binding avoids repeated lookups.
     */
    public static class SchoolViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView photoView;
        public View rootView;

        public SchoolViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.title_text_view);
            photoView = (ImageView) itemView.findViewById(R.id.course_photo);
            ImageView statusView = (ImageView) itemView.findViewById(R.id.course_status_info_1);
        }
    }

    private class SchoolAdapter extends BaseListAdapter<T> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_item, parent, false);
            return new SchoolViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }
}
