/*
 * Darkens colours while keeping their alpha, and builds a ColorStateList from alternating state
 * and colour arguments.
 */
package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorUtils {
    public static int darken(int color, double ratio) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        r = darkenChannel(r, ratio);
        g = darkenChannel(g, ratio);
        b = darkenChannel(b, ratio);

        int a = Color.alpha(color);
        return Color.argb(a, r, g, b);
    }

    private static int darkenChannel(int value, double ratio) {
        // Each channel becomes value times (1 - ratio), truncated and floored at 0: 200 with ratio
        // 0.1 gives 180, and any ratio of 1 or more gives 0.
        return (int) Math.max(value - value * ratio, 0);
    }

    /**
     * Expects an even argument count, alternating int[] state sets and Integer colours.
     * ColorStateList uses the first set that matches, so an empty default set belongs last.
     */
    public static ColorStateList createColorStateList(Object... list) {

        int len = list.length / 2;

        int[][] states = new int[len][];
        int[] colors = new int[len];

        for (int i = 0; i < list.length; i += 2) {
            int index = i / 2;
            states[index] = (int[]) list[i];
            colors[index] = (int) list[i + 1];
        }
        return new ColorStateList(states, colors);
    }
}
