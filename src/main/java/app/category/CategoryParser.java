/*
 * Runnable that turns one category response into a Category and caches it when parsing gives a
 * non-null result. It then passes that same result to the caller's callback, null included, as
 * long as the callback has not been collected.
 */
package app.category;

import app.util.JsonUtils;

class CategoryParser implements Runnable {

    final CategoryResponseListener listener;
    final String response;

    CategoryParser(CategoryResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        Category category = JsonUtils.fromJsonString(response, Category.class);
        if (category != null) {
            listener.categoryManager.putCategory(category);
        }
        CategoryManager.CategoryCallback callback = (CategoryManager.CategoryCallback)listener.callbackRef.get();
        if (callback != null) {
            callback.onCategory(category);
        }
    }
}
