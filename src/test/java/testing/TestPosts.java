package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import app.comment.Comment;
import app.comment.CommentManager;
import app.discussion.Discussion;
import app.discussion.DiscussionManager;
import app.upload.UploadFileManager;

/** What the logged-in parent posts before a test looks at it, through the app's own managers. */
public final class TestPosts {
    private TestPosts() {
    }

    /** A small picture, as a gallery or camera hands it over. */
    public static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Posts a discussion with one uploaded photo on lesson 1001 and returns its id. */
    public static long postDiscussion(String text) {
        final Long[] photo = new Long[1];
        UploadFileManager.UploadCallback upload = new UploadFileManager.UploadCallback() {
            @Override public void onUploaded(Long id, String link) { photo[0] = id; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        UploadFileManager.UploadParams params = new UploadFileManager.UploadParams();
        params.type = "discussion";
        UploadFileManager.getInstance().uploadFile(params, new ByteArrayInputStream(png()), upload);
        TestServer.await(() -> photo[0] != null);

        final boolean[] posted = new boolean[1];
        DiscussionManager.PostCallback post = new DiscussionManager.PostCallback() {
            @Override public void onPosted() { posted[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        DiscussionManager.getInstance().postDiscussion(1001L, text, Collections.singletonList(photo[0]), post);
        TestServer.await(() -> posted[0]);

        final List<?>[] newest = new List<?>[1];
        DiscussionManager.DiscussionListCallback list = new DiscussionManager.DiscussionListCallback() {
            @Override public void onLoaded(List<Discussion> discussions, boolean more) { newest[0] = discussions; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        DiscussionManager.getInstance().fetchDiscussions(null, 1001L, 0, list);
        TestServer.await(() -> newest[0] != null);
        Discussion discussion = (Discussion) newest[0].get(0);
        assertEquals(text, discussion.getText());
        assertNotNull(upload.toString() + post + list);
        return discussion.getId();
    }

    public static void comment(long discussionId, String text) {
        final boolean[] posted = new boolean[1];
        CommentManager.PostCommentListener listener = new CommentManager.PostCommentListener() {
            @Override public void onPosted(Comment comment, String resp) { posted[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        CommentManager.getInstance().postComment("Discussion", discussionId, null, text, listener);
        TestServer.await(() -> posted[0]);
        assertNotNull(listener);
    }
}
