/*
 * Receives SchoolManager results for one loadSchools call and hands them to the UI thread. Success
 * posts a DataApplier carrying this callback's city and completion hook. Failure shows the network
 * error, posts a HideLoader and clears the fragment's currentCallback.
 */
package me.pellera.android.fragment.home;

import app.log.RequestManager;

import com.android.volley.VolleyError;

import java.util.List;

import me.pellera.android.school.School;
import me.pellera.android.school.SchoolManager;

class SchoolLoadCallback implements SchoolManager.SchoolsListener {
    final SchoolFragment fragment;
    final String city;
    final Runnable onLoaded;

    SchoolLoadCallback(SchoolFragment fragment, String city, Runnable onLoaded) {
        this.fragment = fragment;
        this.city = city;
        this.onLoaded = onLoaded;
    }

    @Override
    public void onSchools(List<School> schools, List<String> categories, SchoolManager.CityData
            data) {
        this.fragment.getUiHandler().post(new DataApplier(this, categories, data));
    }

    @Override
    public void onError(VolleyError error) {
        RequestManager.showNetworkError(error);
        this.fragment.getUiHandler().post(new HideLoader(this));
        this.fragment.currentCallback = null;
    }
}
