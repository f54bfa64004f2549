/*
 * Displays one school's detail page, loaded by the id passed in the starting intent. onCreate
 * wires the toolbar's share and favorite actions and hides the info block, tabs and pager, then
 * asks SchoolManager for the school. The success callback fills the header views, the article
 * marquee and the related schools, and builds SchoolPagerAdapter from the loaded school. The
 * school, its name, the favorited flag and titleShown are shared by the callbacks, the scroll
 * listener and updateActionBar, which together decide the toolbar's look. Favoriting and the exam
 * entry both go through AccountManager.runAfterLogin.
 */
package me.pellera.android.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.account.AccountManager;
import app.dialog.OptionListDialog;
import app.favorites.FavoritesManager;
import app.log.ApiUrl;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.SchoolArticlesActivity;
import me.pellera.android.activity.examination.ExaminationActivity;
import me.pellera.android.view.ObservableScrollView;
import me.pellera.android.view.RelatedSchoolsView;
import me.pellera.android.view.ShareView;
import me.pellera.android.view.StoppableScrollView;
import me.pellera.android.view.VerticalMarqueeView;

public class SchoolActivity extends BaseActivity {
    private ImageView photo;
    private TextView nameView;
    private TextView areaView;
    private TextView typeView;
    private View foreignOnlyView;
    private TextView idealView;
    private RelatedSchoolsView relatedSchools;
    private LinearLayout contentLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SchoolPagerAdapter pagerAdapter;

    private LinearLayout infoLayout;
    private TextView examButton;
    /**
     * Read from the "school_id" extra; it is -1 when the extra is absent.
     */
    private Long schoolId;
    /**
     * Null until the load callback has run; the share and exam handlers read it.
     */
    private School school;
    /**
     * Starts false and is replaced by the server's value when the school loads; the favorite
     * success handler flips it.
     */
    private boolean favorited = false;
    private String schoolName;
    private SchoolManager.SchoolListener schoolCallback;
    private View articlesContainer;
    private VerticalMarqueeView marqueeView;

    private StoppableScrollView scrollView;
    /**
     * True while the toolbar is solid and shows the school name, false while it is transparent
     * over the photo. updateActionBar and updateFavoriteIcon pick their icons from it.
     */
    private boolean titleShown = true;
    /**
     * Kept while a share dialog is open so permission results can be forwarded to it; it is
     * cleared after a successful share.
     */
    private ShareView shareView;

    /**
     * The pager adapter adds sections in this same order, and that order becomes the tab order.
     */
    private enum SchoolSection {
        Feature, Enrollment, RealQuiz, BusAround
    }

    /**
     * Builds one tab for each non-blank text section of the school, and each page is a fragment
     * holding that section's text. The section list is fixed in the constructor, so the adapter
     * has to be rebuilt if the school changes.
     */
    private static class SchoolPagerAdapter extends FragmentPagerAdapter {
        private WeakReference<Context> contextRef;
        private School school;
        private List<SchoolSection> sections = new ArrayList<>();

        public SchoolPagerAdapter(FragmentManager fm, Context context, School school, TabLayout tabLayout) {
            super(fm);
            contextRef = new WeakReference<Context>(context);
            this.school = school;
            if (!StringUtils.isBlank(school.getFeature())) {
                sections.add(SchoolSection.Feature);
            }
            if (!StringUtils.isBlank(school.getEnrollment())) {
                sections.add(SchoolSection.Enrollment);
            }
            if (!StringUtils.isBlank(school.getRealQuiz())) {
                sections.add(SchoolSection.RealQuiz);
            }
            if (!StringUtils.isBlank(school.getBusAround())) {
                sections.add(SchoolSection.BusAround);
            }

            // With exactly one section the tab strip is switched to scrollable mode. With zero or
            // several sections, the mode set by the layout stays.
            if (sections.size() == 1) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources res = contextRef.get().getResources();
            // Titles follow the sections actually shown, which skip empty ones
            switch (sections.get(position)) {
                case Feature:
                    return res.getString(R.string.school_feature);
                case Enrollment:
                    return res.getString(R.string.school_enrollment);
                case RealQuiz:
                    return res.getString(R.string.school_real_quiz);
                // The default branch covers BusAround, the only section left.
                default:
                    return res.getString(R.string.school_bus_around);
            }
        }

