/*
 * Shows the courses of a category in a ListView, optionally with a drawer of category tabs for
 * switching between several categories. onCreateView wires the list to a CourseAdapter and reads
 * the arguments. With "category_ids", a CategoryChooser builds a three-column table of tabs into
 * chooserContainer and shows the first category's courses. Otherwise the single "category_id" is
 * taken from CategoryManager or fetched with a callback that posts the result to the UI handler.
 * Picking a tab swaps the adapter's list through showCourses and toggles the drawer; tapping a
 * course opens CourseActivity with its id.
 */
package me.pellera.android.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.course.Course;
import app.category.Category;
import app.category.CategoryManager;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.CourseActivity;
import me.pellera.android.activity.main.MainActivity;

public class CategoryFragment extends BaseFragment {
    /**
     * Holds the fragment weakly.
     */
    private static class CourseAdapter extends BaseAdapter {
        /**
         * Used only to get an activity for inflating rows; once the fragment is gone, getView
         * returns null.
         */
        private WeakReference<CategoryFragment> fragmentRef;
        /**
         * Null until setCourses is called, and getCount reports 0 in that state. The caller's list
         * reference is stored as given.
         */
        private List<Course> courses;

        public CourseAdapter(CategoryFragment fragment) {
            this.fragmentRef = new WeakReference<CategoryFragment>(fragment);
        }

        public void setCourses(List<Course> courses) {
            this.courses = courses;
        }

        @Override
        public int getCount() {
            if (this.courses == null) {
                return 0;
            }
            return this.courses.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position, such as the -1 produced by tapping a header row, is logged
            // and returns null, which the item click handler treats as nothing to open.
            try {
                return this.courses.get(position);
            } catch (Throwable t) {
                Logger.logWarning("CategoryFragment", Log.getStackTraceString(t));
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler looks courses up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows already hold the inflated layout; only fresh rows need inflation.
            if (convertView == null) {
                CategoryFragment fragment = this.fragmentRef.get();
                if (fragment == null) {
                    return null;
                }
                convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.listview_category, parent, false);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.category_photo);
            TextView title = (TextView) convertView.findViewById(R.id.title_label);
            TextView ageDescription = (TextView) convertView.findViewById(R.id.age_description);
            Course course = this.courses.get(position);
            course.setPhotoToImageView(photo);
            title.setText(course.getName());
            ageDescription.setText(course.getAgeDescription());
            return convertView;
        }
    }

    /**
     * Non-static because it uses the fragment's resources, context, chooserContainer and
     * showCourses. It must be built after chooserContainer and the adapter are set in
     * onCreateView.
     */
    public class CategoryChooser {
        private List<Category> categories;
        private int selectedIndex;
        private TextView selectedTab;
        private View headerView;
        // If expanded is false, it means the category drawer is on display.
        private boolean expanded = true;

        public CategoryChooser(long[] categoryIds) {
            Resources res = getResources();
            int categoryFontSize = res.getDimensionPixelSize(R.dimen.text_large1);
            int categoryTextColor = res.getColor(R.color.gray);
            int strokeThickness = res.getDimensionPixelSize(R.dimen.border_thickness1);
            int borderColor = res.getColor(R.color.divider_line);
            int selectedBorderColor = res.getColor(R.color.accent);
            int cornerRadius = DisplayUtils.dpToPx(getContext(), 3.0F);
            int rowHeight = DisplayUtils.dpToPx(getContext(), 35.0F);
            int rowPadding = DisplayUtils.dpToPx(getContext(), 10.0F);
            int cellPadding = DisplayUtils.dpToPx(getContext(), 7.0F);
            TableLayout table = new TableLayout(getContext());
            table.setBackgroundColor(Color.WHITE);
            // This empty listener consumes taps on the table itself, including its padding, so
            // they never reach chooserContainer's listener, which would toggle the drawer.
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.categories = new ArrayList<Category>();
            int height = 0;
            int i = 0;
            // Each pass builds one row with exactly three cells, and i advances only when a
            // category is placed. For example, 7 ids give rows of 3, 3 and 1 categories, and the
            // last row gets two blank filler views so all cells keep equal width.
            while (i < categoryIds.length) {
                TableRow row = new TableRow(getContext());
                table.addView(row, new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );
                for (int j = 0; j < 3; ++j) {
                    View childView;
                    if (i < categoryIds.length) {
                        long categoryId = categoryIds[i];
                        // Categories are added in tag order, so the tag i set below indexes this
                        // list.
                        Category category = CategoryManager.getInstance().getCategory(categoryId);
                        this.categories.add(category);
                        String categoryText = category.getName();
                        TextView text = new TextView(getContext());
                        text.setGravity(Gravity.CENTER);
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryFontSize);
                        text.setTextColor(categoryTextColor);
                        text.setText(categoryText);
                        text.setTag(i);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer)v.getTag();
                                // Re-tapping the current tab skips reloading the courses but still
                                // toggles the drawer.
                                if (index != selectedIndex) {
                                    Category cat = categories.get(index);
                                    selectedTab.setSelected(false);
                                    v.setSelected(true);
                                    selectedTab = (TextView)v;
                                    showCourses(cat.getCourses());
                                    selectedIndex = index;
                                }
                                toggle();
                            }
                        });
                        // The first tab starts selected, matching the selectedIndex of 0 assigned
                        // after the loop.
                        if (i == 0) {
                            text.setSelected(true);
                            selectedTab = text;
                        }
                        // StateListDrawable uses the first state set that matches. The selected
                        // border must therefore be added before the empty state set, which matches
                        // every state and serves as the default border.
                        StateListDrawable states = new StateListDrawable();

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setStroke(strokeThickness, selectedBorderColor);
                        gradientDrawable.setCornerRadius(cornerRadius);
                        states.addState(new int[]{android.R.attr.state_selected}, gradientDrawable);

