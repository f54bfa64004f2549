/*
 * Receives the raw body of a successful category request and logs it when debug logging is on. It
 * then submits a CategoryParser, built from this listener and the body, to the app executor, so
 * parsing and caching run as a task there instead of inside this callback.
 */
package app.category;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class CategoryResponseListener implements Response.Listener<String> {

    final CategoryManager categoryManager;
    final WeakReference callbackRef;

    CategoryResponseListener(CategoryManager categoryManager, WeakReference callbackRef) {
        this.categoryManager = categoryManager;
        this.callbackRef = callbackRef;
    }

    @Override
    public void onResponse(String response) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("CategoryManager", "get category resp: "
                    + response);
        }
        AppExecutor.getInstance().execute(new CategoryParser(this, response));
    }
}
