/*
 * Treats null, empty and whitespace-only strings such as "  " as blank.
 */
package app.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().equals("");
    }
}
