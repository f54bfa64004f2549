/*
 * Supplies the four main-screen pages to a view pager and gives the matching TabLayout tabs custom
 * views whose icon and label color follow the selected state. The three static arrays and the
 * cases in getItem are all indexed by page position, so they must keep the same order and length.
 * getItem keeps each fragment it builds in a field for the getters. setupTabs needs the TabLayout
 * to already hold a tab at every position below getCount, since it sets a custom view on each tab
 * it fetches.
 */
package app.ui.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.ColorUtils;

import com.google.android.material.tabs.TabLayout;

import me.pellera.android.R;
import me.pellera.android.fragment.home.HomeFragment;
import me.pellera.android.fragment.home.QuizFragment;
import me.pellera.android.fragment.home.SchoolFragment;
import me.pellera.android.fragment.home.SettingsFragment;
import me.pellera.android.view.TabItemView;

public class MainTabsAdapter extends FragmentPagerAdapter {

    /**
     * Its length is the page count that getCount returns.
     */
    private static final int[] tabTitles = new int[]{
            R.string.title_home_blank,
            R.string.title_school_blank,
            R.string.title_assess_blank,
            R.string.title_personal_blank
    };

    private static final int[] tabIconsUnselected = new int[]{
            R.drawable.nav_icon_home_normal,
            R.drawable.nav_icon_echool_normal,
            R.drawable.nav_icon_paper_normal,
            R.drawable.nav_icon_set_normal
    };

    private static final int[] tabIconsSelected = new int[]{
            R.drawable.nav_icon_home_selected,
            R.drawable.nav_icon_echool_selected,
            R.drawable.nav_icon_paper_selected,
            R.drawable.nav_icon_set_selected
    };

    private int selectedColor;
    private int unselectedColor;

    /**
     * Each field holds the fragment that getItem last built for its position. It stays null until
     * that page has been created.
     */
    private HomeFragment mainFragment;
    private SchoolFragment schoolFragment;
    private QuizFragment quizFragment;
    private SettingsFragment settingsFragment;

    public MainTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        final Resources resources = context.getResources();
        // Both colors are resolved once here and shared by every tab's label.
        selectedColor = resources.getColor(R.color.color_orange);
        unselectedColor = resources.getColor(R.color.color_grey_txt);

    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    /**
     * Positions outside 0 to 3 return null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return mainFragment = new HomeFragment();
            case 1:
                return schoolFragment = new SchoolFragment();
            case 2:
                return quizFragment = new QuizFragment();
            case 3:
                return settingsFragment = new SettingsFragment();
            default:
                break;
        }
        return null;
    }

    public HomeFragment getMainFragment() {
        return mainFragment;
    }

    public SchoolFragment getSchoolFragment() {
        return schoolFragment;
    }

    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    public QuizFragment getQuizFragment() { return quizFragment; }

    public void setupTabs(TabLayout tabs) {
        Resources resources = tabs.getContext().getResources();

        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            TabItemView tabItemView = new TabItemView(tabs.getContext());

            StateListDrawable selIcon = new StateListDrawable();
            // A StateListDrawable uses the first entry that matches, and the empty state set
            // matches anything, so the selected entry has to be added first.
            selIcon.addState(new int[] {android.R.attr.state_selected}, resources.getDrawable(tabIconsSelected[i]));
            selIcon.addState(new int[] {}, resources.getDrawable(tabIconsUnselected[i]));
            tabItemView.icon.setImageDrawable(selIcon);
            tabItemView.label.setText(tabTitles[i]);

            // The selected color is listed first, in the same order as the icon states.
            ColorStateList colorStateList = ColorUtils.createColorStateList(
                    new int[]{android.R.attr.state_selected}, selectedColor,
                    new int[] {}, unselectedColor
            );

            tabItemView.label.setTextColor(colorStateList);
            tab.setCustomView(tabItemView);
        }
    }

}
