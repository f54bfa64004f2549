/*
 * Feeds a ViewPager from a list of city groups that the constructor starts empty. The page count,
 * tab titles and page fragments all index into that same list by position, so every position
 * passed in must be below its size.
 */
package me.pellera.android.school;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per city group, titled by getName. Each page is a CitySchoolsFragment that reads its
 * group back from "city".
 */
public class CityPagerAdapter extends FragmentPagerAdapter {
    private List<SchoolLocation.CityGroup> cities;

    public CityPagerAdapter(FragmentManager fm) {
        super(fm);
        cities = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        if (cities == null) {
            return 0;
        }
        return cities.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cities.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        CitySchoolsFragment fragment = new CitySchoolsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("city", cities.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }
}
