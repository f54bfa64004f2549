/*
 * Runs JavaScript in a WebView by API level and unwraps a JSON string literal into a Java string.
 */
package app.util;

import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.WebView;

import java.io.IOException;
import java.io.StringReader;

public class WebUtils {
    public static void runJavascript(WebView web, String js) {
        // Below KitKat the code goes to loadUrl, so it runs as script only when written as a
        // javascript: URL; neither path collects a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // kitkat usage
            web.evaluateJavascript(js, null);
        } else {
            web.loadUrl(js);
        }
    }

    /**
     * Parses leniently: a quoted 'abc' returns abc, while JSON null, a number such as 42 or an I/O
     * error all return null, and the reader is closed in every case.
     */
    public static String parseJsonString(String json) {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);

        try {
            if (reader.peek() == JsonToken.NULL) {
                return null;
            }

            if (reader.peek() == JsonToken.STRING) {
                String value = reader.nextString();
                if (value != null) {
                    return value;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }
}
