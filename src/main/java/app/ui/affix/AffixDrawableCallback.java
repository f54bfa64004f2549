/*
 * Receives a clicked affix drawable together with its prefix or suffix side.
 */
package app.ui.affix;

import android.graphics.drawable.Drawable;

public interface AffixDrawableCallback {
    void onDrawableClick(Drawable drawable, AffixPosition position);
}
