/*
 * Backs each identified item with a fragment tagged by the item's id, so a fragment stays with its
 * item when earlier items are removed. instantiateItem, destroyItem and removeItem queue attach,
 * add, detach and remove on one shared transaction. finishUpdate commits that transaction and
 * executes it at once. setPrimaryItem remembers the current fragment and moves menu visibility and
 * the user-visible hint from the previous one to it. Subclasses build fragments in createFragment.
 */
package app.ui.pager;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public abstract class TabFragmentAdapter<T> extends IdentifiedItemAdapter<T> {
    private FragmentManager fragmentManager = null;

    private FragmentTransaction fragmentTransaction = null;

    private Fragment currentPrimaryFragment = null;

    public TabFragmentAdapter(FragmentManager fm, List<T> items) {
        super(items);
        fragmentManager = fm;
    }

    private long getItemId(int position) {
        // Out-of-range positions yield -1, which matches no tag created here because ids start at
        // 0.
        if (getCount() > position) {
            return getIdentifiedItem(position).id;
        } else {
            return -1L;
        }
    }

    private static String fragmentTag(long id) {
        // The tag depends only on the item id: id 7 gives "android:switcher:7" at any position.
        return "android:switcher:" + id;
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Opened lazily; one transaction collects every change until finishUpdate.
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        String tag = fragmentTag(((IdentifiedItem)object).id);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Detach keeps the fragment in the manager, so instantiateItem can find it by tag and
            // reattach it.
            fragmentTransaction.detach(fragment);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (fragmentTransaction != null) {
            // Committing and then executing pending transactions applies the queued changes before
            // this method returns; clearing the field lets the next change open a new transaction.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        IdentifiedItem<T> identifiedItem = getIdentifiedItem(position);
        String tag = fragmentTag(identifiedItem.id);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment != null) {
            fragmentTransaction.attach(fragment);
        } else {
            // The fragment gets the position at creation; only the tag follows the item after
            // removals.
            fragment = createFragment(identifiedItem.item, position);

            fragmentTransaction.add(container.getId(), fragment, fragmentTag(identifiedItem.id));

        }

        // Non-primary pages start with menu and hint off; setPrimaryItem turns them on for the
        // selected one.
        if (fragment != currentPrimaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        // Returns the IdentifiedItem wrapper, not the fragment, so destroyItem and
        // isViewFromObject read the id from it.
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Scans every fragment in the manager and requires both the same view and the tag for this
        // wrapper's id.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null) {
                View fragmentView = fragment.getView();
                if (fragmentView != null && fragmentView == view &&
                        fragmentTag(((IdentifiedItem)object).id)
                            .equals(fragment.getTag())) {

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Resolves the fragment from the position's current id; object is the wrapper, not a
        // fragment.
        String tag = fragmentTag(getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != currentPrimaryFragment) {
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
                currentPrimaryFragment.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentPrimaryFragment = fragment;
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void removeItem(int position) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        String tag = fragmentTag(getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Queued on the shared transaction and committed by the next finishUpdate; super then
            // drops the item and notifies the pager.
            fragmentTransaction.remove(fragment);
        }

        super.removeItem(position);
    }

    public abstract Fragment createFragment(T item, int pos);
}
