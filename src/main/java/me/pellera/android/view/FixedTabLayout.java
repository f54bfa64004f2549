package me.pellera.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvovia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.pellera.android.util.DensityUtil;
import me.pellera.android.util.Logger;
import me.pellera.android.util.ViewUtil;

/**
 * A tab layout does scroll from left to right and
 * first tab of them is always visible
 * <p/>
 */
public class FixedTabLayout extends LinearLayout {

    /**
     * Holds only tab 0, which stays visible; every later tab goes into scrollContent at child
     * index position - 1, and getTabView and addTabView both depend on that mapping.
     */
    private LinearLayout fixedTabContainer;
    private LinearLayout scrollContent;
    private ObservableScrollView scrollView;
    private ColorStateList tabTextColors;
    private float tabTextSize;
    private int tabPadding;

    //region Divider
    private Paint dividerPaint;
    private int dividerHeight;
    //endregion

    //region Indicator
    private Paint selectedIndicatorPaint;
    private int indicatorHeight;
    private int indicatorLeft = -1;
    private int indicatorRight = -1;
    //endregion

    private int selectedPosition;
    private float selectionOffset;
    private List<OnTabSelectedListener> tabSelectedListeners = new ArrayList<>();

    private Tab selectedTab;
    /**
     * Per instance, because TabView is an inner class bound to this layout and its context.
     */
    private Pools.Pool<TabView> tabViewPool = new Pools.SimplePool<>(12);
    /**
     * Static and synchronized, so Tab objects are shared by all instances. A tab is reset before
     * it goes back to the pool.
     */
    private static final Pools.Pool<Tab> tabPool = new Pools.SynchronizedPool<>(16);
    private OnTabsPopulatedListener populatedListener;

    private List<Tab> tabs = new ArrayList<>();

    private ViewPager viewPager;
    private TabPageChangeListener pageChangeListener;
    private OnTabSelectedListener viewPagerTabListener;
    private AdapterDataObserver adapterDataObserver;
    private PagerAdapter pagerAdapter;

    public FixedTabLayout(Context context) {
        this(context, null);
    }

