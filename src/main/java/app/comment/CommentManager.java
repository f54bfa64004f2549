/*
 * Loads and posts comments for any commentable item through authorized form requests to the
 * comments endpoint. Both calls add a Baby header with the active baby's id from BabyManager when
 * one exists. Both deliver results or errors to a weakly held listener, which is skipped if it has
 * already been collected. Unlike in BabyManager, responses are parsed directly in the response
 * callback.
 */
package app.comment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.baby.Baby;
import app.baby.BabyManager;
import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.app.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentManager {

    /**
     * Lazily creates the single shared manager, with a second check under the class lock.
     */
    public static CommentManager getInstance() {

        if (instance == null) {
            synchronized (CommentManager.class) {
                if (instance == null) {
                    instance = new CommentManager();
                }
            }
        }
        return instance;

    }

    /**
     * Fetches one page of 10 comments. The page number is converted by AppContext.toPageNumber.
     */
    public void loadComments(String commentableType, Long commentableId, int page, final LoadCommentsListener listener) {

        final WeakReference<LoadCommentsListener> listenerRef = new WeakReference<>(listener);
        Map<String, String> params = new HashMap<>();
        params.put("commentable_type", commentableType);
        params.put("commentable_id", commentableId.toString());
        params.put("page", Integer.toString(AppContext.toPageNumber(page)));
        // The page size sent here is the same 10 that the response handler compares against to
        // compute hasMore.
        params.put("per", Integer.toString(10));
        String url = UrlBuilder.build(ApiUrl.commentsUrl, params);
        FormRequest request = new FormRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String resp) {

                if (Logger.isDebugEnabled()) {
                    Logger.debug("CommentManager", "get comments resp: " + resp);
                }

                JSONObject data = JsonUtils.parseObject(resp);
                // A missing comments_count gives 0, and a missing comments array leaves comments
                // null with size 0.
                int count = data.optInt("comments_count");
                JSONArray items = data.optJSONArray("comments");
                List<Comment> comments = null;
                if (items != null) {
                    comments = JsonUtils.parseList(items.toString(), Comment.class);
                }
                int size = 0;
                if (comments != null) {
                    size = comments.size();
                }
                LoadCommentsListener listener = listenerRef.get();
                if (listener != null) {
                    // hasMore is true only when a full page of 10 came back. So 25 comments give
                    // pages of 10, 10 and 5 with hasMore true, true and false, while exactly 20
                    // would still report true on the second page.
                    listener.onLoaded(comments, count, size == 10);
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                LoadCommentsListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onError(error);
                }

            }

        });
        // The active baby is read when the request is built, so the header names whichever baby is
        // active at call time.
        Baby baby = BabyManager.getInstance().getActiveBaby();
        if (baby != null) {
            request.addHeader("Baby", baby.getId().toString());
        }
        RequestManager.getInstance().addAuthorizedRequest(request);

    }

    public void postComment(String commentableType, Long commentableId, Long replyToId, String text, final PostCommentListener listener) {

        final WeakReference<PostCommentListener> listenerRef = new WeakReference<>(listener);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.commentsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String resp) {

                if (Logger.isDebugEnabled()) {
                    Logger.debug("CommentManager", "post comment resp: " + resp);
                }
                // The raw response body is passed along with the parsed comment, so callers can
                // read fields that the Comment mapping does not keep.
                Comment comment = JsonUtils.fromJsonString(resp, Comment.class);
                PostCommentListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onPosted(comment, resp);
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                PostCommentListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onError(error);
                }

            }

        });
        request.addParam("commentable_type", commentableType);
        request.addParam("commentable_id", commentableId.toString());
        // A null replyToId leaves reply_to_id out of the request entirely.
        if (replyToId != null) {
            request.addParam("reply_to_id", replyToId.toString());
        }
        request.addParam("text", text);
        Baby baby = BabyManager.getInstance().getActiveBaby();
        if (baby != null) {
            request.addHeader("Baby", baby.getId().toString());
        }
        RequestManager.getInstance().addAuthorizedRequest(request);

    }

    private CommentManager() {

        super();

    }

    private static CommentManager instance;

    public interface PostCommentListener {

        void onError(VolleyError error);

        void onPosted(Comment comment, String resp);

    }

    public interface LoadCommentsListener {

        void onError(VolleyError error);

        void onLoaded(List<Comment> comments, int commentCount, boolean hasMore);

    }

}
