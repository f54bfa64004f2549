/*
 * Drives the account editing screen against the test server. A signed-in user sets an avatar from
 * the gallery, then again from the camera while the screen is rebuilt, and then saves a name and a
 * relationship. A second test turns the pictures folder into a plain file and checks that the
 * camera choice starts nothing. Each step waits on the shared AccountManager account, because
 * uploads and saves finish asynchronously.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.account.Account;
import app.account.AccountManager;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class ModifyAccountActivityTest {
    private String base;

    @Before
    public void setUp() {
        // The address the server started on is kept so the test can check that uploaded avatar
        // URLs point back to it.
        base = TestServer.start();
        TestAccounts.login("13900000641");
    }

    @Test
    public void uploadsAvatarFromGalleryAndCameraAndSavesNameAndRelationship() throws Exception {
        ActivityController<ModifyAccountActivity> controller = Robolectric.buildActivity(ModifyAccountActivity.class).setup();
        ModifyAccountActivity activity = controller.get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the PNG bytes for this content URI lets the screen read the picked image
        // through the resolver, as if the gallery held it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(TestPosts.png()));
        activity.findViewById(R.id.button_avatar).performClick();
        // In the avatar dialog the positive button leads to the gallery pick and the negative one
        // to the camera, as the intents checked after each click show.
        ShadowDialog.getLatestDialog().findViewById(R.id.as_positive_button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload runs in the background, so the avatar stays null until the server answers.
        TestServer.await(() -> AccountManager.getInstance().getAccount().getAvatar() != null);
        String fromGallery = AccountManager.getInstance().getAccount().getAvatar();
        assertTrue(fromGallery.startsWith(base));

        activity.findViewById(R.id.button_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.as_negative_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the camera writes its photo where the output uri points, in the app's pictures folder
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = new FileOutputStream(new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            photo.write(TestPosts.png());
        }
        // low on memory, the screen is rebuilt while the camera is in front
        activity = controller.recreate().get();
        // The rebuilt instance gets the result with no data intent, so the upload can only happen
        // if it still knows where the photo was written.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
        // Comparing with the gallery URL proves that a second upload took place, not merely that
        // some avatar exists.
        TestServer.await(() -> !fromGallery.equals(AccountManager.getInstance().getAccount().getAvatar()));

        ((EditText) activity.findViewById(R.id.text_name)).setText("豆豆爸爸");
        TestViews.touch(activity.findViewById(R.id.text_relationship));
        TestViews.tapInDialog(activity.getString(R.string.relationship_father));
        activity.findViewById(R.id.button_submit).performClick();
        TestServer.await(activity::isFinishing);
        Account account = AccountManager.getInstance().getAccount();
        assertEquals("豆豆爸爸", account.getName());
        // Choosing relationship_father is stored as 1.
        assertEquals(Integer.valueOf(1), account.getRelationship());
    }

    @Test
    public void cameraWithoutPicturesFolderDoesNotCrash() throws Exception {
        ModifyAccountActivity activity = Robolectric.buildActivity(ModifyAccountActivity.class).setup().get();
        // storage unusable: a file stands where the pictures folder should be
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Both steps must succeed: the empty folder is removed and a file takes its name, so no
        // photo file can be created under it.
        assertTrue(pictures.delete() && pictures.createNewFile());
        activity.findViewById(R.id.button_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.as_negative_button).performClick();
        // Null means the camera was never launched, and reaching this line means the click threw
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
