/*
 * Query-string helpers: build appends encoded parameters to a URL, and normalize cuts a URL down
 * to its host and path.
 */
package app.util;

import android.net.Uri;

import java.util.Map;

public class UrlBuilder {

    /**
     * Appends the map as encoded query parameters, after "?" or, when the URL already has a query,
     * after "&".
     */
    public static String build(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // Example: "a?x=1" with {y: "b c"} gives "a?x=1&y=b%20c". An empty map returns the URL
        // unchanged, and parameters follow the map's iteration order.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator).append(Uri.encode(entry.getKey()))
                    .append('=').append(Uri.encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * Drops the scheme, the query and the fragment: "https://host/lessons/42?a=1" gives
     * "host/lessons/42".
     */
    public static String normalize(String url) {
        int pos = url.indexOf("://");
        if (pos >= 0) {
            url = url.substring(pos + 3);
        }
        // The query is cut before the fragment, so a "?" inside a fragment also ends the result:
        // "a/b#f?x" gives "a/b".
        pos = url.indexOf('?');
        if (pos >= 0) {
            url = url.substring(0, pos);
        }
        pos = url.indexOf('#');
        if (pos >= 0) {
            url = url.substring(0, pos);
        }
        return url;
    }
}
