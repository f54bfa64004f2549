/*
 * Screen for choosing a school: it shows a white toolbar with a title and back action, and a
 * ViewPager driven by CityPagerAdapter with a linked TabLayout, then shows the loading spinner.
 */
package me.pellera.android.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import me.pellera.android.R;
import me.pellera.android.school.CityPagerAdapter;

public class ChooseSchoolActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CityPagerAdapter schoolPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity.ActionBarHolder actionBarHolder = setContentViewWithToolbar(R.layout.activity_choose_school);
        actionBarHolder.setTitleRes(R.string.choose_school);
        actionBarHolder.setBackAction(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        schoolPagerAdapter = new CityPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(schoolPagerAdapter);
        // Links the tabs to the pager's pages, so the tab set follows the adapter's page count.
        tabLayout.setupWithViewPager(viewPager);

        // The tabs stay linked but start out hidden.
        tabLayout.setVisibility(View.GONE);

        showLoading();
    }

}
