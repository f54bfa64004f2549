/*
 * Receives the outcome of a baby-list load: none found, or some found.
 */
package me.pellera.android.activity.main;

public interface BabyStateListener {
    void onNoBabies();

    void onHasBabies();
}
