/*
 * Builds the home screen, which shows an age-filtered list of dimensions, a scores panel, a daily
 * quiz entry, a reminder and two course lists. onCreateView binds the views, always loads
 * dimensions, and loads scores and the daily quiz only for a logged-in user. Each loader keeps its
 * callback in a field and applies results through getUiHandler(). Picking an age in the dialog
 * stores it in age and reloads dimensions for that age's month range. The first showScores call
 * sets scoresLoaded, and from then on dimension results leave the scores panel as it is.
 */
package me.pellera.android.fragment.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import app.dialog.OptionListDialog;
import app.dimension.Dimension;
import app.dimension.DimensionManager;
import app.exam.ExaminationResult;
import app.exam.ExaminationsManager;
import app.exam.Quiz;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.Logger;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.examination.ExaminationActivity;
import me.pellera.android.fragment.BaseFragment;
import me.pellera.android.view.AgeSelectorView;
import me.pellera.android.view.DimensionScoresView;
import me.pellera.android.view.DimensionsView;
import me.pellera.android.view.RecentCoursesView;
import me.pellera.android.view.RecommendedCoursesView;

public class HomeFragment extends BaseFragment {

    private View quizView;
    private BaseActivity.ActionBarHolder titleBar;
    private View scoresContainer;
    private TextView ageText;
    private DimensionScoresView dimensionScoresView;
    private View reminderView;
    private View quizEntry;
    private ImageView quizIcon;
    private TextView quizQuestionText;
    /**
     * Set only when the daily quiz loads, so it is null until loadExamination succeeds; the quiz
     * entry click passes it as the "examination" extra.
     */
    private ExaminationResult examination;
    private RecommendedCoursesView recommendedCoursesView;
    private RecentCoursesView recentCoursesView;

    /**
     * Each call to the matching loader replaces the callback held in these fields.
     */
    private ExaminationsManager.DailyQuizCallback examinationCallback;
    private DimensionManager.DimensionScoresCallback dimensionScoresCallback;

    private View ageCard;
    private TextView ageLabel;
    private View ageEditButton;
    private OptionListDialog ageDialog;
    private ImageView dialogIcon;
    private DimensionsView dimensionsView;

    private DimensionManager.DimensionsCallback dimensionsCallback;

    /**
     * Once showScores has run, later results from loadDimensions no longer replace the scores panel.
     * Only the dimensions list is refreshed.
     */
    private boolean scoresLoaded = false;
    /**
     * The last list onDimensions received; null until the first success. showCachedScores redraws
     * from it.
     */
    private List<Dimension> dimensionList;
    /**
     * Age in whole years, default 6; loadDimensions receives it as months, e.g. 6 becomes the
     * range 72 to 84.
     */
    private int age = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the view from the base class when it returns one, and inflates fragment_home only
        // when it returns null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        View statusBar = view.findViewById(R.id.status_bar);
        statusBar.setBackgroundResource(R.drawable.home_bg);
        // The status bar gets the home background and also serves as the title bar holding the app
        // name.
        titleBar = new BaseActivity.ActionBarHolder(statusBar);
        titleBar.setTitleRes(R.string.app_name);

        quizView = view.findViewById(R.id.quizzes);
        scoresContainer = view.findViewById(R.id.scores_container);
        ageText = view.findViewById(R.id.age);
        dimensionScoresView = view.findViewById(R.id.score);
        reminderView = view.findViewById(R.id.reminder);

