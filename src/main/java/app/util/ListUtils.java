package app.util;

import java.util.List;

public class ListUtils {
    /**
     * Null counts as empty here, and sizeOf treats null as size 0.
     */
    public static boolean isEmpty(List<?> list) {
        boolean isEmpty = (list == null || list.size() == 0);
        return isEmpty;
    }

    public static int sizeOf(List<?> list) {
        int size = (list == null ? 0 : list.size());
        return size;
    }
}
