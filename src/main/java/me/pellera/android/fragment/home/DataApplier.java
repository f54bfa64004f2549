/*
 * Runs on the UI thread, posted by SchoolLoadCallback after a successful school load, to push the
 * loaded city data into SchoolFragment's views. It hides progress, rebuilds the category panel
 * only for a non-empty list, then renders areas and filter groups before calling the optional
 * completion hook.
 */
package me.pellera.android.fragment.home;

import android.view.View;

import app.util.ListUtils;

import java.util.List;

import me.pellera.android.school.SchoolManager;

class DataApplier implements Runnable {
    private final SchoolLoadCallback loadCallback;
    private final List categories;
    private final SchoolManager.CityData data;

    DataApplier(SchoolLoadCallback callback, List categories, SchoolManager.CityData data) {
        this.loadCallback = callback;
        this.categories = categories;
        this.data = data;
    }

    @Override
    public void run() {
        this.loadCallback.fragment.hideProgress();
        if(!ListUtils.isEmpty(this.categories)) {
            this.loadCallback.fragment.categoryPanel.populateCategories
                    (this.categories);
        }

        // A null requested city keeps the fragment's current city.
        if(this.loadCallback.city != null) {
            this.loadCallback.fragment.city = this.loadCallback.city;
        }

        this.loadCallback.fragment.cityLabel.setText(this.loadCallback.fragment.city);
        this.loadCallback.fragment.contentView.setVisibility(View.VISIBLE);
        this.loadCallback.fragment.renderAreas(this.data.areaGroups);
        this.loadCallback.fragment.categoriesView.setCategories(this
                .loadCallback.fragment.city, this.data.filterGroups);
        if(this.loadCallback.onLoaded != null) {
            this.loadCallback.onLoaded.run();
        }

    }
}
