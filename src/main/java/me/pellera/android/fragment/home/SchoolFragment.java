/*
 * Drives the school home screen: onCreateView looks up the views, wires click handlers and starts
 * a school load, plus a score and article load when the user is logged in. Network results come
 * back through listener objects that post to getUiHandler(). School results go through
 * SchoolLoadCallback and DataApplier, which call back into renderAreas, categoryPanel and the
 * package-visible view fields. CategoryPanel and renderAreas build the same three-column grid of
 * bordered labels, while SchoolLinks turns a city plus optional filters into a list URL and opens
 * SchoolListActivity. A score render that throws is retried on the next onResume.
 */
package me.pellera.android.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.genyus.pacpiechart.library.Pacpie;
import com.genyus.pacpiechart.library.PieSlice;

import app.account.AccountManager;
import app.log.ApiUrl;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.ListUtils;
import property.PropertyManager;
import evaluation.EduScore;
import evaluation.SchooserManager;

import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.FeedbackActivity;
import me.pellera.android.activity.SchoolListActivity;
import me.pellera.android.activity.SchooserActivity;
import me.pellera.android.school.Article;
import me.pellera.android.school.School;
import me.pellera.android.school.SchoolArticlesManager;
import me.pellera.android.school.SchoolManager;
import me.pellera.android.view.SchoolArticlesView;
import me.pellera.android.view.SchoolCategoriesView;

/**
 * Home screen for schools. Its views are looked up once in onCreateView, and data arrives through
 * callbacks that are posted back via getUiHandler() before any view is touched.
 */
public class SchoolFragment extends BaseMainFragment
{
    SchoolCategoriesView categoriesView;
    /**
     * Holds the callback for the latest loadSchools call. Each load replaces it, and only
     * SchoolLoadCallback.onError resets it to null.
     */
    SchoolManager.SchoolsListener currentCallback;

    private View scoreView;
    private View noDataView;

    private TextView scoreText;
    private Pacpie pieChart;
    private SchooserManager.SchooserResultListener scoreListener;
    private SchoolArticlesManager.ArticlesCallback articleListener;
    private SchoolArticlesView articlesView;
    private View feedbackButton;

    /**
     * This city is shown in cityLabel and passed to every list link and to the chooser.
     * DataApplier replaces it only when a load was started with a non-null city.
     */
    String city = "上海";
    /**
     * categoryPanel, cityLabel, contentView and categoriesView are package-visible because
     * DataApplier updates them from outside this class.
     */
    CategoryPanel categoryPanel;
    private LinearLayout categoryContainer;
    private View categoryToggle;
    private ImageView toggleIcon;
    private View overlay;
    TextView cityLabel;
    View contentView;
    private LinearLayout gridContainer;
    private Button schooserButton;

    /**
     * Static helpers that build a school-list URL and open SchoolListActivity with it. Every
     * opener passes the city both inside the URL and as an extra.
     */
    public static class SchoolLinks
    {
        /**
         * Appends the city directly after the base URL, then a shared flag, then one parameter per
         * non-null filter, and always ends with from_app=2. For example, with schools_shared not
         * "true", city C, type 1, onlyForeign true and the other filters null, the result is the
         * base URL followed by C&shared=0&school_type=1&only_foreign_students=1&from_app=2.
         */
        private static String buildUrl(String city, Integer type,
                final Integer prefer, final Boolean onlyForeign, final String area)
        {
            StringBuilder url = new StringBuilder(ApiUrl.schoolsWapUrl);
            url.append(city);

            final String sharedSchool = PropertyManager.getInstance().getValue("schools_shared");
            // Only the exact string "true" gives 1; a missing property or any other value gives 0.
            url.append("&shared=").append(sharedSchool != null && sharedSchool.equals("true") ? "1" : "0");

            if (type != null)
            {
                url.append("&school_type=" + type);
            }

            if (prefer != null)
            {
                url.append("&school_prefer=" + prefer);
            }

            if (onlyForeign != null)
            {
                url.append("&only_foreign_students=" + (onlyForeign ? "1" : "0"));
            }

            if (area != null)
            {
                url.append("&area=" + area);
            }

            url.append("&from_app=2");

            return url.toString();
        }

