/*
 * Helpers placed in Picasso's own package so they can read its package-private cache and singleton
 * fields.
 */
package com.squareup.picasso;

import android.content.Context;

/**
 * Reaches Picasso's memory cache, which Picasso keeps package-private: the settings screen shows
 * its size and clears it.
 */
public class PicassoTools {

    public static void clearCache(Context context) {
        // Picasso.with creates the singleton if needed, so there is always a cache to clear.
        Picasso.with(context).cache.clear();
    }

    /**
     * Bytes held by the memory cache; 0 while Picasso has not been created.
     */
    public static long getCacheSize() {
        // Read directly instead of through with(), so asking for the size never creates Picasso.
        Picasso picasso = Picasso.singleton;
        return picasso == null ? 0 : picasso.cache.size();
    }
}
