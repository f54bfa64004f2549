/*
 * Gathers a baby's name, birthday and gender, where birthday and gender come from dialogs opened
 * by tapping their fields, and saves them through BabyManager once login is handled by
 * AccountManager. For logged-out users a login hint opens LoginActivity with request code 1; when
 * login succeeds, onActivityResult either hides the hint or finishes if a baby is already active.
 * The gender choice is kept in an Integer field instead of being read back from the text. Every UI
 * step of the save is posted to the main handler, and both reply branches call hideLoading to
 * balance the earlier showLoading.
 */
package me.pellera.android.activity.baby;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import app.baby.BabyManager.AddBabyListener;
import app.dialog.DatePickerDialog;
import app.dialog.DatePickerDialog.DatePickerListener;
import app.dialog.OptionListDialog;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.LabelTextWatcher;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.LoginActivity;
import me.pellera.android.view.OptionsView;

/**
 * Collects name, birthday and gender. Saving runs through runAfterLogin. On success it runs
 * BabyManager's pending callback and then finishes.
 */
public class AddBabyInfoActivity extends BaseActivity {

    /**
     * Writes the chosen date into birthdayEdit as year-month-day with no zero padding. The
     * birthday touch handler parses that text back to seed the next picker. If the activity is
     * already gone, the picker is left open.
     */
    private static class BirthdayPickerUpdater implements DatePickerListener {

        private WeakReference<AddBabyInfoActivity> activityRef;

        BirthdayPickerUpdater(AddBabyInfoActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DatePickerDialog picker) {

        }

        @Override
        public void onDateSelected(DatePickerDialog picker, int year, int monthOfYear,
                        int dayOfMonth) {
            AddBabyInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.birthdayEdit.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
            picker.dismiss();

        }

    }

    private TextView nameLabel;
    private EditText nameEdit;

    private TextView birthdayLabel;
    private EditText birthdayEdit;

    private TextView genderLabel;
    private EditText genderEdit;

    private Button saveButton;
    private View loginHint;

    /**
     * Null until a gender option is picked, then 1 for the boy option or 0 for the girl option.
     * submitBabyInfo refuses to save while it is null.
     */
    private Integer gender;
    /**
     * Replaced with a new runnable on every submit that passes validation.
     */
    private Runnable pendingSave;
    /**
     * Holds the listener while its request is in flight; each reply branch clears it.
     */
    private AddBabyListener pendingCallback;

    /**
     * Used after a successful save and when login returns with a baby already active.
     */
    private void dismissAndFinish() {
        BabyManager.getInstance().runPendingCallback();
        finish();
    }

