/*
 * Keeps one process-wide stack of weakly held BaseActivity instances. push and remove first drop
 * entries whose activity has been collected. finishAbove pops from the top and finishes every live
 * activity above a given index. getStack hands out the live stack itself, so callers see and
 * change the same list.
 */
package me.pellera.android.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

import me.pellera.android.activity.BaseActivity;

public class ActivityStack {
    private Stack<WeakReference<BaseActivity>> activityStack;

    private ActivityStack() {
        activityStack = new Stack<>();
    }

    private static ActivityStack instance;
    /**
     * Drops null entries and references whose activity has been collected, so sizes and indices
     * reflect live activities only.
     */
    private void pruneDeadActivities() {
        Iterator<WeakReference<BaseActivity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<BaseActivity> item = iterator.next();
            if (item == null || item.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * The instance is created lazily on the first call and returned on every later call.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the internal Stack itself, not a copy.
     */
    public Stack<WeakReference<BaseActivity>> getStack() {
        return activityStack;
    }

    /**
     * Pops from the top down to, but not including, index. Example: size 5 and index 1 remove
     * positions 4, 3 and 2. Returns how many live activities were finished; collected entries are
     * removed but not counted. An index of size-1 or more removes nothing, and -1 empties the
     * stack. No pruning is done first, so the index counts dead entries too.
     */
    public int finishAbove(int index) {
        int count = 0;
        int removeIndex = activityStack.size() - 1;
        while (removeIndex > index) {
            WeakReference<BaseActivity> holder = activityStack.remove(removeIndex);
            if (holder != null) {
                Activity activity = holder.get();
                if (activity != null) {
                    activity.finish();
                    count++;
                }
            }

            removeIndex--;
        }
        return count;
    }

    public void push(BaseActivity activity) {
        pruneDeadActivities();
        activityStack.push(new WeakReference<>(activity));
    }

    /**
     * Matches by identity and removes every entry for that activity, duplicates included.
     */
    public void remove(BaseActivity activity) {
        pruneDeadActivities();

        Iterator<WeakReference<BaseActivity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<BaseActivity> next = iterator.next();
            if (next != null && next.get() == activity) {
                iterator.remove();
            }
        }
    }
}