        /**
         * The area argument becomes the list screen's title, and enhanced is always true from
         * these callers.
         */
        private static void openSchoolList(Context activity, String url, String area, String city)
        {
            Intent intent = new Intent(activity, SchoolListActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", area);
            intent.putExtra("enhanced", true);
            intent.putExtra("city", city);
            activity.startActivity(intent);
        }

        /**
         * Filters by area only, and the same area name also titles the list.
         */
        public static void openAreaList(Context activity, String city, String area)
        {
            String url = buildUrl(city, null, null, null, area);
            openSchoolList(activity, url, area, city);
        }

        /**
         * Passes null for the area filter, so area only sets the title while type, prefer and
         * onlyForeign filter the list.
         */
        public static void openFilteredList(Context activity, String city,
                int type, final Integer prefer, final Boolean onlyForeign, final String area)
        {
            String url = buildUrl(city, type, prefer, onlyForeign, null);
            openSchoolList(activity, url, area, city);
        }

        /**
         * Titles the list with the label that School.getTypeLabel returns for the type.
         */
        public static void openTypeList(Context activity, String city, int type)
        {
            String url = buildUrl(city, type, null, null, null);
            String typeLabel = School.getTypeLabel(activity.getResources(), type);
            openSchoolList(activity, url, typeLabel, city);
        }
    }

    /**
     * Owns the category grid inside categoryContainer and the visibility of that container and the
     * overlay. selectedIndex and selectedView start at the first category and change only when a
     * load for another category completes.
     */
    public class CategoryPanel
    {
        /**
         * toggle shows the panel while this is true and hides it while false, then flips the flag.
         * Starting at true means the first toggle shows it.
         */
        private boolean expanded = true;
        private TableLayout tableLayout;
        private int selectedIndex = 0;
        private TextView selectedView;

        private CategoryPanel()
        {
        }

        /**
         * Lays categories out three per row in a new TableLayout and inserts it at index 0 of
         * categoryContainer, with a height of the summed row heights plus padding. A list of 7
         * gives rows of 3, 3 and 1, and the last row is filled with two empty Views so every cell
         * keeps a third of the width. An empty list adds no rows, which leaves a table two
         * paddings tall.
         */
        public void populateCategories(final List<String> categories)
        {
            // The previous table was inserted at index 0, so removing that child replaces it
            // rather than stacking a second grid.
            if (tableLayout != null)
            {
                categoryContainer.removeViewAt(0);
            }

            Resources res = getResources();
            int fontSize = res.getDimensionPixelSize(2131165351);
            int labelColor = res.getColor(2131099787);
            int borderWidth = res.getDimensionPixelSize(2131165433);
            int normalBorderColor = res.getColor(2131099681);
            int selectedBorderColor = res.getColor(2131099696);
            int cornerRadius = DisplayUtils.dpToPx(getContext(), 3.0f);
            int height = DisplayUtils.dpToPx(getContext(), 35.0f);
            int tablePadding = DisplayUtils.dpToPx(getContext(), 10.0f);
            int cellSpacing = DisplayUtils.dpToPx(getContext(), 7.0f);

            tableLayout = new TableLayout(getContext());
            tableLayout.setBackgroundColor(Color.WHITE);
            // A click listener makes the table clickable, so taps on its padding are consumed
            // rather than passed to views beneath it.
            tableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                }
            });

