/*
 * Keeps one shared cache of categories and loads single categories from the server by id.
 * fetchCategory queues an authorized GET. On success, CategoryResponseListener hands the body to
 * CategoryParser on the app executor, which stores the parsed category through putCategory and
 * then notifies the caller. A failure goes straight to the caller's onError. The caller's callback
 * is held only through a weak reference, so a callback that has already been collected gets no
 * notice.
 */
package app.category;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.ListUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CategoryManager
{
    private static CategoryManager instance;

    public interface CategoryCallback
    {
        void onError(VolleyError error);

        void onCategory(Category category);
    }

    /**
     * Copy-on-write list, so getCategory can iterate while the parser task replaces entries; every
     * add or remove copies the whole list.
     */
    private List<Category> categories = new CopyOnWriteArrayList<>();

    private CategoryManager() {

    }

    public static CategoryManager getInstance()
    {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (CategoryManager.class) {   //Check for the second time.
                //if there is no instance available... create new one
                if (instance == null) {
                    instance = new CategoryManager();
                }
            }
        }

        return instance;
    }

    public  Category getCategory(Long id)
    {
        if (ListUtils.isEmpty(categories))
        {
            return null;
        }
        for (int i=0; i<categories.size(); ++i)
        {
            Category cat = categories.get(i);
            // Compares the boxed ids with equals, so two distinct Long objects with the same value
            // still match.
            if (cat.getId().equals( id))
            {
                return cat;
            }
        }
        return null;
    }

    /**
     * Keeps a fetched category for getCategory, in place of an older copy of it.
     */
    void putCategory(Category category)
    {
        // Any entry with the same id is dropped first, so a refetch of id 5 replaces the cached
        // copy instead of adding a second one.
        Category old = getCategory(category.getId());
        if (old != null)
        {
            categories.remove(old);
        }
        categories.add(category);
    }

    public void fetchCategory(Long id, final CategoryCallback callback) {
        final WeakReference callbackRef = new WeakReference(callback);

        // For id 7 the address is the categories base URL followed by /7.json.
        String url = ApiUrl.courseCategoriesUrl + "/" +id + ".json";
        FormRequest request = new FormRequest(Request.Method.GET, url,
                new CategoryResponseListener(this, callbackRef), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CategoryCallback callback = (CategoryCallback)callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

        RequestManager.getInstance().addAuthorizedRequest(request);
    }
}
