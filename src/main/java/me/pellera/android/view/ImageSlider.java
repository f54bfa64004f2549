/*
 * Shows images as a horizontally scrolling strip in which the item nearest the centre is at full
 * size and the others are inset by up to 15 % of their width on each side. SliderLayout places the
 * items so that scrolling to index × itemWidth centres that item. Each scroll change lays the
 * items out again, updates currentIndex and tells the listener. After a touch ends, the slider
 * waits for scrolling to stop and then snaps to the nearest item. The centred image is also loaded
 * again, cropped and blurred, as the slider's own background.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import app.image.ImageHelper;
import app.util.BlurTransformation;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.StringUtils;

import java.util.List;

/**
 * Image Slider view (similar to a cylinder)
 */
public class ImageSlider extends HorizontalScrollView {
    /**
     * Receives the new index whenever scrolling changes the centred item; setImages does not call
     * it.
     */
    public static interface OnSlideListener {
        public void onPageSelected(int position);
    }

    private class ResizeTransformation implements Transformation {
        private String imageUrl;

        public ResizeTransformation(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Only while this URL is still the current one, keeps the top half and drops 30 px on each
         * side; for example, 400 × 300 becomes 340 × 150, copied from columns 30..369 and rows
         * 0..149. The source must be wider than 60 px and at least 2 px tall, because
         * Bitmap.createBitmap rejects a zero or negative size. Otherwise the bitmap passes through
         * unchanged.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            if (imageUrl.equals(imageUrls.get(currentIndex))) {
                Bitmap resized = Bitmap.createBitmap(source.getWidth() - 60, source.getHeight() / 2, Bitmap.Config.ARGB_8888);
                for (int y = 0; y < resized.getHeight(); y ++) {
                    for (int x = 0; x < resized.getWidth(); x ++) {
                        resized.setPixel(x, y, source.getPixel(x + 30, y));
                    }
                }

                source.recycle();
                return resized;
            }

            return source;
        }

        /**
         * The key contains the URL, so Picasso caches each image's transformed result separately.
         */
        @Override
        public String key() {
            return "resize(" + imageUrl + ")";
        }
    }

    private class SliderLayout extends LinearLayout {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each child is measured at its natural size; the first child's width becomes
            // itemWidth and its height the layout height. The width is one viewport plus itemWidth
            // per extra item, so the scroll range is itemWidth × (count − 1): a 1080 px viewport
            // with four 600 px items gives 2880 px, and scrolling to 1800 centres the last item.
            if (getChildCount() > 0) {
                int width = 0;
                int height = 0;

                for (int i = 0; i < getChildCount(); i ++) {
                    View child = getChildAt(i);
                    child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                    if (i == 0) {
                        width = child.getMeasuredWidth();
                        height = child.getMeasuredHeight();
                    }
                }

                // Sets the outer itemWidth that scrolling, snapping and getCurrentPosition all
                // use.
                itemWidth = width;
                setMeasuredDimension(viewportWidth + itemWidth * (getChildCount() - 1), height);
            }
            else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // center is the middle of the viewport in layout coordinates.
            int scrollX = ImageSlider.this.getScrollX();
            int center = viewportWidth / 2 + scrollX;
            int cx = -1;
            int cy = -1;

            for (int i = 0; i < getChildCount(); i ++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                if (i == 0) {
                    // center the first child
                    cx = l + viewportWidth / 2 - width / 2;
                    cy = (b - t) / 2 - height / 2;
                }

                int childCenter = cx + width / 2;
                int distance = Math.abs(center - childCenter);
                float ratio = 0;

                // ratio falls linearly from 1 at the centre to 0 at one itemWidth away and beyond.
                if (distance < itemWidth) {
                    ratio = (itemWidth - distance) * 1.0f / itemWidth;
                }

                // With width 600 and distance 300, ratio 0.5 gives an inset of 45 px; at 600 or
                // more the inset is 90 px. The same inset is applied top and bottom.
                int offsetX = (int)((1.0f - ratio) * 0.15 * width);

                child.layout(cx + offsetX, cy + offsetX, cx + width - offsetX, cy + height - offsetX);

                // The next child starts after this one's full width, so the inset never shifts
                // later items.
                cx += width;
            }
        }

        public SliderLayout(Context context) {
            this(context, null);
        }

        public SliderLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Interval at which settleRunnable checks whether scrolling has stopped.
     */
    private long settleDelayMs = 100;

