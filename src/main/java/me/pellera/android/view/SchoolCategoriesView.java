/*
 * Builds a vertical list of school groups, one block per filter group, each with a title, a school
 * count, a "more" link and up to three school thumbnails in a row. setCategories clears and
 * rebuilds everything on each call, and it sizes the thumbnails so three fit across the screen.
 * Tapping a thumbnail opens that school by id. Tapping "more" opens a filtered list for the city,
 * the group type and either prefer or foreign.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.ScreenUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.fragment.home.SchoolFragment;
import me.pellera.android.school.School;
import me.pellera.android.school.SchoolActivity;
import me.pellera.android.school.SchoolManager;

public class SchoolCategoriesView extends LinearLayout {

    public SchoolCategoriesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolCategoriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Forces vertical stacking so group blocks and the dividers between them run top to
        // bottom.
        setOrientation(VERTICAL);
    }

    public void setCategories(String city, List<SchoolManager.FilterGroup> classifications) {
        removeAllViews();

        // A null or empty list leaves the view empty, since the old children were already removed
        // above.
        if (ListUtils.isEmpty(classifications)) return;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        Resources res = getResources();
        int dividerHeight = res.getDimensionPixelSize(R.dimen.divider_height_large);
        int dividerColor = res.getColor(R.color.divider_grey);

        int itemPadding = DisplayUtils.dpToPx(getContext(), 10.0F);

        int avatarMargin = res.getDimensionPixelSize(R.dimen.spacing_small);

        // Three items per row share the screen width left after the margins
        int totalMargin = itemPadding * 2 + avatarMargin * 2;
        // Example: with a 1080 px screen, itemPadding of 30 px and avatarMargin of 24 px,
        // totalMargin is 108 and each item is (1080 - 108) / 3 = 324 px wide. Integer division
        // drops any remainder.
        int itemWidth = (ScreenUtils.getScreenWidth(getContext()) - totalMargin) / 3;

        for (int i = 0; i < classifications.size(); i++) {
            final SchoolManager.FilterGroup group = classifications.get(i);

            View schoolView = layoutInflater.inflate(R.layout.item_school_classification, this, false);

            final TextView schoolClassification = schoolView.findViewById(R.id.school_classification);
            TextView schoolCount = schoolView.findViewById(R.id.school_count);
            View more = schoolView.findViewById(R.id.more_schools);
            LinearLayout imageContainer = schoolView.findViewById(R.id.images_container);

            Integer prefer = null;
            Boolean foreign = null;
            // When type is 2, only foreign is passed on to the filtered list and prefer stays
            // null. For any other type, only prefer is passed on.
            if (group.type == 2) {
                foreign = group.foreign;
            } else {
                prefer = group.prefer;
            }

            // The title is built from the group's raw prefer and foreign values, not from the
            // filtered pair that the more link uses.
            schoolClassification.setText(School.buildTypeDescription(res, group.type, group.prefer, group.foreign));

            schoolCount.setText(String.format(res.getString(R.string.school_amount),
                    group.schools.size()));


            final Integer finalPrefer = prefer;
            final Boolean finalForeign = foreign;
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown title is read at tap time and reused as the heading of the
                    // filtered list.
                    SchoolFragment.SchoolLinks.openFilteredList(getContext(), city, group.type, finalPrefer, finalForeign, schoolClassification.getText().toString());
                }
            });

            // Only the first three schools get thumbnails, while the count above reports the full
            // group size.
            for (int j = 0; j < group.schools.size() && j < 3; j++) {
                final School school = group.schools.get(j);

                View imageAndName = layoutInflater.inflate(R.layout.item_school_image_and_name,
                        imageContainer, false);

                ImageView image = imageAndName.findViewById(R.id.image);
                TextView schoolName = imageAndName.findViewById(R.id.name);

                RequestCreator picassoRequest = Picasso.with(getContext()).load(school.getPhotoUrl());

                // The placeholder shows while Picasso loads the photo into the image view.
                picassoRequest.placeholder(R.mipmap.pic_img);

                picassoRequest.into(image);

                schoolName.setText(school.getName());

                imageAndName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SchoolActivity.class);
                        intent.putExtra("school_id", school.getId());

                        getContext().startActivity(intent);
                    }
                });

                LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                // Only the middle item gets side margins. These use up the 2 * itemPadding
                // reserved in totalMargin and space the middle item from its two neighbours.
                if (j == 1) {
                    params.leftMargin = itemPadding;
                    params.rightMargin = itemPadding;
                }

                imageContainer.addView(imageAndName, params);
            }

            // A divider of the large divider height goes before every block but the first, so n
            // groups get n - 1 dividers.
            if (i != 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);

                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
            }

            addView(schoolView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

}
