/*
 * Turns an AppBarLayout's vertical offset into EXPANDED, COLLAPSED or IDLE and calls
 * onStateChanged only when that state changes; the stored state starts as IDLE, so a first offset
 * in the middle stays silent while a first offset of 0 reports EXPANDED.
 */
package app.util;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    private State state = State.IDLE;

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset runs from 0 down to minus the scroll range, so its magnitude is compared to
        // the range; with a range of 300, -300 is COLLAPSED and -150 is IDLE.
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
