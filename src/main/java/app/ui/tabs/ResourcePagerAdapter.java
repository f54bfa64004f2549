/*
 * Pages a course resource: type 0 gives one page per resource item, titled with that item's title,
 * and any other type gives a single page titled with the resource name. Every page is a new
 * WebViewFragment whose arguments carry the whole resource and the page index under "pos".
 */
package app.ui.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.course.Resource;
import me.pellera.android.fragment.WebViewFragment;

public class ResourcePagerAdapter extends FragmentPagerAdapter {

    private Resource resource;

    public ResourcePagerAdapter(FragmentManager fm, Resource resource) {
        super(fm);
        this.resource = resource;
    }

    @Override
    public int getCount() {
        if (resource.getResourceType() == 0) {
            return resource.getResourceItems().size();
        }
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (resource.getResourceType() == 0) {
            return resource.getResourceItems().get(position).getTitle();
        }
        return resource.getName();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("resource", resource);
        args.putInt("pos", position);
        f.setArguments(args);
        return f;
    }
}
