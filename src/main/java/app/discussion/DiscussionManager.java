/*
 * Singleton that talks to the discussions API over Volley and keeps a local list of discussions
 * loaded page by page. fetchDiscussions fills that list, clearing it on page 0, and findDiscussion
 * searches it; fetching, posting and deleting a single discussion leave it untouched. Each call
 * wraps its callback in a WeakReference and sends an authorized request. Each success and error
 * handler looks the callback up again and does nothing if it has been collected.
 */
package app.discussion;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.baby.Baby;
import app.baby.BabyManager;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.app.AppContext;

public class DiscussionManager
{
    /**
     * Created lazily by getInstance with double-checked locking; the private constructor keeps
     * outside code from making others.
     */
    private static DiscussionManager instance;

    public static DiscussionManager getInstance()
    {
        if (instance == null) {
            synchronized (DiscussionManager.class) {
                if (instance == null) {
                    instance = new DiscussionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Accumulates pages from fetchDiscussions in arrival order and is the only list findDiscussion
     * reads.
     */
    private List<Discussion> discussions = new ArrayList<>();

    private DiscussionManager()
    {
    }

    public void deleteDiscussion(Long discussionId, final DeleteCallback callback)
    {
        final WeakReference<DeleteCallback> callbackRef = new WeakReference<>(callback);
        // A single discussion's URL is discussionsUrl plus /id.json, so id 42 becomes
        // discussionsUrl/42.json; fetchDiscussion builds the same path.
        String url = ApiUrl.discussionsUrl + "/" + discussionId + ".json";
        FormRequest request = new FormRequest(Request.Method.DELETE, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String body)
            {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DiscussionManager", "delete discussion resp: " + body);
                }
                // The body is logged but never parsed; the response arriving is itself the success
                // signal.
                DeleteCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onDeleted();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DeleteCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public void fetchDiscussion(Long discussionId, final DiscussionCallback callback)
    {
        final WeakReference<DiscussionCallback> callbackRef = new WeakReference<>(callback);
        String url = ApiUrl.discussionsUrl + "/" + discussionId + ".json";
        FormRequest request = new FormRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String body)
            {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DiscussionManager", "get discussion resp: " + body);
                }
                // The parsed discussion goes to the callback but is not added to the cached list,
                // so findDiscussion will not see it.
                Discussion discussion = JsonUtils.fromJsonString(body, Discussion.class);

                DiscussionCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onLoaded(discussion);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DiscussionCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public void fetchDiscussions(final Long courseId, final Long lessonId, final int page, final DiscussionListCallback callback)
    {
        final WeakReference<DiscussionListCallback> callbackRef = new WeakReference<>(callback);
        Map<String, String> params = new HashMap<>();
        // courseId wins when both ids are given; when courseId is null, lessonId must be non-null
        // or toString throws.
        if (courseId != null) {
            params.put("course_id", courseId.toString());
        } else {
            params.put("lesson_id", lessonId.toString());
        }
        // page is the caller's index; AppContext.toPageNumber converts it to the value the API
        // expects.
        params.put("page", Integer.toString(AppContext.toPageNumber(page)));
        // The page size is fixed at 10, and onLoaded's hasNextPage compares the result size with
        // the same 10.
        params.put("per", Integer.toString(10));
        String url = UrlBuilder.build(ApiUrl.discussionsJsonUrl, params);
        FormRequest request = new FormRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String body)
            {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DiscussionManager", "get discussions resp: " + body);
                }
                List<Discussion> result = JsonUtils.parseList(body, Discussion.class);
                // A null parse result counts as zero items, so it adds nothing and reports no next
                // page.
                int resultSize = result != null ? result.size() : 0;
                // Page 0 clears the cache first, so a reload replaces earlier pages instead of
                // appending to them, while later pages append. The check uses the caller's page
                // index, not the converted page number.
                if (page == 0) {
                    discussions.clear();
                }
                if (result != null) {
                    discussions.addAll(result);
                }
                DiscussionListCallback callback = callbackRef.get();
                if (callback != null) {
                    // hasNextPage is true only for a full page: 10 items give true, 7 give false.
                    callback.onLoaded(result, resultSize == 10);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DiscussionListCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Linear search of the cached list by id equality. It returns null when the discussion was
     * never loaded by fetchDiscussions or was cleared by a page 0 reload.
     */
    public Discussion findDiscussion(Long discussionId)
    {
        if (discussions != null) {
            for (Discussion discussion : discussions) {
                if (discussion.getId().equals(discussionId)) {
                    return discussion;
                }
            }
        }
        return null;
    }

    public void postDiscussion(Long lessonId, String text, List<Long> photoIds, final PostCallback callback)
    {
        final WeakReference<PostCallback> callbackRef = new WeakReference<>(callback);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.discussionsJsonUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String body)
            {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DiscussionManager", "post discussion resp: " + body);
                }
                PostCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onPosted();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                PostCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        // lessonId must be non-null here, or toString throws.
        request.addParam("lesson_id", lessonId.toString());
        request.addParam("text", text);
        // Photo ids are joined with commas in list order, so 3, 7 and 9 give 3,7,9; the first flag
        // keeps a leading comma out. photo_ids is sent only when ListUtils.isEmpty reports
        // entries.
        boolean first = true;
        if (!ListUtils.isEmpty(photoIds)) {
            String photoIdStr = "";
            for (Long photoId : photoIds) {
                if (first) {
                    photoIdStr = photoId.toString();
                    first = false;
                } else {
                    photoIdStr += "," + photoId.toString();
                }
            }
            request.addParam("photo_ids", photoIdStr);
        }
        // When an active baby exists, its id is sent in a Baby header; otherwise no such header is
        // added.
        Baby baby = BabyManager.getInstance().getActiveBaby();
        if (baby != null) {
            request.addHeader("Baby", baby.getId().toString());
        }
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public interface DeleteCallback
    {
        void onDeleted();

        void onError(VolleyError error);
    }

    public interface DiscussionCallback
    {
        void onLoaded(Discussion discussion);

        void onError(VolleyError error);
    }

    /**
     * discussions is the page just fetched, possibly null, not the accumulated cache; hasNextPage
     * carries the full-page test from fetchDiscussions.
     */
    public interface DiscussionListCallback
    {
        void onLoaded(List<Discussion> discussions, boolean hasNextPage);

        void onError(VolleyError error);
    }

    public interface PostCallback
    {
        void onPosted();

        void onError(VolleyError error);
    }

    public enum DiscussionTarget
    {
        Course,
        Lesson
    }
}
