/*
 * Shows a titled, horizontally scrolling list. The constructor reads an optional listTitle
 * attribute and builds the content through createContentView. It then gives the RecyclerView a
 * horizontal LinearLayoutManager and the adapter from createAdapter, and finally runs the
 * configureRecyclerView hook. Every row bind goes through the subclass's bindItem. The default
 * adapter creates course_item rows with ItemViewHolder, but a subclass may install its own adapter
 * and holder. The rows come from the adapter's items list: setData appends to it, clearAndRefresh
 * empties it, and each then refreshes the whole list.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvovia.app.R;

import app.course.Course;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListView<T> extends FrameLayout {
    protected TextView titleView;
    protected RecyclerView recyclerView;
    protected BaseListAdapter listAdapter;

    public BaseListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates without attaching and stores the title and list views; an override must assign
     * recyclerView, which the constructor uses with no null check, while titleView may stay null.
     */
    protected View createContentView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.abstract_horizontal_list_view, this, false);
        this.titleView = (TextView) v.findViewById(R.id.title_text_view);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        return v;
    }

    /**
     * Called from the base constructor, so an override runs before the subclass's own fields are
     * initialised and must not rely on them.
     */
    protected BaseListAdapter createAdapter(){
        return new ListAdapter();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // defStyle is passed as the default style attribute; the title is read only when the
        // attribute is present, otherwise titleText stays null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractHorizontalListView, defStyle, 0);

        String titleText = null;
        if (a.hasValue(R.styleable.AbstractHorizontalListView_listTitle)) {
            titleText = a.getString(R.styleable.AbstractHorizontalListView_listTitle);
        }
        // The TypedArray is recycled only after the title has been read out of it.
        a.recycle();

        View v = createContentView(context);

        if (titleText != null) {
            if (titleView != null) {
                titleView.setText(titleText);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        //lay the items out horizontally
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is set before the hook runs, so configureRecyclerView sees both the layout
        // manager and the adapter in place.
        listAdapter = createAdapter();
        recyclerView.setAdapter(listAdapter);
        configureRecyclerView(this.recyclerView, layoutManager);

        // The content was inflated with attachToRoot false, so it becomes a child only here, once
        // fully configured.
        this.addView(v);
    }

    protected void configureRecyclerView(RecyclerView recyclerView, LinearLayoutManager layoutManager){
        //no op
    }

    public void setTitle(String titleText) {
        if (titleView != null) {
            this.titleView.setText(titleText);
        }
    }

    public void setTitle(int titleTextId) {
        if (titleView != null) {
            this.titleView.setText(titleTextId);
        }
    }

    /**
     * Appends rather than replaces: two calls with three models each leave six rows; input that
     * ListUtils.isEmpty reports as empty changes nothing and triggers no refresh.
     */
    public void setData(List<T> models) {
        if (ListUtils.isEmpty(models)) {
            return;
        }

        listAdapter.addItems(models);
        listAdapter.notifyDataSetChanged();
    }

    public void clearAndRefresh(){
        listAdapter.clearItems();
        listAdapter.notifyDataSetChanged();
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    /**
     * Default adapter: creates course_item rows and leaves binding each position to the enclosing
     * view's bindItem.
     */
    private class ListAdapter extends BaseListAdapter<Course> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView photoView;
        public View rootView;
        public ImageView statusView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.title_text_view);
            photoView = (ImageView) itemView.findViewById(R.id.course_photo);
            statusView = (ImageView) itemView.findViewById(R.id.course_status_info_1);
        }
    }

    /**
     * Keeps the shown models in items in insertion order; getItemCount reports zero if items is
     * null.
     */
    public abstract static class BaseListAdapter<T> extends RecyclerView.Adapter {
        protected List<T> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            if (items == null)
                return 0;

            return items.size();
        }

        public void addItems(List<T> models) {
            if (ListUtils.isEmpty(models)) {
                return;
            }

            items.addAll(models);
        }

        public void clearItems(){
            items.clear();
        }

    }

    public BaseListAdapter getListAdapter() {
        return listAdapter;
    }
}
