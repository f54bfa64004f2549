/*
 * Full-screen swipeable image viewer driven by its starting Intent. A non-empty "image_url_list"
 * takes precedence, and each URL is downloaded with Picasso. Otherwise the serialized "images"
 * list is shown, each from its URI. One of the two adapters is set on the ViewPager, and every
 * page is an ImagePageFragment whose arguments carry either a URL (optionally with a 2048-pixel
 * MaxWidthTransformation) or a GalleryImage. In editable mode the action bar's right text deletes
 * the current page, and the back press hands the remaining list back as the "images" result.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.ListUtils;
import app.util.Logger;
import app.util.MaxWidthTransformation;
import app.util.StringUtils;

import me.pellera.android.R;
import me.pellera.android.fragment.BaseFragment;
import app.ui.pager.TabFragmentAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity {
  private ViewPager viewPager;
  /**
   * Only created when the gallery shows GalleryImage objects; it stays null in URL mode, which is
   * why the delete handler and the back press check it first.
   */
  private ImagePagerAdapter imageAdapter;
  private UrlPagerAdapter urlAdapter;
  private boolean editable;

  @Override protected void handleBackPress() {
    // An editable image gallery always finishes with RESULT_OK and the current list, even when
    // nothing was deleted; URL mode and read-only galleries take the default back behaviour.
    if (editable && imageAdapter != null) {
      Intent intent = new Intent();
      intent.putExtra("images", imageAdapter.getImages());
      setResult(RESULT_OK, intent);
      finish();
    } else {
      super.handleBackPress();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    ArrayList<String> urls = intent.getStringArrayListExtra("image_url_list");
    // Unchecked cast: when no URLs are given, this extra must hold a List of GalleryImage.
    List<GalleryImage> images = (List<GalleryImage>)intent.getSerializableExtra("images");
    int position = intent.getIntExtra("initial_position", 0);
    editable = intent.getBooleanExtra("editable", false);
    boolean limitWidth = intent.getBooleanExtra("has_max_width_limit", true);
    if (intent.getBooleanExtra("show_actionbar", true)) {
      ActionBarHolder holder = setContentViewWithToolbar(R.layout.activity_fullscreen_images);
      holder.setBackAction(this);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    } else {
      supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_fullscreen_images);
    }

    if (editable) {
      TextView textView = getActionBarHolder().getRightText();
      textView.setText(R.string.delete);
      textView.setTextColor(getResources().getColor(R.color.red));
      textView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (imageAdapter == null) {
            return;
          }
          // Deletes whichever page is on screen; once the last image is gone, handleBackPress
          // finishes with an empty list.
          int index = viewPager.getCurrentItem();
          List<GalleryImage> images = imageAdapter.getImages();
          images.remove(index);
          imageAdapter.removeItem(index);
          if (ListUtils.isEmpty(images)) {
            handleBackPress();
          }
        }
      });
    }

    viewPager = (ViewPager)findViewById(R.id.pager);
    // Keeps up to five pages on each side alive, so neighbouring images are already loaded when
    // the user swipes to them.
    viewPager.setOffscreenPageLimit(5);

    if (!ListUtils.isEmpty(urls)) {
      urlAdapter = new UrlPagerAdapter(getSupportFragmentManager(), urls, limitWidth);
      viewPager.setAdapter(urlAdapter);
    } else {
      imageAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images, limitWidth);
      viewPager.setAdapter(imageAdapter);
    }
    // "initial_position" defaults to 0, the first page.
    viewPager.setCurrentItem(position);
  }

  public static class ImagePageFragment extends BaseFragment {
    private SubsamplingScaleImageView imageView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A view supplied by the base fragment is reused; only when it returns null is the page
      // layout inflated here.
      View view = super.onCreateView(inflater, container, savedInstanceState);
      if (view == null) {
        view = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
      }

      imageView = (SubsamplingScaleImageView)view.findViewById(R.id.image_view);
      Bundle args = getArguments();
      String url = args.getString("url");
      GalleryImage image = (GalleryImage)args.getSerializable("image");
      // A non-blank URL is downloaded by Picasso into bitmapTarget. Otherwise the GalleryImage's
      // imageUrl is parsed as a URI and handed to the subsampling view, which opens it itself.
      // With neither, the page stays empty.
      if (!StringUtils.isBlank(url)) {
        MaxWidthTransformation transformation = (MaxWidthTransformation)args.getSerializable("max_width_transformation");
        RequestCreator creator = Picasso.with(getContext()).load(url);
        if (transformation != null) {
          creator.transform(transformation);
        }
        creator.into(bitmapTarget);
      } else if (image != null) {
        imageView.setImage(ImageSource.uri(Uri.parse(image.imageUrl)));
      }
      return view;
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. On success the
     * decoded bitmap replaces the page image; failure and placeholder callbacks leave the view as
     * it is.
     */
    private Target bitmapTarget = new Target() {
      @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (Logger.isDebugEnabled()) {
          Logger.debug("ImageGalleryActivity", "onBitmapLoaded");
        }
        imageView.setImage(ImageSource.bitmap(bitmap));
      }

      @Override public void onBitmapFailed(Drawable errorDrawable) {

      }

      @Override public void onPrepareLoad(Drawable placeHolderDrawable) {

      }
    };
  }

  /**
   * Serializable so a list of these can travel as an Intent extra, a result extra and a fragment
   * argument; imageUrl must parse as a URI the image view can open.
   */
  public static class GalleryImage implements Serializable {
    public Long imageId;
    public String imageUrl;
  }

  private static class UrlPagerAdapter extends TabFragmentAdapter<String> {
    private List<String> urls;
    private boolean limitWidth;

    public UrlPagerAdapter(FragmentManager fragmentManager, List<String> urls, boolean limitWidth) {
      super(fragmentManager, urls);
      this.urls = urls;
      this.limitWidth = limitWidth;
    }

    /**
     * The item argument is not used; the URL is read back by position from the same list that was
     * given to the base class.
     */
    @Override public Fragment createFragment(String item, int position) {
      Fragment fragment = new ImagePageFragment();
      Bundle args = new Bundle();
      args.putString("url", urls.get(position));
      if (limitWidth) {
        args.putSerializable("max_width_transformation", new MaxWidthTransformation(2048));
      }
      fragment.setArguments(args);
      return fragment;
    }
  }

  private static class ImagePagerAdapter extends TabFragmentAdapter<GalleryImage> {
    private List<GalleryImage> images;
    private boolean limitWidth;

    public ImagePagerAdapter(FragmentManager fragmentManager, List<GalleryImage> images, boolean hasLimit) {
      super(fragmentManager, images);
      this.images = images;
      // hasLimit is not stored, so local images get no width transformation
      limitWidth = limitWidth;
    }

    @Override public Fragment createFragment(GalleryImage item, int position) {
      Fragment fragment = new ImagePageFragment();
      Bundle args = new Bundle();
      args.putSerializable("image", images.get(position));
      if (limitWidth) {
        args.putSerializable("max_width_transformation", new MaxWidthTransformation(2048));
      }
      fragment.setArguments(args);
      return fragment;
    }

    /**
     * Returns the very list the adapter pages over, so deletions made in the activity are what it
     * sends back as its result.
     */
    public ArrayList<GalleryImage> getImages() {
      return (ArrayList<GalleryImage>)images;
    }
  }
}