            int totalHeight = 0;
            // index advances in the inner loop once per column, so each pass of this loop builds
            // exactly one row.
            for (int index = 0; index < categories.size();)
            {
                TableRow tableRow = new TableRow(getContext());
                tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));

                for (int column = 0; column < 3; column++, index++)
                {
                    View cell;
                    if (index < categories.size())
                    {
                        final String category = categories.get(index);
                        final TextView label = new TextView(getContext());
                        label.setGravity(Gravity.CENTER);
                        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        label.setTextColor(labelColor);
                        label.setText(category);
                        // The tag carries the position, so the click handler knows which category
                        // was tapped.
                        label.setTag(Integer.valueOf(index));
                        label.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                final int selected = (Integer) v.getTag();
                                // Tapping the current category only closes the panel. Any other
                                // category starts a load, and the highlight moves only in the
                                // completion hook, which DataApplier runs after a success. A
                                // failed load therefore leaves the old highlight in place.
                                if (selected != selectedIndex)
                                {
                                    final String selectedCategory = categories.get(selected);
                                    loadSchools(selectedCategory, new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            selectedView.setSelected(false);
                                            v.setSelected(true);
                                            selectedView = (TextView) v;
                                            selectedIndex = selected;
                                        }
                                    });
                                }

                                toggle();
                            }
                        });

                        // The first category starts highlighted, matching the initial
                        // selectedIndex of 0.
                        if (index == 0)
                        {
                            label.setSelected(true);
                            selectedView = label;
                        }

                        // The selected state gets the selected border color and every other state
                        // gets the normal one. The empty state set is added last because
                        // StateListDrawable uses the first entry that matches.
                        StateListDrawable drawable = new StateListDrawable();

                        GradientDrawable selectedBorder = new GradientDrawable();
                        selectedBorder.setShape(GradientDrawable.RECTANGLE);
                        selectedBorder.setColor(Color.WHITE);
                        selectedBorder.setStroke(borderWidth, selectedBorderColor);
                        selectedBorder.setCornerRadius(cornerRadius);
                        drawable.addState(new int[]{android.R.attr.state_selected}, selectedBorder);

                        GradientDrawable border = new GradientDrawable();
                        border.setShape(GradientDrawable.RECTANGLE);
                        border.setColor(Color.WHITE);
                        border.setStroke(borderWidth, normalBorderColor);
                        border.setCornerRadius(cornerRadius);
                        drawable.addState(new int[]{}, border);

                        DrawableUtils.setBackgroundCompat(label, drawable);

                        FrameLayout wrapper = new FrameLayout(getContext());
                        wrapper.setPadding(cellSpacing, cellSpacing, cellSpacing, cellSpacing);
                        wrapper.addView(label, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, height));
                        cell = wrapper;
                    }
                    else
                    {
                        cell = new View(getContext());
                    }

                    // Zero width with weight 1 splits the row equally among its three cells,
                    // placeholders included.
                    TableRow.LayoutParams cellLp = new TableRow.LayoutParams();
                    cellLp.width = 0;
                    cellLp.height = TableRow.LayoutParams.WRAP_CONTENT;
                    cellLp.weight = 1;
                    tableRow.addView(cell, cellLp);
                }

                // Rows are measured with no size limit so their natural heights can be summed. The
                // table's height is set from that sum rather than from wrapping.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tableRow.measure(w, w);
                totalHeight += tableRow.getMeasuredHeight();
            }

            tableLayout.setPadding(tablePadding, tablePadding, tablePadding, tablePadding);
            categoryContainer.addView(tableLayout, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    totalHeight + tablePadding * 2));
            // This is set again on every rebuild. Tapping the overlay flips the panel the same way
            // the toggle button does.
            overlay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggle();
                }
            });
        }

        /**
         * It also tells the main activity whether the top bar is expanded, so the bar stays in
         * step with the panel.
         */
        public void toggle()
        {
            if (expanded)
            {
                overlay.setVisibility(View.VISIBLE);
                categoryContainer.setVisibility(View.VISIBLE);

                getMainActivity().setTopBarExpanded(true);
            }
            else
            {
                overlay.setVisibility(View.GONE);
                categoryContainer.setVisibility(View.GONE);

                getMainActivity().setTopBarExpanded(false);
            }

            expanded = !expanded;
            updateToggleIcon();
        }

        /**
         * Runs after the flip, so the icon follows the new value of expanded.
         */
        private void updateToggleIcon()
        {
            if (expanded)
            {
                toggleIcon.setImageResource(2131230854);
            }
            else
            {
                toggleIcon.setImageResource(2131230923);
            }
        }
    }

    /**
     * Rebuilds the area grid in gridContainer with the same three-per-row layout and height
     * calculation as populateCategories, but with one fixed border and no selection. Each label
     * opens the area list for the city the fragment holds at tap time.
     */
    final void renderAreas(final List<SchoolManager.AreaGroup> areaGroups)
    {
        // Clearing first keeps repeated loads from stacking grids.
        gridContainer.removeAllViews();

        Resources res = getResources();
        int fontSize =
                res.getDimensionPixelSize(2131165351);
        int labelColor = res.getColor(2131099787);
        int borderWidth = res.getDimensionPixelSize(2131165433);
        int borderColor = res.getColor(2131099681);
        int cornerRadius = DisplayUtils.dpToPx(getContext(), 3.0f);
        int height = DisplayUtils.dpToPx(getContext(), 35.0f);
        int tablePadding = DisplayUtils.dpToPx(getContext(), 10.0f);
        int cellSpacing = DisplayUtils.dpToPx(getContext(), 7.0f);

        TableLayout tableLayout = new TableLayout(getContext());
        tableLayout.setBackgroundColor(Color.WHITE);
        tableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });

        int totalHeight = 0;
        for (int index = 0; index < areaGroups.size();)
        {
            TableRow tableRow = new TableRow(getContext());
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

            for (int column = 0; column < 3; column++, index++)
            {
                View cell;
                if (index < areaGroups.size())
                {
                    final SchoolManager.AreaGroup areaGroup = areaGroups.get(index);

                    TextView label = new TextView(getContext());
                    label.setGravity(Gravity.CENTER);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    label.setTextColor(labelColor);
                    label.setText(areaGroup.area);
                    label.setTag(Integer.valueOf(index));
                    label.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // city is read from the fragment when the label is tapped, not when
                            // the grid was built.
                            SchoolLinks.openAreaList(getContext(), city, areaGroup.area);
                        }
                    });

                    GradientDrawable background = new GradientDrawable();
                    background.setShape(GradientDrawable.RECTANGLE);
                    background.setColor(Color.WHITE);
                    background.setStroke(borderWidth, borderColor);
                    background.setCornerRadius(cornerRadius);
                    DrawableUtils.setBackgroundCompat(label, background);

                    FrameLayout wrapper = new FrameLayout(getContext());
                    wrapper.setPadding(cellSpacing, cellSpacing, cellSpacing, cellSpacing);
                    wrapper.addView(label, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, height));
                    cell = wrapper;
                }
                else
                {
                    cell = new View(getContext());
                }

                TableRow.LayoutParams cellLp = new TableRow.LayoutParams();
                cellLp.width = 0;
                cellLp.height = TableRow.LayoutParams.WRAP_CONTENT;
                cellLp.weight = 1;
                tableRow.addView(cell, cellLp);
            }

            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tableRow.measure(w, w);
            totalHeight += tableRow.getMeasuredHeight();
        }

        tableLayout.setPadding(tablePadding, tablePadding, tablePadding, tablePadding);
        gridContainer.addView(tableLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        totalHeight + tablePadding * 2));
    }

    /**
     * Requests articles with null and 0 arguments and sets them on the UI thread, ignoring
     * hasMore. Errors leave the current articles in place, and each call replaces articleListener.
     */
    private void loadArticles()
    {
        articleListener = new SchoolArticlesManager.ArticlesCallback()
        {
            @Override
            public void onArticles(final List<Article> articles, boolean hasMore)
            {
                getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        articlesView.setArticles(articles);
                    }
                });
            }

            @Override
            public void onError(VolleyError error)
            {
            }
        };

        SchoolArticlesManager.getInstance().loadArticles(null, 0, articleListener);
    }

    /**
     * Shows progress, then starts a load whose result reaches the views through
     * SchoolLoadCallback. A null city, as onCreateView passes, keeps the fragment's current city
     * once data arrives. onLoaded runs only after a successful apply.
     */
    private void loadSchools(String city, Runnable onLoaded)
    {
        showProgress();

        currentCallback = new SchoolLoadCallback(this, city, onLoaded);
        SchoolManager.getInstance().loadSchools(city, currentCallback);
    }

    /**
     * Asks SchooserManager for a result and renders it on the UI thread. Errors are ignored, so
     * the last rendered score stays.
     */
    private void loadScores()
    {
        scoreListener = new SchooserManager.SchooserResultListener()
        {
            @Override
            public void onResult(final EduScore eduScore)
            {
                getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showScores(eduScore);
                    }
                });
            }

            @Override
            public void onError(VolleyError error)
            {
            }
        };

        SchooserManager.getInstance().getResult(scoreListener);
    }

    /**
     * Holds a replay of the last showScores call that threw. Any run that completes clears it, and
     * onResume runs it if it is set.
     */
    private Runnable pendingUpdate;

    /**
     * A null score shows the no-data view and hides the score view. Otherwise the text pairs the
     * two percentages, and the chart gets one slice per positive score. Quality 60 and exam 40
     * give two slices; quality 100 and exam 0 give one. When both are zero the chart keeps its
     * previous values.
     */
    private void showScores(EduScore eduScore)
    {
        try
        {
            noDataView.setVisibility(eduScore == null ? View.VISIBLE : View.GONE);
            scoreView.setVisibility(eduScore == null ? View.GONE : View.VISIBLE);

            if (eduScore != null)
            {
                scoreText.setText(getString(2131689705) + eduScore.getQualityEduScore() + "% : "
                        + getString(2131689589) + eduScore.getExamEduScore() + "%");

                List<PieSlice> pieData = new ArrayList<PieSlice>();
                if (eduScore.getQualityEduScore() > 0)
                {
                    PieSlice qualitySlice = new PieSlice();
                    qualitySlice.value = eduScore.getQualityEduScore();
                    qualitySlice.color = getResources().getColor(2131099702);
                    pieData.add(qualitySlice);
                }

                if (eduScore.getExamEduScore() > 0)
                {
                    PieSlice examSlice = new PieSlice();
                    examSlice.value = eduScore.getExamEduScore();
                    examSlice.color = getResources().getColor(2131099699);
                    pieData.add(examSlice);
                }

                if (!ListUtils.isEmpty(pieData))
                {
                    pieChart.setValues(pieData);
                }
            }

            pendingUpdate = null;
        }
        catch (Throwable e)
        {
            // Captures the score so the same render can be replayed from onResume.
            final EduScore result = eduScore;
            pendingUpdate = new Runnable()
            {
                @Override
                public void run()
                {
                    showScores(result);
                }
            };
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // showScores clears pendingUpdate when it completes, or stores a new replay if it throws
        // again.
        if (pendingUpdate != null)
        {
            pendingUpdate.run();
        }
    }

    /**
     * Refreshes scores and articles only. Schools are loaded from onCreateView and from category
     * taps.
     */
    public void loadData()
    {
        loadScores();
        loadArticles();
    }

    /**
     * Switches to the no-data view through the null branch of showScores.
     */
    public void clearScores()
    {
        showScores(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the one the chooser click uses to start SchooserActivity. Only
        // RESULT_OK results are rendered, taken from the "result" extra, and any other request
        // code goes to the superclass.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                EduScore eduScore = (EduScore) data.getSerializableExtra("result");
                showScores(eduScore);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // A view supplied by the superclass is used as it is; otherwise the layout is inflated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null)
        {
            view = inflater.inflate(2131492964, container, false);
        }

        categoryToggle = view.findViewById(R.id.category_toggle);
        cityLabel = (TextView) view.findViewById(R.id.city_label);
        toggleIcon = (ImageView) view.findViewById(R.id.category_toggle_icon);
        categoryToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // categoryPanel is read at click time, and it is assigned later in this method,
                // before any tap can happen.
                categoryPanel.toggle();
            }
        });
        overlay = view.findViewById(R.id.overlay);
        categoryContainer = (LinearLayout) view.findViewById(R.id.category_container);

        feedbackButton = view.findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getContext(), FeedbackActivity.class);
                startActivity(i);
                // Opening feedback also flips the category panel.
                categoryPanel.toggle();
            }
        });

        noDataView = view.findViewById(R.id.no_data_container);
        schooserButton = (Button) view.findViewById(R.id.schooser_button);
        scoreView = view.findViewById(R.id.score_container);
        scoreText = (TextView) view.findViewById(R.id.score_text);
        // The chooser button and the score view share this listener. A logged-out user is sent to
        // login with no follow-up action. Otherwise the chooser opens with request code 1, which
        // onActivityResult handles.
        View.OnClickListener schooserClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!AccountManager.getInstance().isLoggedIn())
                {
                    AccountManager.getInstance().runAfterLogin(getContext(), null);
                }
                else
                {
                    Intent i = new Intent(getContext(), SchooserActivity.class);
                    i.putExtra("title", getString(2131689741));
                    i.putExtra("url", ApiUrl.schoolChooserUrl);
                    i.putExtra("city", city);
                    startActivityForResult(i, 1);
                }
            }
        };

        DrawableUtils.setRoundedButtonBackground(schooserButton,
                DisplayUtils.dpToPx(getContext(), 17),
                getResources().getColor(2131099737));
        schooserButton.setOnClickListener(schooserClickListener);

        scoreView.setOnClickListener(schooserClickListener);
        pieChart = (Pacpie) view.findViewById(R.id.score_chart);
        articlesView = (SchoolArticlesView) view.findViewById(R.id.school_articles);

        View preDistrictButton = view.findViewById(R.id.school_pre_district);
        View primaryButton = view.findViewById(R.id.school_primary);
        View middleButton = view.findViewById(R.id.school_middle);
        // Maps school_pre_district to type 0 and school_primary to 1. Every other id, here
        // school_middle, falls to the default and gets 2.
        View.OnClickListener typeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int type;
                switch (v.getId())
                {
                    case R.id.school_pre_district:
                    {
                        type = 0;
                        break;
                    }
                    case R.id.school_primary:
                    {
                        type = 1;
                        break;
                    }
                    default:
                    {
                        type = 2;
                        break;
                    }
                }
                SchoolLinks.openTypeList(getContext(), city, type);
            }
        };
        preDistrictButton.setOnClickListener(typeListener);
        primaryButton.setOnClickListener(typeListener);
        middleButton.setOnClickListener(typeListener);
        categoriesView = (SchoolCategoriesView) view.findViewById(R.id.school_categories);
        contentView = view.findViewById(R.id.school_content);
        gridContainer = (LinearLayout) view.findViewById(R.id.grid_container);
        // This must exist before DataApplier runs for the first load, because DataApplier calls
        // populateCategories on it.
        categoryPanel = new CategoryPanel();

        /* load schools when view created */
        loadSchools(null, null);

        /* load score and articles if already logged in */
        if (AccountManager.getInstance().isLoggedIn())
        {
            // Shows the saved result at once; loadScores then requests a fresh one through
            // SchooserManager.
            showScores(SchooserManager.getInstance().getSavedResult());
            loadScores();
            loadArticles();
        }

        return view;
    }
}
