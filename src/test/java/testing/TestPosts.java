/*
 * Test helpers that make the app's managers do what a parent would do before a test looks at the
 * screens: open courses, upload a photo, post discussions and comments, and read discussions and
 * notifications back from the test server. Each call starts a request, stores the callback's
 * answer in a one-element array, waits with TestServer.await until it is set, and returns it. Any
 * error callback fails the test. post ends by calling newest, and upload sends the picture that
 * png builds.
 */
package testing;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.Reference;
import java.util.List;

import app.comment.Comment;
import app.comment.CommentManager;
import app.course.Course;
import app.course.CourseManager;
import app.discussion.Discussion;
import app.discussion.DiscussionManager;
import app.upload.UploadFileManager;
import me.pellera.android.notification.NotificationItem;
import me.pellera.android.notification.NotificationsManager;

/**
 * What the parent has done in the app before a test looks at it (courses opened, photos and posts),
 * and what the server then holds, through the app's own managers.
 */
public final class TestPosts {
    private TestPosts() {
    }

    /** A small picture, as a gallery or camera hands it over. */
    public static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap, transparent as created, compressed to PNG; the quality of 100 has
        // no effect, since PNG is lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Loads the course as its screen does: it is cached and becomes the most recent one. */
    public static Course openCourse(long id) {
        final Course[] loaded = new Course[1];
        CourseManager.CourseLoadCallback callback = new CourseManager.CourseLoadCallback() {
            @Override public void onLoaded(Course course) { loaded[0] = course; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // Calling this for several courses in turn leaves the last one as the most recent.
        CourseManager.getInstance().loadCourse(id, callback);
        TestServer.await(() -> loaded[0] != null);
        return loaded[0];
    }

    /** Uploads png() as a discussion photo and returns its id. */
    public static Long upload() {
        final Long[] photo = new Long[1];
        UploadFileManager.UploadCallback upload = new UploadFileManager.UploadCallback() {
            @Override public void onUploaded(Long id, String link) { photo[0] = id; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        UploadFileManager.UploadParams params = new UploadFileManager.UploadParams();
        // Only the type is set on the upload parameters, and the stream holds the bytes from png.
        params.type = "discussion";
        UploadFileManager.getInstance().uploadFile(params, new ByteArrayInputStream(png()), upload);
        TestServer.await(() -> photo[0] != null);
        return photo[0];
    }

    /** Posts a discussion on the lesson and returns it as the lesson's list shows it. */
    public static Discussion post(long lessonId, String text, List<Long> photos) {
        final boolean[] posted = new boolean[1];
        DiscussionManager.PostCallback post = new DiscussionManager.PostCallback() {
            @Override public void onPosted() { posted[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        DiscussionManager.getInstance().postDiscussion(lessonId, text, photos, post);
        TestServer.await(() -> posted[0]);
        Reference.reachabilityFence(post);
        // The post callback carries no discussion, so the new one is read back as the newest in
        // the lesson's list.
        return newest(lessonId);
    }

    /** The newest discussion of the lesson. */
    public static Discussion newest(long lessonId) {
        final Discussion[] newest = new Discussion[1];
        DiscussionManager.DiscussionListCallback list = new DiscussionManager.DiscussionListCallback() {
            // Takes entry 0, the newest, from the first page.
            @Override public void onLoaded(List<Discussion> discussions, boolean more) { newest[0] = discussions.get(0); }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // Asks for page 0 of the lesson's discussions, with null passed as the first argument.
        DiscussionManager.getInstance().fetchDiscussions(null, lessonId, 0, list);
        TestServer.await(() -> newest[0] != null);
        return newest[0];
    }

    /**
     * Posts a comment on the discussion with the given id, using the type name Discussion, and
     * waits for it to be accepted; the comment handed back is not kept.
     */
    public static void comment(long discussionId, String text) {
        final boolean[] posted = new boolean[1];
        CommentManager.PostCommentListener listener = new CommentManager.PostCommentListener() {
            @Override public void onPosted(Comment comment, String resp) { posted[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        CommentManager.getInstance().postComment("Discussion", discussionId, null, text, listener);
        TestServer.await(() -> posted[0]);
        Reference.reachabilityFence(listener);
    }

    /** The first page of the logged-in parent's notifications, as the server holds them. */
    @SuppressWarnings("unchecked")
    public static List<NotificationItem> notifications() {
        // The same holder as in TestAccounts.addBaby: a List<?>[] because a generic array cannot
        // be created, with the result cast back unchecked.
        final List<?>[] received = new List<?>[1];
        NotificationsManager.NotificationListCallback callback = new NotificationsManager.NotificationListCallback() {
            @Override public void onLoaded(List<NotificationItem> items, boolean more) { received[0] = items; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        NotificationsManager.getInstance().loadNotifications(0, callback);
        TestServer.await(() -> received[0] != null);
        Reference.reachabilityFence(callback);
        return (List<NotificationItem>) received[0];
    }
}
