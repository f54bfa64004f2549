/*
 * Treats a null list as empty, with size 0.
 */
package app.util;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
