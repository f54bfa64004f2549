/*
 * Tests the image gallery with its two kinds of input. A plain URL list under image_url_list opens
 * at initial_position. An editable list of GalleryImage under images lets the right text delete
 * the current picture. Back then returns the pictures left as an RESULT_OK result under the same
 * images key.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pellera.android.R;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {
    /**
     * Only imageId is compared later. The file URL just gives each image a distinct address.
     */
    private static ImageGalleryActivity.GalleryImage image(long id) {
        ImageGalleryActivity.GalleryImage image = new ImageGalleryActivity.GalleryImage();
        image.imageId = id;
        image.imageUrl = "file:///sdcard/DCIM/photo" + id + ".jpg";
        return image;
    }

    @Test
    public void showsUrlsAtPositionAndEditableImagesLoseTheDeletedOne() {
        // The server is started inside the test because only the URL case loads from it.
        String base = TestServer.start();
        // initial_position 1 opens the second of the two URLs.
        Intent urls = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putStringArrayListExtra("image_url_list", new ArrayList<>(Arrays.asList(base + "/images/a.png", base + "/images/b.png")))
                .putExtra("initial_position", 1);
        ViewPager pager = Robolectric.buildActivity(ImageGalleryActivity.class, urls).setup().get().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Three editable images, opened at position 1, which is the image with id 2.
        Intent images = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("images", new ArrayList<>(Arrays.asList(image(1), image(2), image(3))))
                .putExtra("initial_position", 1)
                .putExtra("editable", true);
        ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, images).setup().get();
        // The right text deletes the current image, id 2, leaving 3 − 1 = 2 pages.
        activity.getActionBarHolder().getRightText().performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // Back finishes the editable gallery with RESULT_OK and the list that remains.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        List<ImageGalleryActivity.GalleryImage> left = (List<ImageGalleryActivity.GalleryImage>)
                shadowOf(activity).getResultIntent().getSerializableExtra("images");
        // The remaining images keep their order: 1, then 3.
        assertEquals(Arrays.asList(1L, 3L), Arrays.asList(left.get(0).imageId, left.get(1).imageId));
    }
}
