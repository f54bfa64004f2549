/*
 * Hosts the main tabbed screen: a ViewPager fed by MainTabsAdapter, a tab bar and a loading
 * overlay. On creation it registers an account-change listener, and if a user is logged in it
 * loads the babies and pushes them into the main and settings fragments; otherwise it goes
 * straight to ensureBabyThen. It also fetches the app config and, once that arrives, checks for an
 * update. On later login or logout the fragments are refreshed or cleared, and a failing run is
 * handed back to addPendingTask. Pressing back twice within the exit interval closes the screen.
 */
package me.pellera.android.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import app.exam.ExaminationsManager;
import app.log.RequestManager;
import app.ui.tabs.MainTabsAdapter;
import app.util.ListUtils;
import app.util.Logger;
import app.util.ToastUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.WelcomeActivity;
import me.pellera.android.activity.baby.AddBabyActivity;
import me.pellera.android.app.AppConfig;
import me.pellera.android.app.AppUpdater;

public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View loadingView;

    private MainTabsAdapter pagerAdapter;
    private long mLastPressTime = 0;
    public void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The school tab's open category panel covers the page, so the tab bar is hidden meanwhile.
     */
    public void setTopBarExpanded(boolean expanded) {
        tabLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the AddBabyActivity launch in onLoggedIn; whatever its result, the loading
        // view started for login is hidden.
        if (requestCode == 1) {
            hideLoading();
        } else if (requestCode == 2) {
            // The exam result dialog appears only when the returned intent flags the data as
            // synchronized with the server and an exam has been submitted.
            if (data != null && data.getBooleanExtra("synchronized_in_server", false)) {
                if (ExaminationsManager.getInstance().hasSubmitted()) {
                    ExaminationsManager.getInstance().showResultDialog(this);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logWarning("MainActivity", "init");
        Logger.isDebugEnabled();

        this.setContentView(R.layout.activity_main);

        tabLayout = findViewById(R.id.tabLayout);
        loadingView = findViewById(R.id.item_loading);
        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        viewPager = findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive instead of destroying them
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new MainTabsAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        AccountManager accountManager = AccountManager.getInstance();
        // accountListener is a field initializer, so it is already set when onCreate runs even
        // though it is declared further down.
        accountManager.addAccountChangeListener(accountListener);

        if (accountManager.isLoggedIn(true)) {
            showLoading();
            // The listener is kept in a field until either outcome arrives, and both branches then
            // clear it.
            babiesCallback = new BabyManager.GetBabiesListener() {
                @Override
                public void onError(VolleyError error) {
                    RequestManager.showNetworkError(error);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    babiesCallback = null;
                }

                @Override
                public void onBabiesLoaded(List<Baby> babies) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The freshly loaded list goes to both fragments before the
                            // active-baby check runs.
                            pagerAdapter.getMainFragment().reloadAge(babies);
                            pagerAdapter.getSettingsFragment().onBabyListChanged(babies);
                            Baby activeBaby = BabyManager.getInstance().getActiveBaby();
                            // With babies loaded but none active, ensureBabyThen is asked to sort
                            // it out, with no follow-up action.
                            if (activeBaby == null) {
                                BabyManager.getInstance().ensureBabyThen(MainActivity.this, null);
                            }
                        }
                    });
                    babiesCallback = null;
                }
            };
            BabyManager.getInstance().getBabies(babiesCallback);
        } else {
            // When not logged in, no loading view is shown and no list is requested.
            BabyManager.getInstance().ensureBabyThen(this, null);
        }

        // AppConfig.fetchConfig keeps its callback only through a WeakReference, so this field is
        // what keeps the callback reachable until the response arrives.
        configCallback = new AppConfig.ConfigCallback() {
            @Override
            public void onConfigsLoaded(List<AppConfig.ConfigItem> items) {
                AppUpdater.getInstance().checkForUpdate(MainActivity.this);
            }

            // A config failure is ignored, so no update check happens.
            @Override
            public void onError(VolleyError error) {

            }
        };
        AppConfig.getInstance().fetchConfig(configCallback);

        // setupWithViewPager builds the tabs from the adapter, so setupTabs must run after it or
        // its changes to those tabs would be replaced.
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter.setupTabs(tabLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first press stores the time and shows a hint. A second press within
                // WelcomeActivity.EXIT_INTERVAL finishes the activity. Because mLastPressTime
                // starts at 0, the first press always lands in the hint branch. Both paths return
                // true, so the default back handling never runs.
                long cur = System.currentTimeMillis();

                if ((cur - mLastPressTime) > WelcomeActivity.EXIT_INTERVAL) {
                    mLastPressTime = cur;
                    showMessageById(R.string.toast_exit);
                } else {
                    ToastUtils.cancelLastToast();
                    finish();

                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private BabyManager.GetBabiesListener babiesCallback;
    private AppConfig.ConfigCallback configCallback;
    private AccountManager.AccountChangeListener accountListener = new AccountManager.AccountChangeListener() {
        @Override
        public void onLoggedOut() {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // If any fragment call throws, the whole runnable is passed to addPendingTask,
                    // including the calls that already succeeded.
                    try {
                        pagerAdapter.getMainFragment().showCachedScores();
                        pagerAdapter.getSchoolFragment().clearScores();
                        pagerAdapter.getSettingsFragment().onLoggedOut();
                        pagerAdapter.getQuizFragment().reloadPage();
                    } catch (Throwable error) {
                        addPendingTask(this);
                    }
                }
            });
        }

        @Override
        public void onLoggedIn(List<Baby> babies) {
            // With no babies, AddBabyActivity is opened with request code 1, and onActivityResult
            // hides the loading view when it returns. With babies, loading is hidden here right
            // away.
            if (ListUtils.isEmpty(babies)) {
                getMainHandler().post(new Runnable() {
                    // Once AddBabyActivity has been opened, a later run of this same runnable only
                    // refreshes the fragments and does not open it again.
                    boolean proceed = true;
                    @Override
                    public void run() {
                        try {
                            refreshFragments();
                            if (proceed == true) {
                                Intent intent = new Intent(MainActivity.this, AddBabyActivity.class);
                                startActivityForResult(intent, 1);
                                // proceed is cleared only after the activity has been started, so
                                // a retry after refreshFragments threw still opens it.
                                proceed = false;
                            }
                        } catch (Throwable throwable) {
                            addPendingTask(this);
                        }
                    }
                });
            } else {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshFragments();
                            hideLoading();
                        } catch (Throwable error) {
                            addPendingTask(this);
                        }
                    }
                });
            }
        }

        @Override
        public void onAccountUpdated() {

        }
    };

    /**
     * Does not catch anything itself; a throw from any fragment reaches the caller's catch, which
     * requeues the whole runnable.
     */
    private void refreshFragments() {
        pagerAdapter.getMainFragment().refresh();
        pagerAdapter.getSchoolFragment().loadData();
        pagerAdapter.getSettingsFragment().onLoggedIn();
        pagerAdapter.getQuizFragment().refreshPage();
    }
}
