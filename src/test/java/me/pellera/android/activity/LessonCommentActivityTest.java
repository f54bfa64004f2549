/*
 * Tests the lesson rating-and-comment screen against the test server. The rating is set with a
 * star and then read back from the server. Photos are picked from the gallery and the camera and
 * uploaded, one is removed through a gallery round trip, and the comment is submitted. The fields
 * activity and grid are shared with pickPhoto, so a test must set both before calling it. Photos
 * are fake PNG files written where the screen will read them before the result is handed back. The
 * other tests cover a camera result that arrives after the screen is recreated from saved state,
 * and CommentImageAdapter.retainImages on its own.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.comment.CommentImageAdapter;
import app.course.lesson.Lesson;
import app.course.lesson.LessonManager;
import app.discussion.Discussion;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LessonCommentActivityTest {
    /**
     * The screen under test. It is assigned by each test, and in the recreation test reassigned to
     * the new instance.
     */
    private LessonCommentActivity activity;
    /**
     * The photo grid. Its last child is the add cell, so an empty grid has one child and each
     * uploaded photo adds one.
     */
    private ViewGroup grid;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900008004");
    }

    /** Taps the add cell, picks the gallery or the camera and hands back a photo, which is uploaded. */
    private void pickPhoto(boolean camera) throws Exception {
        // The count before picking, for example 1 with only the add cell, is used to await the new
        // child.
        int cells = grid.getChildCount();
        grid.getChildAt(cells - 1).findViewById(R.id.image_view).performClick();
        // In the chooser dialog the negative button picks the camera and the positive button picks
        // the gallery.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.as_negative_button : R.id.as_positive_button).performClick();
        // The pick intent is kept so the result can be routed back to the same request.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // For the gallery, the photo is a file in the cache folder that is returned as a file URI
        // in the result data.
        File file = new File(activity.getCacheDir(), "a.png");
        if (camera) {
            // the camera writes where the output uri points, a content uri of the app's pictures folder
            Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", output.getScheme());
            // For the camera, the screen reads the file named by the output URI's last segment
            // from the app's external pictures folder, so the photo is written there.
            file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        }
        Files.write(file.toPath(), TestPosts.png());
        // A camera result carries no data, because the screen uses the output URI it chose itself.
        // A gallery result carries the file URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
        // The grid only grows once the upload has finished.
        TestServer.await(() -> grid.getChildCount() == cells + 1);
    }

    @Test
    public void ratesLessonAndPostsCommentWithPhotos() throws Exception {
        Lesson lesson = new Lesson();
        lesson.setId(1006L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonCommentActivity.class).putExtra("lesson", lesson);
        activity = Robolectric.buildActivity(LessonCommentActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.imageGrid);

        // an unrated lesson shows how many have rated it
        assertTrue(activity.findViewById(R.id.ratingCountText).isShown());
        ((ViewGroup) activity.findViewById(R.id.starContainer)).getChildAt(3).performClick();
        // The fourth star, index 3, gives a rating of 4 and shows its label in ratingText.
        assertEquals(activity.getString(R.string.benren_liusan), ((TextView) activity.findViewById(R.id.ratingText)).getText());
        // the loading hint goes once the rate is answered; the lesson is read after that
        Dialog rating = ShadowDialog.getLatestDialog();
        // The dialog captured right after the tap is the loading hint, and it hides once the
        // server has answered the rate.
        TestServer.await(() -> !rating.isShowing());
        // The callback copies the server's rate into the local lesson, which the next await
        // watches. An error is turned into an AssertionError.
        LessonManager.LessonCallback callback = new LessonManager.LessonCallback() {
            @Override public void onLesson(Lesson l) { lesson.setRateValue(l.getRateValue()); }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        LessonManager.getInstance().fetchLesson(1006L, callback);
        // A rate of 4 read back from the server matches the fourth star tapped above.
        TestServer.await(() -> lesson.getRateValue() == 4);

        // two photos; the second is deleted in the gallery, which hands back the first
        pickPhoto(false);
        pickPhoto(true);
        // Child 1 is the second photo, and tapping it opens the gallery with the grid's images.
        grid.getChildAt(1).findViewById(R.id.image_view).performClick();
        Intent galleryIntent = shadowOf(activity).getNextStartedActivity();
        // the gallery gets its own copy of the images, as Android parcels the extras
        Parcel parcel = Parcel.obtain();
        galleryIntent.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before the intent is read back from it.
        parcel.setDataPosition(0);
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The right text deletes the picture on show, which is the second photo.
        gallery.getActionBarHolder().getRightText().performClick();
        // Back finishes the gallery with RESULT_OK and the single picture left.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The gallery's result is handed to the comment screen under the original request. The
        // grid keeps the first photo plus the add cell, so it has 2 children.
        shadowOf(activity).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(2, grid.getChildCount());

        ((EditText) activity.findViewById(R.id.commentInput)).setText("会比较多少了");
        activity.findViewById(R.id.submitButton).performClick();
        // Finishing after submit shows the server accepted the comment.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The newest discussion on lesson 1006 is the one just posted, with its text and the one
        // photo that survived.
        Discussion posted = TestPosts.newest(1006L);
        assertEquals("会比较多少了", posted.getText());
        assertEquals(1, posted.getPhotos().size());
    }

    @Test
    public void cameraPhotoArrivesAfterTheScreenIsRecreated() throws Exception {
        Lesson lesson = new Lesson();
        lesson.setId(1006L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonCommentActivity.class).putExtra("lesson", lesson);
        // The controller is kept so the first instance can save its state and be destroyed.
        ActivityController<LessonCommentActivity> controller = Robolectric.buildActivity(LessonCommentActivity.class, intent).setup();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.imageGrid)).getChildAt(0).findViewById(R.id.image_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.as_negative_button).performClick();
        // The request code is kept because the result must reach the recreated screen under that
        // same code.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the camera would put it, before the first screen goes away.
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), TestPosts.png());

        // the process dies while the camera is in front; the screen comes back from its saved state
        Bundle state = new Bundle();
        // State is saved before the screen is torn down, as Android does when it reclaims the
        // process.
        controller.saveInstanceState(state).pause().stop().destroy();
        // A new instance is built from the same intent and restored from the bundle. It never
        // started the camera itself.
        activity = Robolectric.buildActivity(LessonCommentActivity.class, intent).setup(state).get();
        grid = activity.findViewById(R.id.imageGrid);
        // The result reaches the new instance with no data. The grid growing to 2 shows it found
        // the photo through the restored state alone.
        shadowOf(activity).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        TestServer.await(() -> grid.getChildCount() == 2);
    }

    @Test
    public void imagesWithoutAnIdAreKeptOrDroppedByTheGallery() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The adapter is built on a bare GridLayout, so it is checked apart from any screen.
        CommentImageAdapter adapter = new CommentImageAdapter(host, new GridLayout(host), 100, null);
        // The first image has no id; the second has id 7.
        adapter.addImage(Uri.fromFile(new File(host.getCacheDir(), "a.png")), null);
        adapter.addImage(Uri.fromFile(new File(host.getCacheDir(), "b.png")), 7L);

        ArrayList<ImageGalleryActivity.GalleryImage> kept = new ArrayList<>();
        ImageGalleryActivity.GalleryImage image = new ImageGalleryActivity.GalleryImage();
        image.imageId = 7L;
        kept.add(image);
        // Only id 7 is kept, so afterwards getImageIds holds a single entry, 7.
        adapter.retainImages(kept);
        assertEquals(1, adapter.getImageIds().size());
        assertEquals(7L, (long) adapter.getImageIds().get(0));
    }
}
