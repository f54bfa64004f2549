/*
 * Holds a single integer identifier constant named enhancedEditText.
 */
package app.ui.affix;

public final class EnhancedEditTextId {

    public static final int enhancedEditText
            = 2131755529;
}