    private SliderLayout container;
    private List<String> imageUrls;
    /**
     * Kept in a field because Picasso holds targets only weakly; without this reference the load
     * could be dropped before onBitmapLoaded.
     */
    private Target picassoTarget;
    private OnSlideListener listener;
    /**
     * Index of the centred item, recomputed from the scroll position in onScrollChanged.
     */
    private int currentIndex = 0;
    private int lastScrollX;
    private int viewportWidth;
    private int itemWidth;

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each item's tag is its index from setImages; tapping any item other than the current
            // one scrolls it to the centre.
            if (view.getTag() != null) {
                int cursor = (int)view.getTag();
                if (cursor != currentIndex) {
                    smoothScrollTo(cursor * itemWidth, 0);
                }
            }
        }
    };

    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls every settleDelayMs until two readings match, which covers a fling that keeps
            // scrolling after the finger lifts, and then snaps.
            if (getScrollX() == lastScrollX) {
                snapToNearest();
            } else {
                lastScrollX = getScrollX();
                postDelayed(settleRunnable, settleDelayMs);
            }
        }
    };

    private void snapToNearest() {
        int scrollX = getScrollX();
        int cursor = getCurrentPosition();
        // Scrolls only when the position is off the nearest item's exact offset.
        if (scrollX != cursor * itemWidth) {
            smoothScrollTo(cursor * itemWidth, 0);
        }
    }

    private void loadCurrentImage() {
        // currentIndex must lie within imageUrls; a blank URL loads nothing and leaves the old
        // background in place.
        final String imageUrl = imageUrls.get(currentIndex);

        if (!StringUtils.isBlank(imageUrl)) {
            picassoTarget = new Target() {
                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The background is set only if the slider is still on the same image, so a
                    // late load for an earlier item is ignored.
                    if (imageUrl.equals(imageUrls.get(currentIndex))) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                        DrawableUtils.setBackgroundCompat(ImageSlider.this, background);
                    }
                }
            };

            // The crop runs before the blur of radius 25.
            RequestCreator creator = Picasso.with(getContext()).load(imageUrl);
            creator.transform(new ResizeTransformation(imageUrl));
            creator.transform(new BlurTransformation(getContext(), 25));
            creator.into(picassoTarget);
        }
    }

    public int getCurrentPosition() {
        int scrollX = getScrollX();

        // Rounds to the nearest item: with itemWidth 600, scrollX 1250 gives 2 and 1500 gives 3.
        // itemWidth is the divisor, so this needs a measure pass with at least one item.
        int remainder = scrollX % itemWidth;
        int delta = (remainder >= itemWidth / 2 ? 1 : 0);

        return scrollX / itemWidth + delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before super.onMeasure, because that call measures SliderLayout, which reads
        // viewportWidth.
        viewportWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int newX, int y, int oldX, int oldY) {
        super.onScrollChanged(newX, y, oldX, oldY);
        // Lays the items out again so their insets follow the new scroll position.
        container.requestLayout();

        int cursor = getCurrentPosition();
        // The background and the listener change only when the centred index changes.
        if (cursor == currentIndex) {
            return;
        }

        currentIndex = cursor;
        loadCurrentImage();

        if (listener != null) {
            listener.onPageSelected(cursor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel, settle polling starts from the current scroll position.
                lastScrollX = getScrollX();
                postDelayed(settleRunnable, settleDelayMs);
                break;
        }

        return super.onTouchEvent(ev);
    }

    public void setImages(List<String> images) {
        // Earlier items go first, so the items always match the URL list and the page indices; an
        // empty list leaves the slider empty.
        container.removeAllViews();
        if (ListUtils.isEmpty(images)) {
            return;
        }

        imageUrls = images;
        for (int i = 0; i < images.size(); i ++) {
            String imageUrl = images.get(i);

            ImageView view = new ImageView(getContext());
            // The tag carries the index that itemClickListener reads.
            view.setTag(i);
            view.setOnClickListener(itemClickListener);
            if (!StringUtils.isBlank(imageUrl)) {
                RequestCreator creator = Picasso.with(getContext()).load(imageUrl);
                // Items get rounded corners of 15 through ImageHelper.
                creator.transform(ImageHelper.roundedCorners(15));
                creator.into(view);
            }

            container.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // currentIndex is set directly because scrolling to 0 while already at 0 raises no scroll
        // change; the listener is not told.
        scrollTo(0, 0);
        currentIndex = 0;
        loadCurrentImage();
    }

    public void setListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        container = new SliderLayout(context);
        // The container is the scroll view's single child, full width and as tall as its items.
        addView(container, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