    /**
     * Checks birthday, then gender, then name, stopping at the first one missing and showing its
     * hint.
     */
    private void submitBabyInfo() {
        final String birthday = birthdayEdit.getText().toString();
        if (StringUtils.isBlank(birthday)) {
            showMessageById(R.string.hint_enter_baby_birthday);
            return;
        }

        if (gender == null) {
            showMessageById(R.string.hint_enter_baby_gender);
            return;
        }

        final String name = nameEdit.getText().toString();
        if (StringUtils.isBlank(name)) {
            showMessageById(R.string.hint_enter_baby_name);
            return;
        }

        // The save is wrapped so that runAfterLogin can run it. Its body is reposted to the main
        // handler, so showLoading and the request start on the main thread whatever thread runs
        // pendingSave.
        pendingSave = new Runnable() {

            @Override
            public void run() {
                AddBabyInfoActivity.this.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        AddBabyInfoActivity.this.showLoading();

                        Baby baby = new Baby();
                        baby.setName(name);
                        baby.setBirthdayWithString(birthday);
                        // Reads the gender field when the posted task runs, not when the button
                        // was pressed, so a pick made in between is the value that gets saved.
                        baby.setGender(gender);

                        pendingCallback = new AddBabyListener() {

                            @Override
                            public void onAdded(List<Baby> babies) {
                                AddBabyInfoActivity.this.getMainHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        AddBabyInfoActivity.this.hideLoading();
                                        dismissAndFinish();
                                    }

                                });

                                pendingCallback = null;
                            }

                            @Override
                            public void onError(VolleyError error) {
                                RequestManager.showNetworkError(error);
                                AddBabyInfoActivity.this.getMainHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        AddBabyInfoActivity.this.hideLoading();
                                    }

                                });

                                pendingCallback = null;
                            }

                        };

                        BabyManager.getInstance().addBaby(baby, pendingCallback);
                    }

                });
            }

        };

        AccountManager.getInstance().runAfterLogin(this, pendingSave);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: returning from LoginActivity
        if (requestCode == 1) {
            // Only RESULT_OK is acted on. With no active baby the hint is hidden and the user
            // stays to fill in the form; with one already active, the pending callback runs and
            // the screen closes. Other results for code 1 are ignored, and other request codes go
            // to the superclass.
            if (resultCode == Activity.RESULT_OK) {
                if (BabyManager.getInstance().getActiveBaby() == null) {
                    loginHint.setVisibility(View.GONE);
                } else {
                    dismissAndFinish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarHolder barHolder = super.setContentViewWithToolbar(R.layout.activity_addbabyinfo);
        barHolder.setTitleRes(R.string.hint_enter_baby_info);
        // Uses the close icon instead of the arrow, still routed through handleBackPress.
        barHolder.setCloseAction(this);

        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        nameLabel = (TextView)findViewById(R.id.label_name);
        nameEdit = (EditText)findViewById(R.id.edit_name);

        nameEdit.addTextChangedListener(new LabelTextWatcher(nameLabel));

        birthdayLabel = (TextView)findViewById(R.id.label_birthday);
        birthdayEdit = (EditText)findViewById(R.id.edit_birthday);

        birthdayEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    DatePickerDialog picker = new DatePickerDialog(AddBabyInfoActivity.this);

                    // Seeds the picker from the field's current text. When parsing,
                    // SimpleDateFormat ignores the count of pattern letters, so "2021-3-7" parses
                    // as well. Calendar months start at 0, so March gives 2 and setDate receives
                    // 3. Blank or unparseable text throws ParseException, and the picker keeps its
                    // own default date.
                    String birthdayString = birthdayEdit.getText().toString();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date date = format.parse(birthdayString);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);

                        picker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                                        cal.get(Calendar.DAY_OF_MONTH));

                    } catch (ParseException e) {
                    }

                    picker.setListener(new BirthdayPickerUpdater(AddBabyInfoActivity.this));
                    picker.show();

                    return true;
                }
                return false;
            }
        });

        birthdayEdit.addTextChangedListener(new LabelTextWatcher(birthdayLabel));

        genderLabel = (TextView)findViewById(R.id.label_gender);
        genderEdit = (EditText)findViewById(R.id.edit_gender);

        genderEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final OptionListDialog optionDialog = new OptionListDialog(
                                    AddBabyInfoActivity.this);
                    OptionsView optionsView = new OptionsView(AddBabyInfoActivity.this);

                    optionsView.setTitle(R.string.title_gender);

                    List<OptionsView.Option> options = new ArrayList<OptionsView.Option>();

                    Resources res = AddBabyInfoActivity.this.getResources();
                    // Each option carries a numeric value, boy 1 and girl 0, which the selection
                    // listener stores in gender alongside the label text.
                    options.add(new OptionsView.Option(res.getString(R.string.label_gender_boy),
                                    Integer.valueOf(1)));
                    options.add(new OptionsView.Option(res.getString(R.string.label_gender_girl),
                                    Integer.valueOf(0)));

                    optionsView.populateOptions(gender, options);

                    optionsView.setOnOptionSelectedListener(
                                    new OptionsView.OnOptionSelectedListener() {

                                        @Override
                                        public void onOptionSelected(
                                                        OptionsView.Option selectedOption) {
                                            genderEdit.setText(selectedOption.label);
                                            gender = (Integer)selectedOption.value;
                                            optionDialog.dismiss();
                                        }
                                    });

                    optionDialog.addView(optionsView);
                    optionDialog.addDivider();

                    // The cancel row only closes the dialog, leaving the text and gender
                    // unchanged.
                    optionDialog.addTextResource(R.string.label_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            optionDialog.dismiss();
                        }

                    });

                    optionDialog.show();
                    return true;
                }
                return false;
            }
        });

        genderEdit.addTextChangedListener(new LabelTextWatcher(genderLabel));

        saveButton = (Button)findViewById(R.id.btn_addbaby_next);
        DrawableUtils.setRoundedButtonBackground(saveButton,
                        DisplayUtils.dpToPx(this, 25.0F),
                        this.getResources().getColor(R.color.blue));

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitBabyInfo();
            }
        });

        loginHint = findViewById(R.id.page_hint);

        // Logged-in users never see the hint, and it gets no click listener. Otherwise tapping the
        // hint starts LoginActivity with passive set to false and request code 1, which
        // onActivityResult matches.
        if (AccountManager.getInstance().isLoggedIn()) {
            loginHint.setVisibility(View.GONE);
        } else {
            loginHint.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddBabyInfoActivity.this, LoginActivity.class);
                    intent.putExtra("passive", false);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

}
