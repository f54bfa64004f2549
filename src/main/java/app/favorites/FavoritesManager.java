/*
 * Loads paged favorites of type Course or School and adds new favorites, reporting results through
 * callbacks held only by WeakReference. A list request goes out as an authorized GET, and its
 * response reaches FavoritesResponseListener. That listener hands parsing to AppExecutor, and
 * FavoritesParseTask casts the weak callback to the interface that matches the type string. Adding
 * a favorite POSTs to the same endpoint and, on success, tells each live registered
 * FavoriteChangeListener which type changed. Callers must keep their own strong reference to a
 * callback, or it may be collected and its result dropped silently.
 */
package app.favorites;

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
import me.pellera.android.app.AppExecutor;
import me.pellera.android.app.BaseManager;

public class FavoritesManager extends BaseManager<FavoritesManager.FavoriteChangeListener> {

    private static FavoritesManager instance;

    private FavoritesManager() {
    }

    /**
     * Lazily creates the single shared manager. The second null check, inside the lock, stops two
     * threads that both saw null from each creating one.
     */
    public static FavoritesManager getInstance() {
        if(instance == null) {
            synchronized (FavoritesManager.class) {
                if(instance == null) {
                    instance = new FavoritesManager();
                }
            }
        }
        return instance;
    }

    /**
     * The raw WeakReference must hold a CourseFavoritesCallback when type is "Course" and a
     * SchoolFavoritesCallback when it is "School", because both the response path and the error
     * path cast by this string. Any other type reaches no callback.
     */
    private void requestFavorites(final String type, int page, final WeakReference callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("favorable_type", type);
        // The page number goes through AppContext.toPageNumber before it is sent. The per value is
        // fixed at 10, and FavoritesParseTask compares against that same 10 to compute hasMore.
        params.put("page", Integer.toString(AppContext.toPageNumber(page)));
        // page size
        params.put("per", Integer.toString(10));

        String url = UrlBuilder.build(ApiUrl.favoritesUrl, params);

        FormRequest request = new FormRequest(Request.Method.GET, url,
                new FavoritesResponseListener(this, type, callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(type.equals("Course")) {
                            CourseFavoritesCallback cb = (CourseFavoritesCallback)callback.get();
                            if(cb != null) {
                                cb.onError(volleyError);
                            }
                        } else if(type.equals("School")) {
                            SchoolFavoritesCallback cb = (SchoolFavoritesCallback)callback.get();
                            if(cb != null) {
                                cb.onError(volleyError);
                            }
                        }
                    }
                }
        );

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * id must be non-null because it is turned into text with toString for the form body.
     * Listeners are told only after a successful add, once the caller's callback has run.
     */
    public void addFavorite(final String type, Long id, final AddFavoriteCallback callback) {
        final WeakReference reference = new WeakReference(callback);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.favoritesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("FavoritesManager", "favorite: "+response);
                        }
                        // The callback may already have been collected, in which case the result
                        // is only logged, but the listeners below are still notified.
                        AddFavoriteCallback callback = (AddFavoriteCallback) reference.get();
                        if(callback != null) {
                            callback.onSuccess();
                        }
                        notifyListeners(type);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AddFavoriteCallback callback = (AddFavoriteCallback) reference.get();
                        if(callback != null) {
                            callback.onError(error);
                        }
                    }
                });

        request.addParam("favorable_type", type);
        request.addParam("favorable_id", id.toString());

        // When an active baby exists, its id is sent in the Baby header; with none, the request
        // goes out without that header.
        Baby baby = BabyManager.getInstance().getActiveBaby();
        if(baby != null) {
            request.addHeader("Baby", baby.getId().toString());
        }

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public void addCourseFavorite(Long id, AddFavoriteCallback callback) {
        addFavorite("Course", id, callback);
    }


    /**
     * listeners comes from BaseManager; entries whose listener has been collected are skipped, not
     * removed.
     */
    private void notifyListeners(String type) {
        for (WeakReference<FavoriteChangeListener> ref : listeners) {
            FavoriteChangeListener listener = ref.get();
            if (listener != null) {
                listener.onChanged(type);
            }
        }
    }

    public void loadCourseFavorites(int page, CourseFavoritesCallback callback) {
        WeakReference reference = new WeakReference(callback);
        requestFavorites("Course", page, reference);
    }

    public void loadSchoolFavorites(int page, SchoolFavoritesCallback callback) {
        WeakReference reference = new WeakReference(callback);
        requestFavorites("School", page, reference);
    }

    public interface AddFavoriteCallback {
        public void onSuccess();

        public void onError(VolleyError error);
    }

    public interface CourseFavoritesCallback {
        public void onLoaded(List<CourseFavorite> courses, boolean hasMore);

        public void onError(VolleyError error);
    }

    public interface SchoolFavoritesCallback {
        public void onLoaded(List<SchoolFavorite> schools, boolean hasMore);

        public void onError(VolleyError error);
    }

    /**
     * Carries the type and the weak callback from requestFavorites into FavoritesParseTask, which
     * reads them back through its listener field.
     */
    static class FavoritesResponseListener implements Response.Listener<String> {

        final String type;
        final WeakReference callback;

        FavoritesResponseListener(FavoritesManager manager, String type, WeakReference callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onResponse(String result) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("FavoritesManager", "getFavorited: " + result);
            }
            AppExecutor.getInstance().execute(
                    new FavoritesParseTask(this, result)
            );
        }

        static class FavoritesParseTask implements Runnable {
            final FavoritesResponseListener listener;
            final String response;

            FavoritesParseTask(FavoritesResponseListener listener, String response) {
                this.listener = listener;
                this.response = response;
            }

            // a full page (10 items) means more may follow
            public void run() {
                // hasMore is true only when exactly 10 items came back: 10 gives true and 7 gives
                // false. A null parse counts as size 0, so onLoaded receives null with hasMore
                // false. A last page that happens to be full still reports true, so the caller
                // learns the end only from the next, shorter or empty, page.
                if (listener.type.equals("Course")) {
                    List<CourseFavorite> favorites = JsonUtils.parseList(response, CourseFavorite.class);
                    int size = favorites != null ? favorites.size() : 0;
                    CourseFavoritesCallback cb = (CourseFavoritesCallback) listener.callback.get();
                    if(cb != null) {
                        cb.onLoaded(favorites, size == 10);
                    }
                } else if(listener.type.equals("School")) {
                    List<SchoolFavorite> favorites = JsonUtils.parseList(response, SchoolFavorite.class);
                    int size = favorites != null ? favorites.size() : 0;
                    SchoolFavoritesCallback cb = (SchoolFavoritesCallback) listener.callback.get();
                    if(cb != null) {
                        cb.onLoaded(favorites, size == 10);
                    }
                }
            }
        }

    }

    /**
     * Receives the type string that was passed to addFavorite, for example "Course" from
     * addCourseFavorite.
     */
    public interface FavoriteChangeListener {
        void onChanged(String type);
    }

}