                        gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setStroke(strokeThickness, borderColor);
                        gradientDrawable.setCornerRadius(cornerRadius);
                        states.addState(new int[]{}, gradientDrawable);

                        DrawableUtils.setBackgroundCompat(text, states);
                        FrameLayout frameLayout = new FrameLayout(getContext());
                        frameLayout.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
                        frameLayout.addView(text,
                                new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        rowHeight));
                        childView = frameLayout;
                        ++i;
                    } else {
                        childView = new View(getContext());
                    }
                    // A width of 0 with weight 1 splits the row into three equal cells, including
                    // the blank fillers.
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.weight = 1.0f;
                    row.addView(childView, layoutParams);
                }
                // Each row is measured with an unspecified spec to get its natural height, because
                // the table height below is set explicitly rather than wrapped.
                int ws = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                row.measure(ws, ws);
                height += row.getMeasuredHeight();
            }
            selectedIndex = 0;
            table.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
            // The table height is the summed row heights plus top and bottom padding; for example,
            // two 50 px rows with a 20 px padding give 140 px.
            chooserContainer.addView(table,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height + 2 * rowPadding)
            );
            // Tapping the container outside the table closes or reopens the drawer.
            chooserContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
            // An empty categoryIds array leaves categories empty, so get(0) here throws
            // IndexOutOfBoundsException.
            Category cat = categories.get(selectedIndex);
            showCourses(cat.getCourses());
        }

        public Category getSelectedCategory() {
            return this.categories.get(this.selectedIndex);
        }

        /**
         * When expanded is true, the container is made visible, and MainActivity receives that
         * pre-flip value. The flag then flips and the header is refreshed, so opening the drawer
         * leaves expanded false.
         */
        public void toggle() {
            if (expanded) {
                chooserContainer.setVisibility(View.VISIBLE);
            } else {
                chooserContainer.setVisibility(View.GONE);
            }
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setLoadingVisible(expanded);
            }
            expanded = !expanded;
            updateHeader();
        }

        public void updateHeader() {
            if (headerView == null) {
                return;
            }
            TextView text = (TextView) headerView.findViewById(android.R.id.text1);
            Category category = getSelectedCategory();
            text.setText(category.getName());
            ImageView iv = (ImageView) headerView.findViewById(R.id.image1);
            // Because toggle flips expanded before calling this, an open drawer shows the down
            // chevron and a closed one shows the up chevron.
            iv.setImageResource(expanded ? R.drawable.chevron_up_32_gray : R.drawable.chevron_down_32_gray);
        }
    }

    private ListView courseListView;
    private CourseAdapter adapter;
    private LinearLayout chooserContainer;
    private CategoryChooser chooser;
    /**
     * Bundle.getLong yields 0 when "category_id" is absent.
     */
    private Long categoryId;
    private CategoryManager.CategoryCallback courseCallback;

    /**
     * notifyDataSetChanged makes the ListView re-query the count and rows, since the adapter only
     * swapped its list reference.
     */
    private void showCourses(List<Course> courses) {
        this.adapter.setCourses(courses);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Called before setAdapter, so subclasses can adjust the list, such as adding header views
     * that the click handler then subtracts.
     */
    protected void configureList(ListView listView) {
    }

    public CategoryFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
        }
        this.courseListView = (ListView) rootView.findViewById(R.id.listview);
        this.chooserContainer = (LinearLayout) rootView.findViewById(R.id.category_chooser);
        configureList(this.courseListView);
        this.adapter = new CourseAdapter(this);
        this.courseListView.setAdapter(this.adapter);
        this.courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // ListView positions include header views; with one header, tapping the first
                // course gives position 1, which becomes 0 here.
                int adjPosition = position - courseListView.getHeaderViewsCount();
                Intent intent = new Intent(getActivity(), CourseActivity.class);
                Course course = (Course)adapter.getItem(adjPosition);
                if (course != null) {
                    intent.putExtra("course_id", course.getId());
                    startActivity(intent);
                }
            }
        });

        Bundle args = getArguments();
        // getArguments() must be non-null; the fragment requires arguments.
        this.categoryId = args.getLong("category_id");
        long[] categoryIds = args.getLongArray("category_ids");
        if (categoryIds != null) {
            this.chooser = new CategoryChooser(categoryIds);
        }

        // In chooser mode the chooser has already loaded courses, so the single-category path is
        // skipped.
        if (this.chooser == null) {
            Category category = CategoryManager.getInstance().getCategory(this.categoryId);
            if (category != null) {
                showCourses(category.getCourses());
            } else {
                // The progress stays up until either callback hides it.
                showProgress();
                this.courseCallback = new CategoryManager.CategoryCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        RequestManager.showNetworkError(error);
                        // Posted through the fragment's handler so that hideProgress runs on that
                        // handler's thread rather than the callback's.
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onCategory(final Category category) {
                        // The list update and the progress change both run on the handler thread,
                        // in that order, once the category arrives.
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                showCourses(category.getCourses());
                            }
                        });
                    }
                };
                CategoryManager.getInstance().fetchCategory(this.categoryId, this.courseCallback);
            }
        }
        return rootView;
    }
}