        View loginButton = view.findViewById(R.id.click_to_login);
        // Corner radius of 15 dp, converted to pixels for the current display.
        DrawableUtils.setRoundedButtonBackground(loginButton, DisplayUtils.dpToPx(getContext(), 15.0F),
                getResources().getColor(R.color.app_normal));
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountManager.getInstance().runAfterLogin(getContext(), null);
            }
        });

        quizEntry = view.findViewById(R.id.quiz_entry);
        quizIcon = view.findViewById(R.id.quiz_status_icon);
        quizQuestionText = view.findViewById(R.id.quiz_question);

        quizEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ExaminationActivity.class);
                // Request code 1 is the one onActivityResult handles, and it reloads the quiz
                // afterwards.
                intent.putExtra("type", 2);
                intent.putExtra("title", getString(R.string.daliy_quiz));
                intent.putExtra("examination", examination);
                intent.putExtra("show_take_examination_again", false);
                startActivityForResult(intent, 1);
            }
        });

        recentCoursesView = view.findViewById(R.id.recents);
        recentCoursesView.refresh();
        recommendedCoursesView = view.findViewById(R.id.recommended);
        recommendedCoursesView.refresh();

        ageCard = view.findViewById(R.id.age_card);
        ageLabel = view.findViewById(R.id.age_label);
        ageEditButton = view.findViewById(R.id.edit_age);
        dialogIcon = view.findViewById(R.id.icon);
        dimensionsView = view.findViewById(R.id.dimensions);

        ageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ageEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and keeps it in ageDialog so onDimensions can
                // dismiss it once dimensions for the chosen age arrive.
                ageDialog = new OptionListDialog(getContext());
                AgeSelectorView selectorView = new AgeSelectorView(getContext());
                selectorView.setCurrentAge(age);
                selectorView.setCallback(new AgeSelectorView.OnAgeSelectedListener() {
                    @Override
                    public void onAgeSelected(int age) {
                        // The field is set before loading so that showAge in onDimensions labels
                        // the card with the new age.
                        HomeFragment.this.age = age;
                        // the score range is given in months of age
                        loadDimensions(true, age * 12, (age + 1) * 12);
                    }
                });
                ageDialog.addViewWithParams(selectorView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                ageDialog.addDivider();
                View close = ageDialog.addTextResource(R.string.close_dialog);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ageDialog.dismiss();
                    }
                });

                // The arrow points up while the dialog is open and turns down again in the cancel
                // listener.
                setDialogIcon(true);

                ageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // On cancel the reference is dropped so a later onDimensions has no dialog
                        // to dismiss.
                        ageDialog = null;
                        setDialogIcon(false);
                    }
                });

                ageDialog.show();
            }
        });

        // showAge makes the card visible, and the next line hides it again, so it stays hidden
        // until the first onDimensions calls showAge.
        showAge();
        ageCard.setVisibility(View.GONE);
        // The first dimensions load has no age range, since both bounds are null.
        loadDimensions(true, null, null);
        if (AccountManager.getInstance().isLoggedIn(true)) {
            loadDimensionScores();
            loadExamination();
        }
        return view;
    }

    /**
     * Fetches the daily quiz. On success it stores the result and shows the first quiz's question.
     * The status icon is hidden when synchronizedWithServer is null, shows ic_archive_to_server
     * when true and ic_to_server when false. Errors only show the network error.
     */
    private void loadExamination() {
        examinationCallback = new ExaminationsManager.DailyQuizCallback() {

            @Override
            public void onError(VolleyError error) {
                RequestManager.showNetworkError(error);
            }

            @Override
            public void onSuccess(final ExaminationResult result, final Boolean synchronizedWithServer) {
                // The result is applied through getUiHandler() rather than inside the callback, and
                // the fields it sets are read later by the quiz entry click.
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        examination = result;

                        List<Quiz> quizzes = result.getQuizzes();
                        // With no quizzes the entry is hidden, but quizView keeps whatever
                        // visibility it already had.
                        if (!ListUtils.isEmpty(quizzes)) {
                            quizView.setVisibility(View.VISIBLE);

                            quizEntry.setVisibility(View.VISIBLE);
                            Quiz quiz = quizzes.get(0);
                            quizQuestionText.setText(quiz.getQuestion());

                            if (synchronizedWithServer == null) {
                                quizIcon.setVisibility(View.GONE);
                            } else {
                                quizIcon.setVisibility(View.VISIBLE);
                                quizIcon.setImageResource(synchronizedWithServer ? R.drawable.ic_archive_to_server :
                                        R.drawable.ic_to_server);
                            }
                        } else {
                            quizEntry.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        ExaminationsManager.getInstance().getDailyQuiz(examinationCallback);
    }

    /**
     * Fetches scores for id 1 and, on the UI thread, shows quizView and passes the list to
     * showScores, which sets scoresLoaded.
     */
    private void loadDimensionScores() {
        dimensionScoresCallback = new DimensionManager.DimensionScoresCallback() {

            @Override
            public void onError(VolleyError error) {
                RequestManager.showNetworkError(error);
            }

            @Override
            public void onScores(final List<Dimension> dimensions) {
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        quizView.setVisibility(View.VISIBLE);

                        showScores(dimensions);
                    }
                });
            }
        };
        DimensionManager.getInstance().fetchDimensionScores(1L, dimensionScoresCallback);
    }

    /**
     * Loads dimensions for an optional month range; a showProgress of false skips the progress
     * indicator, as reloadAge does. The error path hides progress on the UI thread, and success
     * updates the age card, the dimensions list and, before the first showScores, the scores
     * panel.
     */
    private void loadDimensions(final boolean showProgress, final Integer monthOfAgeStart, final Integer monthOfAgeEnd) {
        if (showProgress) {
            showProgress();
        }
        dimensionsCallback = new DimensionManager.DimensionsCallback() {

            @Override
            public void onError(VolleyError error) {
                RequestManager.showNetworkError(error);
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onDimensions(final List<Dimension> list) {
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            hideProgress();
                            // Closes the age dialog once the dimensions for the picked age have
                            // arrived.
                            if (ageDialog != null) {
                                ageDialog.dismiss();
                            }
                            quizView.setVisibility(View.VISIBLE);
                            HomeFragment.this.dimensionList = list;
                            showAge();
                            dimensionsView.setVisibility(View.VISIBLE);
                            dimensionsView.setList(list);

                            // Dimension data fills the scores panel only until showScores has run
                            // once, whether from here, from loadDimensionScores or from
                            // showCachedScores.
                            if (!scoresLoaded) {
                                showScores(list);
                            }
                        } catch (Throwable t) {
                            Logger.logWarning("HomeFragment", Log.getStackTraceString(t));
                        }
                    }
                });
            }
        };
        DimensionManager.getInstance().fetchDimensions(1L, monthOfAgeStart, monthOfAgeEnd, dimensionsCallback);
    }

    /**
     * Label text comes from AgeSelectorView.getAgeLabelRes for the current age field, not from the
     * active baby.
     */
    private void showAge() {
        ageCard.setVisibility(View.VISIBLE);
        ageLabel.setText(getString(AgeSelectorView.getAgeLabelRes(age)));
    }

    /**
     * Reads the active baby's age; with an age of 3 the text becomes the home_my_age_unknown
     * string followed by "(3岁)". Without an active baby or age, the string is shown alone.
     */
    private void updateAgeText() {
        Baby baby = BabyManager.getInstance().getActiveBaby();
        Integer age;
        if (baby != null) {
            age = baby.getAge();
        } else {
            age = null;
        }

        String ageDesText = getString(R.string.home_my_age_unknown);
        if (age != null) {
            ageText.setText(ageDesText + "(" + age + "岁)");
        } else {
            ageText.setText(ageDesText);
        }
    }

    /**
     * A non-empty list shows the panel with the refreshed age text passed along to the scores
     * view; an empty list hides the panel. scoresLoaded is set in both cases.
     */
    private void showScores(final List<Dimension> dimensions) {
        if (!ListUtils.isEmpty(dimensions)) {
            scoresContainer.setVisibility(View.VISIBLE);

            updateAgeText();

            dimensionScoresView.setScores(dimensions, ageText.getText().toString());
        } else {
            scoresContainer.setVisibility(View.GONE);
        }
        scoresLoaded = true;
    }

    /**
     * True shows the up arrow, false the down arrow.
     */
    private void setDialogIcon(boolean up) {
        dialogIcon.setImageResource(up ? R.drawable.ic_up : R.drawable.ic_down);
    }

    private void updateReminder() {
        // Visible only when ExaminationsManager reports a submission.
        reminderView.setVisibility(ExaminationsManager.getInstance().hasSubmitted() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Age text is read again from the active baby on every resume.
        updateAgeText();
        if (AccountManager.getInstance().isLoggedIn(true)) {
            // Dimension scores are reloaded on resume only while the manager's loading flag is set
            // and the user is logged in.
            if (DimensionManager.getInstance().loading) {
                loadDimensionScores();
            }
        }
        updateReminder();
    }

    /**
     * Uses the active baby's valid age and reloads dimensions for that year's months without the
     * progress indicator; with no active baby nothing changes.
     */
    public void reloadAge(List<Baby> list) {
        Baby baby = BabyManager.getInstance().getActiveBaby();
        if (baby != null) {
            int age = baby.getValidAge();
            this.age = age;
            loadDimensions(false, age * 12, (age + 1) * 12);
        }
    }

    /**
     * Unlike onCreateView, this reloads scores and the quiz without checking the login state.
     */
    public void refresh() {
        loadDimensionScores();
        loadExamination();
        updateReminder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result dialog appears only when the activity returned "synchronized_in_server" as
        // true and a submission exists; the quiz reloads whatever the result code.
        if (requestCode == 1) {
            if (data != null && data.getBooleanExtra("synchronized_in_server", false)
                    && ExaminationsManager.getInstance().hasSubmitted()) {
                ExaminationsManager.getInstance().showResultDialog(getContext());
            }
            loadExamination();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Redraws the scores from the last list loadDimensions received, and always hides the quiz entry.
     */
    public void showCachedScores() {
        // dimensionList is null before the first onDimensions, and this call also sets
        // scoresLoaded, so later dimension results stop replacing the scores.
        showScores(dimensionList);
        quizEntry.setVisibility(View.GONE);
    }
}
