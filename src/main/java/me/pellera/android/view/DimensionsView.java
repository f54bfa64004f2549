/*
 * Builds a vertical list with one inflated block per dimension. Each block has a title with the
 * course count, a sideways-scrolling RecyclerView of the dimension's courses, and, when the
 * dimension has course categories, a two-column table of category cells bordered by thin divider
 * views. CourseAdapter binds each course's name, pass tick and photo, and a tap opens
 * CourseActivity. A category cell opens CourseTreeActivity limited to that category. setList
 * clears and rebuilds everything on each call.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.course.Course;
import app.category.Category;
import app.dimension.Dimension;
import app.image.ImageHelper;
import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.StringUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.CourseActivity;
import me.pellera.android.activity.CourseTreeActivity;

public class DimensionsView extends LinearLayout {
    /**
     * Binds one dimension's course list; a null list shows no items.
     */
    private static class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
        private List<Course> courses;

        public CourseAdapter(List<Course> courses) {
            this.courses = courses;
        }

        public static class CourseViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView photoView;
            public ImageView statusView;
            public View container;

            public CourseViewHolder(View itemView) {
                super(itemView);
                container = itemView;

                nameView = (TextView) itemView.findViewById(R.id.list_title);
                photoView = (ImageView)itemView.findViewById(R.id.course_photo);
                statusView = (ImageView) itemView.findViewById(R.id.course_status);
            }
        }

        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(R.layout.view_course_list_item, parent, false);
            return new CourseViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final CourseViewHolder holder, int position) {
            // Every holder field is set on each bind, in both branches below, so nothing from a
            // previously bound course stays on a recycled row.
            final Course course = courses.get(position);

            holder.nameView.setText(course.getName());

            // The tick shows only for a course whose examination exists and is passed; otherwise
            // the image is cleared so a recycled row loses an earlier tick.
            if (course.getExamination() != null && course.getExamination().isPassed()) {
                holder.statusView.setImageResource(R.drawable.tick_green);
            } else {
                holder.statusView.setImageBitmap(null);
            }

            if (!StringUtils.isBlank(course.getPhotoUrl())) {
                // The photo is fitted to the view, centre-cropped and given rounded corners of 3
                // through ImageHelper.
                RequestCreator creator = Picasso.with(holder.photoView.getContext()).load(course.getPhotoUrl());
                creator.fit();
                creator.centerCrop();
                creator.transform(ImageHelper.roundedCorners(3));
                creator.into(holder.photoView);
            } else {
                // A recycled holder drops the earlier course's photo and any load still on its way.
                Picasso.with(holder.photoView.getContext()).cancelRequest(holder.photoView);
                holder.photoView.setImageDrawable(null);
            }

            // The listener captures this position's course and is replaced on each bind.
            holder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CourseActivity.class);
                    intent.putExtra("course_id", course.getId());
                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (courses == null) {
                return 0;
            }

            return courses.size();
        }
    }

    public DimensionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DimensionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Adds a full-width horizontal line dividerWidth px tall; as a plain child of the TableLayout
     * it forms its own row spanning the table.
     */
    private void addTableDivider(TableLayout parent, int color, int dividerWidth) {
        View divider = new View(getContext());
        divider.setBackgroundColor(color);
        parent.addView(divider, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, dividerWidth));
    }

    /**
     * Adds a vertical line dividerWidth px wide that fills the row height.
     */
    private void addCellDivider(TableRow row, int color, int dividerWidth) {
        View divider = new View(getContext());
        divider.setBackgroundColor(color);
        row.addView(divider, new TableRow.LayoutParams(dividerWidth, TableRow.LayoutParams.MATCH_PARENT));
    }

    /**
     * An empty list leaves the view with no children. Each dimension gets its own layout manager,
     * adapter and category table.
     */
    public void setList(List<Dimension> dimensions) {
        removeAllViews();

        if (ListUtils.isEmpty(dimensions)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < dimensions.size(); i ++) {
            Dimension dimension = dimensions.get(i);

            View view = inflater.inflate(R.layout.view_dimension_item, this, false);

            TextView nameView = (TextView)view.findViewById(R.id.list_title);
            RecyclerView courseList = (RecyclerView)view.findViewById(R.id.course_list);
            ViewGroup categoryListParent = (ViewGroup)view.findViewById(R.id.category_list_parent);
            TableLayout categoryList = (TableLayout)view.findViewById(R.id.category_list);

            // For example, a dimension named Motor with 4 courses is titled Motor(4).
            String title = dimension.getName() + "(" + ListUtils.sizeOf(dimension.getCourses()) + ")";
            nameView.setText(title);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            courseList.setLayoutManager(layoutManager);

            CourseAdapter courseAdapter = new CourseAdapter(dimension.getCourses());
            courseList.setAdapter(courseAdapter);

            if (!ListUtils.isEmpty(dimension.getCourseCategories())) {
                DisplayUtils.dpToPx(getContext(), 35);
                getResources().getColor(R.color.category_cell_text_color);
                int cellSpan = DisplayUtils.dpToPx(getContext(), 10);
                int cellLineWidth = DisplayUtils.dpToPx(getContext(), 1);

                int borderColor = getResources().getColor(R.color.category_cell_line_color);
                // The size is read in pixels and applied below with COMPLEX_UNIT_PX, so it is not
                // scaled a second time.
                float textSize = getResources().getDimensionPixelSize(R.dimen.font_medium);

                int activeCellCount = dimension.getCourseCategories().size();
                // The count is rounded up to even so each row holds exactly two cells; 5
                // categories give 6 cells, and the last one is an empty View that still gets its
                // borders.
                int cellCount = (activeCellCount % 2 == 0 ? activeCellCount : activeCellCount + 1);

                TableRow row;

                // Table order: top line, header row, line, then each two-cell row followed by its
                // own line.
                addTableDivider(categoryList, borderColor, cellLineWidth);

                // add the header fist
                row = new TableRow(getContext());
                addCellDivider(row, borderColor, cellLineWidth);

                TextView headerView = new TextView(getContext());
                headerView.setGravity(Gravity.CENTER);
                headerView.setTextColor(getResources().getColor(R.color.white));
                headerView.setText(R.string.course_category);
                // The header is 40 dp tall and takes the width between its two lines through
                // weight 1.
                row.addView(headerView, new TableRow.LayoutParams(0, DisplayUtils.dpToPx(getContext(), 40), 1));

                addCellDivider(row, borderColor, cellLineWidth);
                categoryList.addView(row);

                addTableDivider(categoryList, borderColor, cellLineWidth);

                for (int j = 0; j < cellCount; j ++) {
                    int column = j % 2;
                    if (column == 0) {
                        // The row and then its bottom line join the table before the row's cells
                        // are added; the cells still go into this row object, so the table order
                        // stays row, then line.
                        row = new TableRow(getContext());
                        categoryList.addView(row);

                        addTableDivider(categoryList, borderColor, cellLineWidth);
                    }

                    View cellView;
                    // Indices at or past activeCellCount are the padding cell from the even
                    // rounding.
                    if (j < activeCellCount) {
                        final Category category = dimension.getCourseCategories().get(j);
                        TextView cell = new TextView(getContext());
                        cellView = cell;
                        cell.setText(category.getName());
                        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        cell.setGravity(Gravity.CENTER);
                        // Captures this category and opens the course tree for it alone, with
                        // show_all_courses false and the tree type passed as the enum's ordinal.
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), CourseTreeActivity.class);
                                intent.putExtra("course_tree_type", CourseTreeActivity.CourseTreeType.CourseCategory.ordinal());
                                intent.putExtra("show_all_courses", false);
                                intent.putExtra("course_category_id", category.getId());
                                getContext().startActivity(intent);
                            }
                        });
                    } else {
                        cellView = new View(getContext());
                    }

                    // Only the left cell gets a leading line; the line after each cell serves as
                    // the separator between the two cells and as the right border, so a row is
                    // line, cell, line, cell, line.
                    if (column == 0) {
                        addCellDivider(row, borderColor, cellLineWidth);
                    }

                    // Cells are 45 dp tall and split the row width equally through weight 1.
                    row.addView(cellView, new TableRow.LayoutParams(0, DisplayUtils.dpToPx(getContext(), 45), 1));

                    addCellDivider(row, borderColor, cellLineWidth);
                }

                // The category area is shown only when the dimension has categories and is removed
                // from layout otherwise.
                categoryListParent.setVisibility(VISIBLE);
            } else {
                categoryListParent.setVisibility(GONE);
            }

            LinearLayoutCompat.LayoutParams itemParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            addView(view, itemParams);
        }
    }
}