    public FixedTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);

        fixedTabContainer = new LinearLayout(context);
        addView(fixedTabContainer, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrollView = new ObservableScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Zero width with weight 1 lets the scroll area take whatever width the fixed tab leaves.
        LayoutParams lp = new LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        addView(scrollView, lp);

        scrollContent = new LinearLayout(context);
        scrollView.addView(scrollContent,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // The indicator's on-screen position depends on the scroll offset, so it is recomputed on
        // every scroll.
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener
                () {
            @Override
            public void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt)
            {
                updateIndicator();
            }
        });

        tabPadding = DensityUtil.dpToPx(context, 20.0F);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedTabLayout,
                defStyle, 0);

        //init divider and indicator
        selectedIndicatorPaint = new Paint();
        // The indexes are positions in the R.styleable.FixedTabLayout attribute array.
        selectedIndicatorPaint.setColor(typedArray.getColor(0, Color.RED));
        indicatorHeight = DensityUtil.dpToPx(context, 2.0F);
        indicatorHeight = typedArray.getDimensionPixelSize(1, indicatorHeight);

        if (typedArray.hasValue(2)) {
            tabTextColors = typedArray.getColorStateList(2);
        } else {
            tabTextColors = createColorStateList(Color.BLACK, Color.BLACK);
        }
        // Overrides only the selected color and keeps the default color from the color list or
        // black.
        if (typedArray.hasValue(3)) {
            int selected = typedArray.getColor(3, Color.BLACK);
            tabTextColors = createColorStateList(tabTextColors.getDefaultColor(), selected);
        }
        tabTextSize = typedArray.getDimensionPixelSize(4, 0);

        //divider line
        dividerPaint = new Paint();
        dividerPaint.setColor(typedArray.getColor(5, Color.BLACK));
        dividerHeight = DensityUtil.dpToPx(context, 1.0F);
        dividerHeight = typedArray.getDimensionPixelSize(6, dividerHeight);

        typedArray.recycle();

        // The indicator is drawn over the bottom padding, so the padding is raised to at least its
        // height to keep tab content clear of it.
        if (getPaddingBottom() < indicatorHeight) {
            //padding bottom to show indicator
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), indicatorHeight);
        }
    }

    public void setFixedTabLayoutListener(OnTabsPopulatedListener listener) {
        this.populatedListener = listener;
    }

    private static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        final int[][] states = new int[2][];
        final int[] colors = new int[2];
        int i = 0;

        // The selected state comes first because a ColorStateList uses the first matching entry,
        // and the empty state set matches any state.
        states[i] = SELECTED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        // Default enabled state
        states[i] = EMPTY_STATE_SET;
        colors[i] = defaultColor;
        i++;

        return new ColorStateList(states, colors);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        // Indexes out of range return null instead of throwing.
        return (index >= 0 && index < getTabCount()) ? tabs.get(index) : null;
    }

    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        //Ensure we don't add the same listener twice
        if (!tabSelectedListeners.contains(listener)) {
            tabSelectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        tabSelectedListeners.remove(listener);
    }

    private void dispatchTabSelected(@NonNull final Tab tab) {
        // Iterates backwards so a listener may remove itself during dispatch without another
        // listener being skipped.
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabSelected(tab);
        }
    }

    private void dispatchTabUnselected(@NonNull final Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabUnselected(tab);
        }
    }

    private void dispatchTabReselected(@NonNull final Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabReselected(tab);
        }
    }

    /**
     * Setup this TabLayout with a ViewPager. Any changes in the {@link PagerAdapter} will
     * trigger the TabLayout to update it's content.
     *
     * @param viewPager    the ViewPager to link to, or {@code null} to clear any previous link
     */
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        setupWithViewPagerAdapter(viewPager, true);
    }

    /**
     * Setup this TabLayout with a ViewPager. If {@code autoRefresh} is {@code true}.
     *
     * @param viewPager     the ViewPager to link to, or {@code null} to clear any previous link
     * @param autoRefresh   whether to add a {@link DataSetObserver} to the {@link PagerAdapter}
     */
    public void setupWithViewPagerAdapter(@Nullable ViewPager viewPager, boolean autoRefresh) {
        setupViewPager(viewPager, autoRefresh, false);
    }

    /**
     * @param viewPager             the ViewPager to link to, or {@code null} to clear any previous
     *                              link
     * @param autoRefresh           whether to add a {@link DataSetObserver} to the
     *                              {@link PagerAdapter}
     * @param implicitSetup         not used
     */
    public void setupViewPager(@Nullable ViewPager viewPager, boolean autoRefresh,
                               boolean implicitSetup) {
        if (this.viewPager != null) {
            // If we've already been setup with a ViewPager, remove us from it
            if (pageChangeListener != null) {
                this.viewPager.removeOnPageChangeListener(pageChangeListener);
            }
        }

        // Only one pager selection listener is kept; a new setup replaces the previous one.
        if (viewPagerTabListener != null) {
            // If we already have a tab selected listener for the ViewPager, remove it
            removeOnTabSelectedListener(viewPagerTabListener);
            viewPagerTabListener = null;
        }

        if (viewPager != null) {
            this.viewPager = viewPager;

            // Add our custom OnPageChangeListener to the ViewPager
            if (pageChangeListener == null) {
                pageChangeListener = new TabPageChangeListener(this);
            }
            // Clears scroll states carried over from an earlier pager.
            pageChangeListener.reset();
            viewPager.addOnPageChangeListener(pageChangeListener);

            // Now we'll add a tab selected listener to set ViewPager's current item
            viewPagerTabListener = new ViewPagerTabSelectionListener(viewPager);
            addOnTabSelectedListener(viewPagerTabListener);

            final PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                // Now we'll populate ourselves from the pager adapter, adding an observer if
                // autoRefresh is enabled
                setPagerAdapter(adapter, autoRefresh);
            }

            // Now update the scroll position to match the ViewPager's current item
            setScrollPosition(viewPager.getCurrentItem(), 0f, true);
        } else {
            // A null ViewPager clears the link: the pager, the adapter and its observer
            this.viewPager = null;
            setPagerAdapter(null, false);
        }
    }

    /**
     * A {@link ViewPager.OnPageChangeListener} class which contains the
     * necessary calls back to the provided {@link FixedTabLayout} so that the tab position is
     * kept in sync.
     * <p>
     * <p>This class stores the provided FixedTabLayout weakly, meaning that you can use
     * {@link ViewPager#addOnPageChangeListener(ViewPager.OnPageChangeListener)
     * addOnPageChangeListener(OnPageChangeListener)} without removing the listener and
     * not cause a leak.
     */
    public static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Held weakly so the pager can keep this listener without keeping the layout alive; every
         * callback does nothing once the layout is gone.
         */
        private WeakReference<FixedTabLayout> layoutRef;
        private int previousScrollState;
        private int scrollState;

        public TabPageChangeListener(FixedTabLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final FixedTabLayout layout = layoutRef.get();
            if (layout != null) {
                // Only update the text selection if we're not settling, or we are settling after
                // being dragged
                final boolean updateText = scrollState != ViewPager.SCROLL_STATE_SETTLING ||
                        previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
                // Update the scroll position, only updating the indicator if we're not settling
                // after being idle. This is caused from a setCurrentItem() call and will be
                // handled from onPageSelected() instead to avoid immediate changes
                final boolean updateIndicator = scrollState != ViewPager.SCROLL_STATE_SETTLING ||
                        previousScrollState != ViewPager.SCROLL_STATE_IDLE;
                layout.setScrollPositionInternal(position, positionOffset, updateText,
                        updateIndicator);
            }
        }

        @Override
        public void onPageSelected(int position) {
            final FixedTabLayout layout = layoutRef.get();
            // Also ignores pages beyond the current tabs, which can happen while the adapter has
            // more pages than tabs have been built for.
            if (layout != null && layout.getSelectedTabPosition() != position
                    && position < layout.tabs.size()) {
                // Select the tab, only updating the indicator if we're not being dragged/settled
                // (since onPageScrolled will handle that).
                final boolean updateIndicator = scrollState == ViewPager
                        .SCROLL_STATE_IDLE || (scrollState == ViewPager
                        .SCROLL_STATE_SETTLING && previousScrollState == ViewPager
                        .SCROLL_STATE_IDLE);
                Logger.debug("FixedTabLayout", "updateIndicator: " + updateIndicator);
                layout.setSelectedTab(layout.tabs.get(position), updateIndicator);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Both the last and the current state are kept because onPageScrolled and
            // onPageSelected tell a drag from a programmatic setCurrentItem by this pair.
            previousScrollState = scrollState;
            scrollState = state;
        }

        public void reset() {
            previousScrollState = scrollState = ViewPager.SCROLL_STATE_IDLE;
        }
    }

    /**
     * A {@link OnTabSelectedListener} class which contains the necessary calls back
     * to the provided {@link ViewPager} so that the tab position is kept in sync.
     */
    public static class ViewPagerTabSelectionListener implements OnTabSelectedListener {
        private ViewPager viewPager;

        public ViewPagerTabSelectionListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }

    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateFromAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromAdapter();
        }
    }

    private void setPagerAdapter(final PagerAdapter adapter, final boolean addObserver) {
        // The observer is moved off the old adapter first, so a stale adapter can no longer
        // trigger rebuilds.
        if (pagerAdapter != null && adapterDataObserver != null) {

            pagerAdapter.unregisterDataSetObserver(adapterDataObserver);
        }

        pagerAdapter = adapter;

        if (addObserver && adapter != null) {
            // Register our observer on the new adapter
            if (adapterDataObserver == null) {
                adapterDataObserver = new AdapterDataObserver();
            }
            adapter.registerDataSetObserver(adapterDataObserver);
        }

        // Finally make sure we reflect the new adapter
        populateFromAdapter();
    }

    /**
     * Create and return a new {@link Tab}. You need to manually add this using
     * {@link #addTab(Tab, boolean)} or a related method.
     *
     * @return A new Tab
     * @see #addTab(Tab, boolean)
     */
    public Tab newTab() {
        Tab tab = tabPool.acquire();
        if (tab == null) {
            tab = new Tab();
        }
        // The parent has to be set here, or addTabAt rejects the tab.
        tab.parent = this;
        tab.tabView = createTabView(tab);
        return tab;
    }

    private TabView createTabView(Tab tab) {
        TabView tabView = null;
        if (tabViewPool != null) {
            tabView = tabViewPool.acquire();
        }
        if (tabView == null) {
            tabView = new TabView(getContext());
        }
        tabView.setTab(tab);
        tabView.setFocusable(true);
        return tabView;
    }

    private void releaseTabView(TabView tabView) {
        tabView.reset();
        tabViewPool.release(tabView);
    }

    class TabView extends LinearLayout implements View.OnLongClickListener {

        private Tab tab;
        private TextView textView;
        private ImageView iconView;

        private View customView;
        private TextView customTextView;
        private ImageView customIconView;

        public TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            setClickable(true);
        }

        @Override
        public boolean performClick() {
            // Selects the tab even when no click listener is set, and reports the click as handled
            // whenever a tab is bound.
            boolean handled = super.performClick();
            if (tab != null) {
                tab.select();
                handled = true;
            }
            return handled;
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

        public void setTab(final Tab tab) {
            if (this.tab != tab) {
                this.tab = tab;
                updateTabView();
            }
        }

        public void reset() {
            setTab(null);
            setSelected(false);
        }

        public void updateTabView() {
            final Tab tab = this.tab;

            View custom = tab != null ? tab.getCustomView() : null;
            if (custom != null) {
                // A view can have only one parent, so it is taken from any other parent before
                // being added here.
                final ViewParent customParent = custom.getParent();
                if (customParent != this) {
                    if (customParent != null) {
                        ((ViewGroup) customParent).removeView(custom);
                    }
                    addView(custom);
                }
                customView = custom;
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                    iconView.setImageDrawable(null);
                }
            } else {
                // We do not have a custom view. Remove one if it already exists
                if (customView != null) {
                    removeView(customView);
                    customView = null;
                }
                customTextView = null;
                customIconView = null;
            }

            if (customView == null) {
                // If there isn't a custom view, we'll use our own in-built layouts
                if (iconView == null) {
                    iconView = new ImageView(getContext());
                    addView(iconView);
                }
                if (textView == null) {
                    textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(tabPadding, 0, tabPadding, 0);
                    addView(textView);
                }

                if (tabTextColors != null) {
                    textView.setTextColor(tabTextColors);
                    // Without the size attribute the size is 0, and the TextView keeps its own.
                    if (tabTextSize > 0) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                    }
                }
                updateTextAndIcon(textView, iconView);
            } else {
                // Else, we'll see if there is a TextView or ImageView present and update them
                if (customTextView != null || customIconView != null) {
                    updateTextAndIcon(customTextView, customIconView);
                }
            }

            // Keeps the view's selected state in line with the tab after a reuse or content
            // change.
            setSelected(tab != null && tab.isSelected());
        }

        private void updateTextAndIcon(final TextView textView, final ImageView iconView) {
            final Drawable icon = tab != null ? tab.getIcon() : null;
            final CharSequence text = tab != null ? tab.getText() : null;

            if (iconView != null) {
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                    iconView.setVisibility(VISIBLE);
                    // The whole tab view is made visible once it has an icon or text to show.
                    setVisibility(VISIBLE);
                } else {
                    iconView.setVisibility(GONE);
                    iconView.setImageDrawable(null);
                }
            }

            final boolean hasText = !TextUtils.isEmpty(text);
            if (textView != null) {
                if (hasText) {
                    textView.setText(text);
                    textView.setVisibility(VISIBLE);
                    setVisibility(VISIBLE);
                } else {
                    textView.setVisibility(GONE);
                    textView.setText(null);
                }
            }
        }

        @Override
        public void setSelected(final boolean selected) {
            final boolean changed = isSelected() != selected;

            super.setSelected(selected);

            if (changed && selected && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Pre-JB we need to manually send the TYPE_VIEW_SELECTED event
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }

            // Passes selection on to the children so the selected color of the text color list
            // takes effect.
            if (textView != null) {
                textView.setSelected(selected);
            }
            if (iconView != null) {
                iconView.setSelected(selected);
            }
            if (customView != null) {
                customView.setSelected(selected);
            }
        }
    }

    public static class Tab {
        private FixedTabLayout parent;
        private Drawable icon;
        private CharSequence text;
        private View customView;
        public int position;
        private Object tag;
        private TabView tabView;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        private void updateView() {
            if (tabView != null) {
                tabView.updateTabView();
            }
        }

        public void select() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(this);
        }

        public boolean isSelected() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            // Compares positions, so a tab is selected exactly when its index equals the layout's
            // selected position. A detached tab throws.
            return parent.getSelectedTabPosition() == position;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(@Nullable View view) {
            customView = view;
            updateView();
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            updateView();
            return this;
        }

        public void reset() {
            tag = null;
            icon = null;
            text = null;
            customView = null;
            parent = null;
            tabView = null;
            position = -1;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public interface OnTabsPopulatedListener {
        void onTabsPopulated(FixedTabLayout tabLayout);
    }

    public void removeAllTabs() {
        // Each view is detached before it is pooled so a reused TabView has no parent when added
        // again. Released tabs get position -1 and no parent.
        for (int i = fixedTabContainer.getChildCount() - 1; i >= 0; i--) {
            TabView tabView = (TabView) fixedTabContainer.getChildAt(i);
            fixedTabContainer.removeViewAt(i);
            releaseTabView(tabView);
        }
        for (int i = scrollContent.getChildCount() - 1; i >= 0; i--) {
            TabView tabView = (TabView) scrollContent.getChildAt(i);
            scrollContent.removeViewAt(i);
            releaseTabView(tabView);
        }
        for (Iterator<Tab> i = tabs.iterator(); i.hasNext(); ) {
            Tab tab = i.next();
            i.remove();
            tab.reset();
            tabPool.release(tab);
        }
        // The selected tab went back to the pool and may be reused at another position.
        selectedTab = null;
    }

    /**
     * add tab view according to the adapter
     */
    private void populateFromAdapter() {
        // Every adapter change rebuilds all tabs from scratch, with titles taken from
        // getPageTitle.
        removeAllTabs();

        if (pagerAdapter != null) {
            final int adapterCount = pagerAdapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
            }
        }

        // Called after every rebuild, including when there is no adapter and no tabs.
        if (populatedListener != null) {
            populatedListener.onTabsPopulated(this);
        }
    }

    /**
     * Add a tab to this layout. The tab will be added at the end of the list.
     *
     * @param tab    Tab to add
     * @param select not used
     */
    public void addTab(Tab tab, boolean select) {
        addTabAt(tab, tabs.size(), select);
    }

    /**
     * Add a Tab to the layout at a specific position.
     *
     * @param tab      Tab to add
     * @param position Position to add the tab at
     * @param select   not used
     */
    public void addTabAt(Tab tab, int position, boolean select) {
        // Tabs from newTab() already carry this layout as parent; any other tab is rejected.
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }

        insertTab(tab, position);

        //add view
        addTabView(tab);
    }

    private void insertTab(Tab tab, int position) {
        // The tabs after the insertion point are renumbered so each position stays equal to its
        // list index.
        tab.setPosition(position);
        tabs.add(position, tab);
        final int count = tabs.size();
        for (int i = position + 1; i < count; i++) {
            tabs.get(i).setPosition(i);
        }
    }

    private void addTabView(Tab tab) {
        final TabView tabView = tab.tabView;
        // The first tab view added lands in the fixed container and all later ones in the scroll
        // area, so tabs have to be added in index order for the child indexes to match the tab
        // positions.
        if (fixedTabContainer.getChildCount() < 1) {
            fixedTabContainer.addView(tabView, createTabLayoutParams());
        } else {
            scrollContent.addView(tabView, tab.getPosition() - 1, createTabLayoutParams());
        }
    }

    private LayoutParams createTabLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void selectTab(Tab tab) {
        setSelectedTab(tab, true);
    }

    private void setSelectedTab(Tab tab, boolean updateIndicator) {
        final FixedTabLayout.Tab currentTab = selectedTab;

        if (currentTab == tab) {
            if (currentTab != null) {
                dispatchTabReselected(tab);
                // Reselecting scrolls that tab back into its centered place again.
                selectPage(tab.getPosition());
            }
        } else {
            // removeAllTabs clears the selection; a selected tab with position -1 is also treated
            // like having no selection.
            final int newPosition = tab != null ? tab.getPosition() : -1;
            // With updateIndicator false, only listeners are notified; onPageScrolled moves the
            // indicator and text while the pager is dragged or settling.
            if (updateIndicator) {
                if ((currentTab == null || currentTab.getPosition() == -1) && newPosition != -1) {
                    // If we don't currently have a tab, just setup the selected view
                    setScrollPosition(newPosition, 0f, true);
                } else {
                    selectPage(newPosition);
                }
                if (newPosition != -1) {
                    setSelectedTabView(newPosition);
                }
            }

            if (currentTab != null) {
                dispatchTabUnselected(currentTab);
            }
            // selectedTab is set before listeners run, so when ViewPagerTabSelectionListener calls
            // setCurrentItem and the pager calls onPageSelected back, getSelectedTabPosition
            // already equals the page and no second selection happens.
            selectedTab = tab;
            if (tab != null) {
                dispatchTabSelected(tab);
            }
        }
    }

    private void selectPage(int position) {
        setScrollPosition(position, 0f, true);
    }

    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        setScrollPositionInternal(position, positionOffset, updateSelectedText, true);
    }

    private void setScrollPositionInternal(int position, float positionOffset, boolean
            updateSelectedText, final boolean updateIndicatorPosition) {
        // The text selection changes at the halfway point: position 2 with offset 0.6 rounds to 3.
        // Positions outside the current tab views return before any state changes.
        final int roundedPosition = Math.round(position + positionOffset);
        Logger.debug("FixedTabLayout", position + " " + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= fixedTabContainer.getChildCount()
                + scrollContent.getChildCount()) {
            return;
        }

        if (updateIndicatorPosition) {
            updateCurrentPosition(position, positionOffset);
        }

        scrollView.scrollTo(getScrollXForPosition(position, positionOffset), 0);

        Logger.debug("FixedTabLayout", "roundedPosition: " + roundedPosition);
        if (updateSelectedText) {
            setSelectedTabView(roundedPosition);
        }
    }

    private void setSelectedTabView(int position) {
        final int tabCount = tabs.size();
        // Positions at or past the tab count leave every tab view unchanged.
        if (position < tabCount) {
            for (int i = 0; i < tabCount; i++) {
                final View child = getTabView(i);
                child.setSelected(i == position);
            }
        }
    }

    private void updateCurrentPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        updateIndicator();
    }

    private View getTabView(int position) {
        // Translates a tab index into its container: index 0 is in fixedTabContainer, index 3 is
        // child 2 of scrollContent.
        return position < 1 ? fixedTabContainer.getChildAt(position) : scrollContent.getChildAt
                (position - 1);
    }

    private View getSelectedTabView() {
        return getTabView(selectedPosition);
    }

    /**
     * compute the left & right of current selected tab in the view
     */
    private void updateIndicator() {
        int left = -1, right = -1;
        final View selectedTitle = getSelectedTabView();

        if (selectedTitle != null && selectedTitle.getWidth() > 0) {
            left = ViewUtil.getLeftInAncestor(selectedTitle, this);
            right = left + selectedTitle.getWidth();

            // The next tab exists only below the last index; the last tab never blends.
            if (selectionOffset > 0f && selectedPosition < tabs.size() - 1) {
                // Draw the selection partway between the tabs
                View nextTitle = getTabView(selectedPosition + 1);
                int nextLeft = ViewUtil.getLeftInAncestor(nextTitle, this);
                int nextRight = nextLeft + nextTitle.getWidth();

                // Linear blend toward the next tab. Example: left 100, nextLeft 220, offset 0.25
                // gives 100 + 120 * 0.25 = 130.
                left = (int) ((nextLeft - left) * selectionOffset + left);
                right = (int) ((nextRight - right) * selectionOffset + right);
            }

            // positions in view port of scroll view
            if (selectedPosition >= 1) {
                int scrollX = scrollView.getScrollX();
                left -= scrollX;
                right -= scrollX;

                View firstScrollTab = getTabView(1);
                int firstScrollTabLeft = ViewUtil.getLeftInAncestor(firstScrollTab, this);
                if (right <= firstScrollTabLeft) {
                    // hide the indicator if current selected tab hides
                    left = -1;
                    right = -1;
                } else {
                    left = Math.max(left, firstScrollTabLeft);
                }
            }
        }
        setIndicatorBounds(left, right);
    }

    private void setIndicatorBounds(int left, int right) {
        // The view is only invalidated when the bounds actually change, so the scroll callbacks
        // don't redraw for nothing.
        if (left != indicatorLeft || right != indicatorRight) {
            // Invalidate the view if the left or right values have changed
            indicatorLeft = left;
            indicatorRight = right;
            ViewCompat.postInvalidateOnAnimation(FixedTabLayout.this);
        }
    }

    /**
     * @param position             tab's index
     * @param positionOffset       offset towards the next tab
     * @return scrollX that centers the tab at position, moved towards the next tab by
     * positionOffset; 0 for the fixed first tab
     * <p/>
     */
    private int getScrollXForPosition(int position, float positionOffset) {
        // Tab 0 never scrolls, so the scroll view is kept at its start while it is selected.
        if (position < 1) {
            return 0;
        }
        final View selectedChild = getTabView(position);
        View nextChild = null;
        if (position < tabs.size() - 1) {
            nextChild = getTabView(position + 1);
        }
        int selectedWidth = selectedChild.getWidth();
        int nextWidth = nextChild != null ? nextChild.getWidth() : 0;
        // Centers the tab in the scroll viewport and moves toward the next one by half their
        // combined width times the offset. Example: left 300, width 100, next width 140, offset
        // 0.5, viewport 400 gives 60 + 300 + 50 - 200 = 210.
        return (int) ((selectedWidth + nextWidth) * positionOffset * 0.5f) + selectedChild.getLeft
                () + selectedChild.getWidth
                () / 2 - scrollView.getWidth() / 2;
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.getPosition() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //draw tab divider
        int height = getHeight();
        canvas.drawRect(0, height - dividerHeight, getWidth(), height, dividerPaint);
        //draw indicator
        if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
            canvas.drawRect(indicatorLeft, height - indicatorHeight, indicatorRight,
                    height, selectedIndicatorPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
