/*
 * Shows a paged image slider of resources with the name, text and an Android download button for
 * the page in view. setResources fills the slider with one photo URL per resource, so a slider
 * position is also an index into resources. The slider's page callback stores that index in
 * currentIndex and refreshes the text. showCurrentItem and getDownloadLink both read the resource
 * at currentIndex, and the button opens BrowserActivity with the link found for that item.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.velvovia.app.R;

import app.course.Resource;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import me.pellera.android.activity.BrowserActivity;

/**
 * Slider widget for apps
 */
public class AppSliderView extends FrameLayout {
    private ImageSlider imageSlider;
    private TextView contentView, nameView;
    private View downloadButton;

    private List<Resource> resources;
    /**
     * Index into resources of the item on screen; set from slider page changes and reset to 0 for
     * each new list.
     */
    private int currentIndex = 0;

    public AppSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppSliderView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the children can be wired up first; it is added as the
        // only child at the end of the constructor.
        View view = inflater.inflate(R.layout.app_slider_view, this, false);
        imageSlider = (ImageSlider) view.findViewById(R.id.image_slider);
        nameView = (TextView) view.findViewById(R.id.tv_app_name);
        contentView = (TextView) view.findViewById(R.id.tv_app);
        downloadButton = view.findViewById(R.id.btn_download);

        imageSlider.setListener(new ImageSlider.OnSlideListener() {
            @Override
            public void onPageSelected(int position) {
                // An emptied slider may still report its scroll going back to page 0.
                if (ListUtils.isEmpty(resources)) {
                    return;
                }
                currentIndex = position;
                showCurrentItem();
            }
        });

        Drawable drawable = DrawableUtils.createBorderDrawable(getResources().getDimensionPixelSize(R.dimen.small_border),
                getResources().getColor(R.color.light_blue),
                DisplayUtils.dpToPx(context, 15.0F), Color.WHITE);
        DrawableUtils.setBackgroundCompat(downloadButton, drawable);

        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is looked up again at click time for whatever item is current, rather
                // than cached from showCurrentItem.
                String link = getDownloadLink();
                Intent browser = new Intent(getContext(), BrowserActivity.class);
                browser.putExtra("url", link);
                getContext().startActivity(browser);
            }
        });

        addView(view);
    }

    /**
     * Requires a non-empty resources list and a currentIndex inside it. When the item has no
     * Android link, or only a blank one, the button is set to GONE rather than hidden, so it takes
     * no space.
     */
    private void showCurrentItem() {
        Resource resource = resources.get(currentIndex);
        nameView.setText(resource.getName());
        contentView.setText(resource.getContent());
        if (StringUtils.isBlank(getDownloadLink())) {
            downloadButton.setVisibility(GONE);
        } else {
            downloadButton.setVisibility(VISIBLE);
        }
    }

    @Nullable
    private String getDownloadLink() {
        // Returns the URL of the first link whose name matches android ignoring case, so Android
        // or ANDROID also count; links with a null name are skipped. Returns null when there are
        // no links or none match.
        List<Resource.ResourceLink> links = resources.get(currentIndex).getLinks();
        if (!ListUtils.isEmpty(links)) {
            for (Resource.ResourceLink link : links) {
                if (link.getName() != null && link.getName().toLowerCase().equals("android")) {
                    return link.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * An empty or null list empties the slider and returns early, and no item is shown.
     */
    public void setResources(final List<Resource> resources) {
        // Stored before the slider is updated so any page callback raised by setImages already
        // sees the new list.
        this.resources = resources;
        if (ListUtils.isEmpty(resources)) {
            imageSlider.setImages(null);
            return;
        }

        // Built in the same order as resources so slider position i shows the photo of resource i.
        final List<String> urls = new ArrayList<>();
        for (Resource resource : resources) {
            urls.add(resource.getPhotoUrl());
        }
        imageSlider.setImages(urls);
        // Reset because the old index may lie past the end of a shorter new list; for example,
        // index 4 with a new list of 2 items would fail in resources.get.
        currentIndex = 0;
        showCurrentItem();
    }
}
