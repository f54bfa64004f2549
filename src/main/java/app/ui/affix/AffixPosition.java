/*
 * Distinguishes prefix affixes from suffix affixes.
 */
package app.ui.affix;

public enum AffixPosition {
    PREFIX,
    SUFFIX
}
