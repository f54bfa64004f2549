package app.ui.affix;

public final class EnhancedEditTextAttrs {

    /**
     * Offsets 0 to 3 are the prefix attributes and 4 to 7 the suffix ones, in the same sequence.
     * Each suffix offset is its prefix counterpart plus 4, for example prefixIcon at 1 and
     * suffixIcon at 5. The ids stay in ascending order, so inserting one shifts every offset after
     * it.
     */
    public static final int[] EnhancedEditText = {
            2130968968, 2130968969,
            2130968970, 2130968971,
            2130969052, 2130969053,
            2130969054, 2130969055
    };
    /**
     * <p>This symbol is the offset where the {@link R.attr#prefixColor}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:prefixColor
     */
    public static final int EnhancedEditText_prefixColor = 0;
    /**
     * <p>This symbol is the offset where the {@link R.attr#prefixIcon}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:prefixIcon
     */
    public static final int EnhancedEditText_prefixIcon = 1;
    /**
     * <p>This symbol is the offset where the {@link R.attr#prefixIcon2}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:prefixIcon2
     */
    public static final int EnhancedEditText_prefixIcon2 = 2;
    /**
     * <p>This symbol is the offset where the {@link R.attr#prefixText}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:prefixText
     */
    public static final int EnhancedEditText_prefixText = 3;
    /**
     * <p>This symbol is the offset where the {@link R.attr#suffixColor}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:suffixColor
     */
    public static final int EnhancedEditText_suffixColor = 4;
    /**
     * <p>This symbol is the offset where the {@link R.attr#suffixIcon}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:suffixIcon
     */
    public static final int EnhancedEditText_suffixIcon = 5;
    /**
     * <p>This symbol is the offset where the {@link R.attr#suffixIcon2}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:suffixIcon2
     */
    public static final int EnhancedEditText_suffixIcon2 = 6;
    /**
     * <p>This symbol is the offset where the {@link R.attr#suffixText}
     * attribute's value can be found in the {@link #EnhancedEditText} array.
     *
     * @attr name app:suffixText
     */
    public static final int EnhancedEditText_suffixText = 7;
}
