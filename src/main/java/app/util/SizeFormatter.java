/*
 * Formats a byte count in steps of 1024 as bytes, K or M; the division truncates, so 1536 gives
 * "1K", and 0 gives "0" with no unit.
 */
package app.util;

public class SizeFormatter {

    public static String formatSize(long size) {
        if (size == 0) {
            return "0";
        } else if (size < 1024l) {
            return "" + size + "B";
        } else if (size < 1024l * 1024l) {
            return "" + (size / 1024l) + "K";
        } else {
            return "" + (size / 1024l / 1024l) + "M";
        }
    }

}
