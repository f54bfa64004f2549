/*
 * Pager adapter that hands fragment creation to subclasses through createItem and records each
 * created fragment by position in a weak-reference map. getCachedFragment can then return the
 * fragment last built for a position, or null if none was built there or it has been
 * garbage-collected.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class CachedFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int i) {
        Fragment fragment = createItem(i);
        fragments.put(i, new WeakReference<>(fragment));
        return fragment;
    }

    public Fragment getCachedFragment(int position) {
        WeakReference<Fragment> ref = fragments.get(position);
        return ref != null ? ref.get() : null;
    }

    protected abstract Fragment createItem(int i);
}
