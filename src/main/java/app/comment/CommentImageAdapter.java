/*
 * Drives a three-column grid of picked images, capped at nine, in which the last cell is an empty
 * add cell whenever fewer than nine images are present. Each ImageView's tag is either null,
 * marking the add cell, or the GalleryImage it shows, and the click handlers branch on that tag.
 * The images list and the grid children share the same order and index, which removeImage relies
 * on when it drops both at one position. addImage fills the current add cell and appends a fresh
 * one, while removal and retainImages shrink the list and restore the add cell when the count
 * falls back from nine.
 */
package app.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import app.dialog.ConfirmDialog;
import app.util.BitmapUtils;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import me.pellera.android.R;
import me.pellera.android.activity.ImageGalleryActivity;

public class CommentImageAdapter {

    public CommentImageAdapter(Context context, GridLayout gridLayout, int imageSize, ImageListener listener) {

        super();
        this.images = new ArrayList<>();
        this.imageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ImageGalleryActivity.GalleryImage image = (ImageGalleryActivity.GalleryImage)view.getTag();
                if (image == null) {
                    if (CommentImageAdapter.this.listener != null) {
                        CommentImageAdapter.this.listener.onAddClicked();
                    }
                } else {
                    // The index is looked up at click time, so it reflects any removals made since
                    // the cell was filled.
                    int index = CommentImageAdapter.this.images.indexOf(image);
                    if (CommentImageAdapter.this.listener != null) {
                        CommentImageAdapter.this.listener.onImageClicked(CommentImageAdapter.this.images, index);
                    }
                }

            }

        };

        this.imageLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                ImageGalleryActivity.GalleryImage image = (ImageGalleryActivity.GalleryImage)view.getTag();
                if (image != null) {
                    int index = CommentImageAdapter.this.images.indexOf(image);
                    final ConfirmDialog dialog = new ConfirmDialog(contextRef.get());
                    dialog.getTitleView().setText(R.string.discussion_remove_image_title);
                    TextView left = dialog.getLeftView();
                    left.setText(R.string.general_no_label);
                    left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();

                        }

                    });
                    TextView right = dialog.getRightView();
                    right.setText(R.string.delete_label);
                    // The position is captured when the dialog opens and is used as it stands when
                    // Delete is tapped.
                    final int position = index;
                    right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            CommentImageAdapter.this.removeImage(position);

                        }

                    });
                    dialog.show();
                }
                // Returning true consumes the long press, including on the add cell, so no
                // ordinary click follows it.
                return true;

            }

        };

        this.contextRef = new WeakReference<Context>(context);
        this.gridLayout = gridLayout;
        this.imageSize = imageSize;
        this.listener = listener;
        this.addCell();

    }

    /**
     * Appends one square add cell of imageSize and makes it lastImageView; if the context has been
     * collected, nothing is added.
     */
    private void addCell() {

        Context context = this.contextRef.get();
        if (context == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.comment_image, this.gridLayout, false);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.height = layoutParams.width = this.imageSize;
        ImageView imageView = (ImageView)cell.findViewById(R.id.image_view);
        FrameLayout frameLayout = (FrameLayout)cell.findViewById(R.id.container);
        // The new cell lands at index images.size(), so this value is its column. Column 0 moves
        // all horizontal padding to the right side, column 2 moves it all to the left, and column
        // 1 keeps it. With 5 images the cell is in column 2.
        int column = this.images.size() % 3;
        if (column != 0) {
            if (column == 2) {
                frameLayout.setPadding(frameLayout.getPaddingLeft() + frameLayout.getPaddingRight(), frameLayout.getPaddingTop(), 0, frameLayout.getPaddingBottom());
            }
        } else {
            frameLayout.setPadding(0, frameLayout.getPaddingTop(), frameLayout.getPaddingLeft() + frameLayout.getPaddingRight(), frameLayout.getPaddingBottom());
        }
        imageView.setTag(null);
        imageView.setOnClickListener(this.imageClickListener);
        imageView.setOnLongClickListener(this.imageLongClickListener);
        this.lastImageView = imageView;
        this.gridLayout.addView(cell, layoutParams);

    }

    private void removeImage(int index) {

        this.images.remove(index);
        this.gridLayout.removeViewAt(index);
        // Eight images left means the grid had no add cell at nine, so one is appended again.
        if (this.images.size() == 8)
            this.addCell();

    }

    /**
     * Precondition: there are fewer than nine images, because the view that gets tagged is the
     * current add cell. The bitmap is loaded scaled with 320 by 320 as the target; if loading
     * fails, the cell is still tagged and counted, only without a picture.
     */
    public void addImage(Uri imageUri, Long imageId) {

        Bitmap bitmap = BitmapUtils.loadScaledBitmap(this.contextRef.get(), imageUri, 320, 320);
        if (bitmap != null) {
            this.lastImageView.setImageBitmap(bitmap);
        }
        ImageGalleryActivity.GalleryImage image = new ImageGalleryActivity.GalleryImage();
        image.imageUrl = imageUri.toString();
        image.imageId = imageId;
        this.lastImageView.setTag(image);
        this.images.add(image);
        if (this.images.size() < 9) {
            this.addCell();
        } else {
            this.lastImageView = null;
        }

    }

    public List<Long> getImageIds() {

        List<Long> imageIds = new ArrayList<>();
        for (ImageGalleryActivity.GalleryImage image : this.images) {
            imageIds.add(image.imageId);
        }
        return imageIds;

    }

    /**
     * Keeps only the images whose id equals, by Objects.equals, some id in the given list, and
     * removes the rest in place. Example: with current ids 1, 2, 3 and given id 3, index 0 is
     * removed twice, leaving 3.
     */
    public void retainImages(List<ImageGalleryActivity.GalleryImage> images) {

        Set<ImageGalleryActivity.GalleryImage> imageSet = new HashSet<>();
        int i, j;
        for (i = 0; i < images.size(); ++i) {
            ImageGalleryActivity.GalleryImage image = images.get(i);
            Logger.debug("CommentImageAdapter", "id: " + image.imageId);
            for (j = 0; j < this.images.size(); ++j) {
                ImageGalleryActivity.GalleryImage current = this.images.get(j);
                if (Objects.equals(current.imageId, image.imageId)) {
                    imageSet.add(current);
                    break;
                }
            }
        }
        for (i = 0; i < this.images.size(); ++i) {
            ImageGalleryActivity.GalleryImage image = this.images.get(i);
            if (!imageSet.contains(image)) {
                this.removeImage(i);
                // the next image has moved into this index
                i--;
            }
        }

    }

    private ArrayList<ImageGalleryActivity.GalleryImage> images;
    private View.OnClickListener imageClickListener;
    private View.OnLongClickListener imageLongClickListener;
    private WeakReference<Context> contextRef;
    private int imageSize;
    private GridLayout gridLayout;
    private ImageListener listener;
    /**
     * Holds the current add cell, or null once nine images fill the grid.
     */
    private ImageView lastImageView;

    public interface ImageListener {

        void onAddClicked();

        void onImageClicked(ArrayList<ImageGalleryActivity.GalleryImage> images, int index);

    }

}
