/*
 * Shows a lesson's resources as a vertical list of tappable rows, each with a type icon, an
 * optional bracketed type label and the resource name, and folds the list after three rows behind
 * a more/collapse toggle. The constructor inflates the layout and wires the toggle, and setLesson
 * rebuilds all rows from scratch. The expanded flag is the shared state: the toggle's click flips
 * it, setLesson resets it, and both then call updateResourceVisibility, which restyles the toggle
 * and shows or hides every row from index 3 on. Tapping a row starts either BrowserActivity or
 * LessonStepsActivity.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.course.Resource;
import app.course.lesson.Lesson;
import app.util.DisplayUtils;
import app.util.ListUtils;
import cn.velvovia.app.R;

import java.util.List;

import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.activity.LessonStepsActivity;

public class LessonResourcesView extends FrameLayout {

    /**
     * Row under the list that flips expanded; it is hidden whenever the lesson has three rows or
     * fewer.
     */
    private LinearLayout toggleButton;

    private TextView toggleText;

    private ImageView toggleIcon;

    /**
     * Holds one row per resource in the lesson's order; updateResourceVisibility picks rows by
     * their child index here.
     */
    private LinearLayout resourceContainer;

    // while false, every resource after the third one is hidden
    private boolean expanded = false;

    public LessonResourcesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Makes the toggle visible before restyling it, because setLesson may have hidden it for an
     * earlier lesson with three or fewer rows; expanded shows the collapse text, collapsed shows
     * the more text.
     */
    private void updateToggle(boolean expanded) {
        toggleButton.setVisibility(VISIBLE);
        if (expanded) {
            toggleIcon.setImageResource(R.drawable.ic_chevron_right_black_24dp);
            toggleText.setText(R.string.txt_collapse);
        } else {
            toggleIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);
            toggleText.setText(R.string.txt_more);
        }
    }

    private void updateResourceVisibility() {
        updateToggle(expanded);
        // Starts at index 3 so the first three rows are never touched; with five rows, rows 3 and
        // 4 are GONE while collapsed and VISIBLE while expanded.
        for (int i = 3; i < resourceContainer.getChildCount(); i++) {
            View resourceView = resourceContainer.getChildAt(i);
            resourceView.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    /**
     * Hides the whole view when the lesson has no resources, otherwise drops the old rows and
     * builds one per resource; sizes and color are read once before the loop and reused for every
     * row.
     */
    public void setLesson(final Lesson lesson) {
        List<Resource> resources = lesson.getResources();
        if (ListUtils.isEmpty(resources)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Without this, rows from a previously set lesson would stay above the new ones.
            resourceContainer.removeAllViews();

            // Every row gets a fixed 50dp height, converted to pixels for the layout params added
            // at the end of the loop.
            int resourceHeight = DisplayUtils.dpToPx(getContext(), 50.0F);
            int resourceIconMargin = getResources().getDimensionPixelOffset(R.dimen.size_small);
            int padding = getResources().getDimensionPixelOffset(R.dimen.size_mini);
            int color = getResources().getColor(R.color.colorPrimary2);
            int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
            for (int i = 0; i < resources.size(); i++) {
                final Resource resource = resources.get(i);
                ImageView iconView = new ImageView(getContext());
                iconView.setImageResource(Resource.getIconResId(resource.getResourceType()));
                TextView nameView = new TextView(getContext());
                nameView.setTextColor(color);
                nameView.setMaxLines(1);
                nameView.setEllipsize(TextUtils.TruncateAt.END);
                // The dimension is already in pixels, so the unit must be PX to keep it from being
                // scaled a second time.
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                int typeNameResId = Resource.getResourceTypeNameRes(resource.getResourceType());
                // A type name id of -1 or lower means no type label; a known type and a name give
                // the bracketed type followed by a space and the name, a missing name leaves only
                // the bracketed label, and no type leaves the name after one leading space.
                String text = "";
                if (typeNameResId > -1) {
                    text = "[" + getResources().getString(typeNameResId) + "]";
                }
                if (resource.getName() != null) {
                    text += " " + resource.getName();
                }
                nameView.setText(text);

                LinearLayout resourceView = new LinearLayout(getContext());
                resourceView.setGravity(Gravity.CENTER_VERTICAL);
                resourceView.setBackgroundResource(R.drawable.bg_list_item);
                resourceView.setOrientation(LinearLayout.HORIZONTAL);
                resourceView.setGravity(Gravity.CENTER_VERTICAL);
                resourceView.setPadding(0, padding, 0, padding);
                resourceView.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.leftMargin = resourceIconMargin;
                resourceView.addView(nameView, textParams);

                // The listener captures the final resource and lesson, so each row opens its own
                // resource; the target activity depends on the resource type.
                resourceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // resource type 4 opens its first link in the browser
                        if (resource.getResourceType() == 4) {
                            intent = new Intent(LessonResourcesView.this.getContext(), BrowserActivity.class);
                            // With no links, BrowserActivity is still started, only without a url
                            // extra.
                            if (!ListUtils.isEmpty(resource.getLinks())) {
                                String url = resource.getLinks().get(0).getUrl();
                                intent.putExtra("url", url);
                            }
                        } else {
                            // Every other type goes to the steps screen with the resource id, the
                            // lesson id and the resource type as extras.
                            intent = new Intent(LessonResourcesView.this.getContext(), LessonStepsActivity.class);
                            intent.putExtra("resource_id", resource.getId());
                            intent.putExtra("lesson_id", lesson.getId());
                            intent.putExtra("resource_type", resource.getResourceType());
                        }
                        LessonResourcesView.this.getContext().startActivity(intent);
                    }
                });

                resourceContainer.addView(resourceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        resourceHeight));
            }

            // Each new lesson resets the flag to false, so rows past the third start hidden.
            if (resourceContainer.getChildCount() > 3) {
                expanded = false;
                updateResourceVisibility();
            } else {
                // Three rows or fewer never need folding, so the toggle is hidden outright.
                toggleButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Inflates without attaching, looks up the four child views, and only then adds the inflated
     * tree to this FrameLayout; the toggle's click flips expanded and reapplies row visibility.
     */
    public LessonResourcesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_lesson_resources, this, false);
        resourceContainer = (LinearLayout) contentView.findViewById(R.id.container);
        toggleButton = (LinearLayout) contentView.findViewById(R.id.toggle);
        toggleText = (TextView) contentView.findViewById(R.id.tv_more);
        toggleIcon = (ImageView) contentView.findViewById(R.id.iv_more);
        // Forces vertical stacking in code whatever the layout file sets, so rows run top to
        // bottom.
        resourceContainer.setOrientation(LinearLayout.VERTICAL);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                updateResourceVisibility();
            }
        });
        addView(contentView);
    }
}