        @Override
        public Fragment getItem(int position) {
            SchoolSection section = sections.get(position);
            String content;
            switch (section) {
                case Feature:
                    content = school.getFeature();
                    break;
                case Enrollment:
                    content = school.getEnrollment();
                    break;
                case RealQuiz:
                    content = school.getRealQuiz();
                    break;
                // As in getPageTitle, the default branch is BusAround, so a position maps to the
                // same section for both its title and its content.
                default:
                    content = school.getBusAround();
                    break;
            }
            Fragment fragment = new SchoolFragment();
            Bundle args = new Bundle();
            // The page reads its text back from the "content" argument.
            args.putSerializable("content", content);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Restyles the toolbar for the current titleShown. It shows either a solid shadowed background
     * with the school name and dark icons, or a transparent background with no title and white
     * icons. It ends by redrawing the favorite icon so that icon's tint matches.
     */
    private void updateActionBar() {
        if (titleShown) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.color_primary_shadow));
            // schoolName is null until the school loads, so the title is left unchanged before
            // then.
            if (schoolName != null) {
                getActionBarHolder().setTitle(schoolName);
            }
            ActionBarHolder holder = getActionBarHolder();
            holder.setNavIconResource(R.drawable.icon_back);
            holder.setRightIconResource(R.drawable.icon_share);
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ActionBarHolder holder = getActionBarHolder();
            holder.setTitle("");
            holder.setNavIconResource(R.drawable.icon_arrow_left_white);
            holder.setRightIconResource(R.drawable.icon_share_white);
        }
        updateFavoriteIcon();
    }

    /**
     * Chooses among four favorite icons: filled or empty by favorited, and dark or white by
     * titleShown.
     */
    private void updateFavoriteIcon() {
        if (favorited) {
            getActionBarHolder().setLeftIconResource(titleShown ? R.drawable.icon_favorite : R.drawable.icon_favorite_white);
        } else {
            getActionBarHolder().setLeftIconResource(titleShown ? R.drawable.icon_favorite_empty : R.drawable.icon_favorite_empty_white);
        }
    }

    public void stopScrolling() {
        scrollView.enableIntercept();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, and that value is still passed on to the load request and the
        // share URL.
        schoolId = getIntent().getLongExtra("school_id", -1L);
        // Must run before the content view is set, because window features cannot be requested
        // afterwards. The overlay lets the page draw under the toolbar while the toolbar is
        // transparent.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        ActionBarHolder actionBarHolder = setContentViewWithToolbar(R.layout.activity_school);
        actionBarHolder.setNavIconWithBack(this, R.drawable.icon_back);
        actionBarHolder.setRightIcon(R.drawable.icon_share_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and share view are built on each tap. The view is kept in shareView
                // so onRequestPermissionsResult can reach it.
                final OptionListDialog optionDialog = new OptionListDialog(SchoolActivity.this);
                shareView = new ShareView(SchoolActivity.this);
                shareView.setCallback(new ShareView.ShareActionListener() {
                    @Override
                    public void onBeforeShare() {

                    }

                    @Override
                    public void requestShareData(final ShareView.ShareDataCallback callback) {
                        ShareView.ShareInfo info = new ShareView.ShareInfo();
                        // Before the school has loaded, the share uses a fixed title and
                        // description.
                        if (school == null) {
                            info.title = "示例学堂";
                            info.description = "让家长可以更科学、健康地护养孩子，同时降低育儿学习成本，每天几分钟就可以让家长成为自己孩子的教育专家，更好地培养孩子的行为习惯、性格和才智。";
                        } else {
                            info.title = school.getName();
                            // The description joins the area and the type label with " | ". It
                            // then adds the foreign-only label for a type 2 school that takes only
                            // foreign students, or the preference label for any other type. A null
                            // type or ideal is passed as 0.
                            String description = school.getArea() + " | " + School.getTypeLabel(getResources(), school.getType() == null ? 0 : school
                                    .getType());
                            if (school.getType() != null && school.getType() == 2) {
                                if (school.isOnlyForeignStudents()) {
                                    description += " | " + getString(R.string.only_foreign_students);
                                }
                            } else {
                                description += " | " + School.getPreferLabel(getResources(), school.getIdeal() == null ? 0 : school.getIdeal());
                            }
                            info.description = description;
                        }
                        // A local placeholder image is shared when there is no school or its photo
                        // URL is blank.
                        if (school == null || StringUtils.isBlank(school.getPhotoUrl())) {
                            info.imageResId = R.drawable.school_photo_placeholder;
                        } else {
                            info.imageUrl = school.getPhotoUrl();
                        }
                        // The link is built from schoolId, so it is set even when the school has
                        // not loaded.
                        info.url = ApiUrl.wapSchoolUrl(schoolId);
                        callback.onShareDataReady(info);
                    }

                    @Override
                    public void onShareError() {

                    }

                    @Override
                    public void onShareSuccess() {
                        // Dismissing the dialog and clearing shareView go through the main
                        // handler, as the loading toggle below does.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                optionDialog.dismiss();
                                shareView = null;
                            }
                        });
                    }

                    @Override
                    public void onShareCancel() {

                    }

                    @Override
                    public void setLoading(final boolean loading) {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (loading) {
                                    showLoading();
                                } else {
                                    hideLoading();
                                }
                            }
                        });
                    }
                });
                optionDialog.addViewWithParams(shareView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                optionDialog.addDivider();
                optionDialog.addTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionDialog.dismiss();
                    }
                });
                optionDialog.show();
            }
        });
        // The favorite request runs inside a task handed to runAfterLogin. Task and callback
        // fields are cleared once they have run.
        actionBarHolder.setLeftIcon(R.drawable.icon_favorite_empty_white, new View.OnClickListener() {
            private Runnable loginTask;
            private FavoritesManager.AddFavoriteCallback addCallback;

            @Override
            public void onClick(View v) {
                loginTask = new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        addCallback = new FavoritesManager.AddFavoriteCallback() {
                            @Override
                            public void onError(VolleyError exception) {
                                RequestManager.showNetworkError(exception);
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                                addCallback = null;
                            }

                            @Override
                            public void onSuccess() {
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // Success flips the local flag instead of setting it, and
                                        // the message is chosen from the new value. So a tap on an
                                        // already favorited school reports removal.
                                        favorited = !favorited;
                                        updateFavoriteIcon();
                                        if (favorited) {
                                            SchoolActivity.this.showMessageById(R.string.favorite_added);
                                        } else {
                                            SchoolActivity.this.showMessageById(R.string.favorite_removed);
                                        }
                                    }
                                });
                                addCallback = null;
                            }
                        };
                        // The type key "School" and schoolId identify the target. addCallback is
                        // assigned just above, so it is set before the request starts.
                        FavoritesManager.getInstance().addFavorite("School", schoolId, addCallback);
                        loginTask = null;
                    }
                };
                AccountManager.getInstance().runAfterLogin(SchoolActivity.this, loginTask);
            }
        });
        actionBarHolder.alignTitleStart();
        // Share and favorite stay hidden until onSchool makes them visible.
        getActionBarHolder().setRightIconVisibility(View.INVISIBLE);
        getActionBarHolder().setLeftIconVisibility(View.INVISIBLE);

        // The toolbar starts transparent, which matches titleShown being cleared when the school
        // arrives.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        infoLayout = (LinearLayout) findViewById(R.id.layout_info);
        scrollView = (StoppableScrollView) findViewById(R.id.scroll_view);
        photo = (ImageView) findViewById(R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        areaView = (TextView) findViewById(R.id.area);
        typeView = (TextView) findViewById(R.id.type);
        foreignOnlyView = findViewById(R.id.icon_foreign_only);
        idealView = (TextView) findViewById(R.id.ideal);
        relatedSchools = (RelatedSchoolsView) findViewById(R.id.related_schools);
        articlesContainer = findViewById(R.id.articles_container);
        marqueeView = (VerticalMarqueeView) findViewById(R.id.marquee_view);
        contentLayout = (LinearLayout) findViewById(R.id.layout_scroll_content);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Tabs, pager and the info block stay hidden until the school loads, since the pager
        // adapter needs the loaded school.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        examButton = (TextView) findViewById(R.id.exam);
        examButton.setOnClickListener(new View.OnClickListener() {
            Runnable examTask;

            @Override
            public void onClick(View v) {
                // The task reads school when it runs, so it needs a loaded school. The button's
                // visibility is set from the exam count once loading finishes.
                examTask = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SchoolActivity.this, ExaminationActivity.class);
                        // The exam screen gets a title made of the school name plus a fixed
                        // suffix, and gets this school as its target.
                        intent.putExtra("title", school.getName() + "模拟测评");
                        intent.putExtra("target_type", "school");
                        intent.putExtra("target_id", school.getId());
                        startActivity(intent);
                    }
                };
                AccountManager.getInstance().runAfterLogin(SchoolActivity.this, examTask);
            }
        });

        infoLayout.setVisibility(View.GONE);

        // 20 dp converted to pixels; the scroll listener compares the vertical offset against it.
        final int threshold = DisplayUtils.dpToPx(this, 20);
        // Switch the toolbar between transparent and solid once the page scrolls past the threshold
        scrollView.addListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Only a crossing of the threshold changes titleShown, so updateActionBar does not
                // rerun on every scroll event. With a threshold of 40 px, a y of 41 shows the
                // solid toolbar and a y of 40 hides it again.
                if (Math.abs(y) > threshold) {
                    if (!titleShown) {
                        titleShown = true;
                        updateActionBar();
                    }
                } else {
                    if (titleShown) {
                        titleShown = false;
                        updateActionBar();
                    }
                }

            }
        });

        // One listener serves both the container and the marquee, and both open the full article
        // list whichever marquee line was tapped.
        ArticlesClickListener articlesListener = new ArticlesClickListener();
        articlesContainer.setOnClickListener(articlesListener);
        marqueeView.setMarqueeOnClickListener(articlesListener);

        // The loading indicator stays up until one of the two callbacks hides it.
        showLoading();
        schoolCallback = new SchoolManager.SchoolListener() {
            // On failure the page keeps its hidden sections; only the error is shown and loading
            // is hidden. The callback field is cleared after either outcome.
            @Override
            public void onError(VolleyError exception) {
                RequestManager.showNetworkError(exception);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                schoolCallback = null;
            }

            @Override
            public void onSchool(final School school) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        SchoolActivity.this.school = school;
                        infoLayout.setVisibility(View.VISIBLE);
                        // Cleared before updateActionBar so the newly loaded page starts with the
                        // transparent toolbar over the photo.
                        titleShown = false;
                        updateActionBar();
                        getActionBarHolder().setRightIconVisibility(View.VISIBLE);
                        getActionBarHolder().setLeftIconVisibility(View.VISIBLE);
                        schoolName = school.getName();
                        // Picasso loads the photo into the header image and shows the placeholder
                        // until it arrives.
                        RequestCreator creator = Picasso.with(SchoolActivity.this).load(school.getPhotoUrl());
                        creator.placeholder(R.drawable.school_photo_placeholder);
                        creator.into(photo);
                        nameView.setText(schoolName);
                        areaView.setText(school.getArea());
                        typeView.setText(School.getTypeLabel(getResources(), school.getType() == null ? 0 : school.getType()));
                        // A type 2 school shows the foreign-only label when it takes only foreign
                        // students, and otherwise hides the foreign-only icon. Other types show
                        // their preference label, with a null ideal passed as 0.
                        if (school.getType() != null && school.getType() == 2) {
                            if (school.isOnlyForeignStudents()) {
                                idealView.setText(R.string.only_foreign_students);
                            } else {
                                foreignOnlyView.setVisibility(View.GONE);
                            }
                        } else {
                            idealView.setText(School.getPreferLabel(getResources(), school.getIdeal() == null ? 0 : school.getIdeal()));
                        }
                        // With no articles the container is hidden. Otherwise each article's title
                        // becomes one marquee line, in list order, and the marquee starts.
                        List<Article> articles = school.getArticles();
                        if (ListUtils.isEmpty(articles)) {
                            articlesContainer.setVisibility(View.GONE);
                        } else {
                            articlesContainer.setVisibility(View.VISIBLE);
                            String[] titles = new String[articles.size()];
                            for (int i = 0; i < articles.size(); i++) {
                                titles[i] = articles.get(i).getTitle();
                            }
                            marqueeView.setMarqueeText(titles);
                            marqueeView.start();
                        }
                        // The loaded favorited state replaces the local one, and the icon is
                        // redrawn only when the two differ.
                        if (favorited != school.isFavorited()) {
                            favorited = school.isFavorited();
                            updateFavoriteIcon();
                        }
                        relatedSchools.setRelatedSchools(school.getRelatedSchools());
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        // The adapter is built only now because its sections come from the loaded
                        // school. setupWithViewPager then creates the tabs from its page titles.
                        pagerAdapter = new SchoolPagerAdapter(getSupportFragmentManager(), SchoolActivity.this, school, tabLayout);
                        viewPager.setAdapter(pagerAdapter);

                        tabLayout.setupWithViewPager(viewPager);

                        examButton.setVisibility(school.getExaminationQuizzesCount() > 0 ? View.VISIBLE : View.GONE);

                        // The tab content fills the screen below the toolbar and status bar
                        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                        // Example: a screen height of 1920, a toolbar of 168 and a status bar of
                        // 72 give 1680 px. With the exam button shown, 50 dp more comes off, say
                        // 150 px, leaving 1530.
                        layoutParams.height = ScreenUtils.getScreenSize(SchoolActivity.this).y - getToolbarHeight() - ScreenUtils.getStatusBarHeight(SchoolActivity.this);
                        if (examButton.getVisibility() == View.VISIBLE) {
                            layoutParams.height -= DisplayUtils.dpToPx(SchoolActivity.this, 50);
                        }
                    }
                });
                schoolCallback = null;
            }
        };
        SchoolManager.getInstance().loadSchool(schoolId, schoolCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is forwarded, and only while a share view exists.
        if (requestCode == 1) {
            if (shareView != null) {
                shareView.onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the marquee when the activity starts again, but only once a school with
        // articles has loaded; the first start happens in onSchool.
        if (school != null && !ListUtils.isEmpty(school.getArticles())) {
            marqueeView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (marqueeView != null) {
            marqueeView.stop();
        }
    }

    /**
     * Opens SchoolArticlesActivity with this page's schoolId for either kind of click.
     */
    private class ArticlesClickListener implements View.OnClickListener, VerticalMarqueeView.OnMarqueeClickListener {

        private void openArticles() {
            Intent intent = new Intent(SchoolActivity.this, SchoolArticlesActivity.class);
            intent.putExtra("school_id", schoolId);
            startActivity(intent);
        }

        @Override
        public void onMarqueeClick(int position) {
            openArticles();
        }

        @Override
        public void onClick(View v) {
            openArticles();
        }
    }
}
