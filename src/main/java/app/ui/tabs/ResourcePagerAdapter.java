package app.ui.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;
import androidx.fragment.app.p;

import app.course.Resource;
import me.pellera.android.fragment.WebViewFragment;

/**
 * Pager over one resource. Type 0 shows one page per resource item; any other type shows a single
 * page titled with the resource name.
 */
public class ResourcePagerAdapter extends p {

    private Resource resource;

    public ResourcePagerAdapter(l fm, Resource resource) {
        super(fm);
        this.resource = resource;
    }

    @Override
    public int c() {
        if (resource.getResourceType() == 0) {
            return resource.getResourceItems().size();
        }
        return 1;
    }

    @Override
    public CharSequence e(int position) {
        if (resource.getResourceType() == 0) {
            return ((Resource.ResourceItem) resource.getResourceItems().get(position)).getTitle();
        }
        return resource.getName();
    }

    @Override
    public Fragment r(int position) {
        Fragment f = new WebViewFragment();
        Bundle args = new Bundle();
        // Every page receives the whole resource and its own index, under the keys "resource" and
        // "pos".
        args.putSerializable("resource", resource);
        args.putInt("pos", position);
        f.j1(args);
        return f;
    }
}
