/*
 * Pairs integer arrays with index constants that locate each named slot in them: one array per
 * indicator style, plus ViewPagerIndicator. Each constant is a position in its own array only, so
 * a lookup must pair an array with constants of the same prefix. Every array is in ascending
 * numeric order, and the constants follow that order rather than alphabetical order. Inserting a
 * value shifts every later slot, so those constants would need renumbering.
 */
package app.ui.indicator;

public final class PageIndicatorAttrs {
    /**
     * Nine entries, indices 0 to 8. The two smallest values come first, so android_orientation is
     * 0 and android_background is 1, despite their alphabetical order.
     */
    public static final int[] CirclePageIndicator = {
        16842948, 16842964, 2130968679,
        2130968801, 2130968955, 2130968980, 2130969027,
        2130969044, 2130969045
    };
    /**
     * The same value, 16842964, is at LinePageIndicator index 0, TitlePageIndicator index 2 and
     * UnderlinePageIndicator index 0. Each array places the shared value at its own index.
     */
    public static final int CirclePageIndicator_android_background = 1;
    public static final int CirclePageIndicator_android_orientation = 0;
    /**
     * centered is index 2 here, but its value is at index 1 in LinePageIndicator.
     */
    public static final int CirclePageIndicator_centered = 2;
    public static final int CirclePageIndicator_fillColor = 3;
    public static final int CirclePageIndicator_pageColor = 4;
    public static final int CirclePageIndicator_radius = 5;
    public static final int CirclePageIndicator_snap = 6;
    public static final int CirclePageIndicator_strokeColor = 7;
    /**
     * Last slot, index 8. The same value appears in LinePageIndicator at index 5.
     */
    public static final int CirclePageIndicator_strokeWidth = 8;

    /**
     * Seven entries, indices 0 to 6.
     */
    public static final int[] LinePageIndicator = {
        16842964, 2130968679, 2130968826,
        2130968922, 2130969010, 2130969045,
        2130969156
    };
    public static final int LinePageIndicator_android_background = 0;
    public static final int LinePageIndicator_centered = 1;
    public static final int LinePageIndicator_gapWidth = 2;
    public static final int LinePageIndicator_lineWidth = 3;
    /**
     * This value is shared with TitlePageIndicator index 14 and UnderlinePageIndicator index 4.
     */
    public static final int LinePageIndicator_selectedColor = 4;
    public static final int LinePageIndicator_strokeWidth = 5;
    public static final int LinePageIndicator_unselectedColor = 6;

    /**
     * Twenty-three entries, indices 0 to 22. The three smallest values are the android_ slots at 0
     * to 2.
     */
    public static final int[] TitlePageIndicator = {
        16842901, 16842904, 16842964,
        2130968704, 2130968705, 2130968817,
        2130968818, 2130968819,
        2130968820,
        2130968821, 2130968822,
        2130968824, 2130968919, 2130969009,
        2130969010, 2130969088, 2130969111, 2130969116, 2130969117,
        2130969139, 2130969149,
        2130969154, 2130969155
    };
    public static final int TitlePageIndicator_android_background = 2;
    /**
     * android_textColor and android_textSize are slots separate from textColor at 16 and textSize
     * at 18; reading one never yields the other.
     */
    public static final int TitlePageIndicator_android_textColor = 1;
    public static final int TitlePageIndicator_android_textSize = 0;
    public static final int TitlePageIndicator_cicleRadius = 3;
    public static final int TitlePageIndicator_clipPadding = 4;
    public static final int TitlePageIndicator_footerColor = 5;
    public static final int TitlePageIndicator_footerIndicatorHeight = 6;
    public static final int TitlePageIndicator_footerIndicatorStyle = 7;
    public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;
    /**
     * <p>This symbol is the offset where the attribute's value can be found in the
     * {@link #TitlePageIndicator} array.
     *
     * @attr name app:footerLineHeight
     */
    public static final int TitlePageIndicator_footerLineHeight = 9;
    public static final int TitlePageIndicator_footerPadding = 10;
    public static final int TitlePageIndicator_gap = 11;
    public static final int TitlePageIndicator_linePosition = 12;
    public static final int TitlePageIndicator_selectedBold = 13;
    public static final int TitlePageIndicator_selectedColor = 14;
    public static final int TitlePageIndicator_textActiveColor = 15;
    public static final int TitlePageIndicator_textColor = 16;
    public static final int TitlePageIndicator_textPadding = 17;
    public static final int TitlePageIndicator_textSize = 18;
    public static final int TitlePageIndicator_titlePadding = 19;
    public static final int TitlePageIndicator_topPadding = 20;
    public static final int TitlePageIndicator_underlineColor = 21;
    /**
     * Index 22 is the array's last slot.
     */
    public static final int TitlePageIndicator_underlineHeight = 22;

    /**
     * Five entries, indices 0 to 4.
     */
    public static final int[] UnderlinePageIndicator = {
        16842964, 2130968793, 2130968794,
        2130968795, 2130969010
    };
    public static final int UnderlinePageIndicator_android_background = 0;
    public static final int UnderlinePageIndicator_fadeDelay = 1;
    public static final int UnderlinePageIndicator_fadeLength = 2;
    public static final int UnderlinePageIndicator_fades = 3;
    public static final int UnderlinePageIndicator_selectedColor = 4;

    /**
     * Six consecutive ascending values at indices 0 to 5, in the same order as the constants
     * below.
     */
    public static final int[] ViewPagerIndicator = {
        2130969165, 2130969166,
        2130969167, 2130969168,
        2130969169, 2130969170
    };
    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
    public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
    public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
    public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
}
