/*
 * Collects a baby's name, birthday, gender and relationship; the last three are filled only
 * through picker dialogs opened by tapping the fields. The save button validates all four fields
 * before building a Baby, while the add-later text and the layout's back image submit a
 * placeholder instead. Both paths go through saveBaby, which shows the loading dialog and then, on
 * success, returns RESULT_OK and finishes, or on failure reports the network error and keeps the
 * screen open.
 */
package me.pellera.android.activity.baby;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.baby.Baby;
import app.baby.BabyManager;
import app.baby.BabyManager.AddBabyListener;
import app.dialog.DatePickerDialog;
import app.dialog.DatePickerDialog.DatePickerListener;
import app.dialog.GenderPickerDialog;
import app.dialog.GenderPickerDialog.GenderPickerListener;
import app.dialog.ParentPickerDialog;
import app.dialog.ParentPickerDialog.RelationSelectListener;
import app.log.RequestManager;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;

public class AddBabyActivity extends BaseActivity {

    private static class BirthdayFieldListener implements DatePickerListener {

        /**
         * The weak reference keeps the open picker from holding the activity in memory. If the
         * activity is already gone, the selection is dropped and the picker stays open.
         */
        private WeakReference<AddBabyActivity> activityRef;

        BirthdayFieldListener(AddBabyActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DatePickerDialog picker) {

        }

        @Override
        public void onDateSelected(DatePickerDialog picker, int year, int monthOfYear,
                        int dayOfMonth) {
            AddBabyActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Writes year-month-day with no zero padding, so 2021, 3 and 7 give "2021-3-7". The
            // month is written exactly as the picker passes it.
            activity.birthdayEdit.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
            picker.dismiss();

        }

    }

    /**
     * Copies the picker's gender text straight into genderEdit. validateAndSubmit later maps that
     * text to a number.
     */
    private static class GenderFieldListener implements GenderPickerListener {

        private WeakReference<AddBabyActivity> activityRef;

        GenderFieldListener(AddBabyActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(GenderPickerDialog picker) {

        }

        @Override
        public void onGenderSelected(GenderPickerDialog picker, String gender) {
            AddBabyActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.genderEdit.setText(gender);
            picker.dismiss();
        }

    }

    /**
     * Copies the picker's label into relationEdit, which validateAndSubmit later turns into a
     * relationship value with Baby.relationshipFromText.
     */
    private static class RelationFieldListener implements RelationSelectListener {

        private WeakReference<AddBabyActivity> activityRef;

        RelationFieldListener(AddBabyActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(ParentPickerDialog picker) {
        }

        @Override
        public void onConfirm(ParentPickerDialog picker, String label) {
            AddBabyActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.relationEdit.setText(label);
            picker.dismiss();
        }

    }

    private EditText nameEdit;
    private EditText genderEdit;
    private EditText birthdayEdit;
    private EditText relationEdit;
    private Button saveButton;

    /**
     * Holds the listener while its request is in flight; each reply branch clears it.
     */
    private AddBabyListener pendingCallback;

    /**
     * Shows loading before the request so that hideLoading in either branch brings the count back
     * down. The UI work is posted to the main handler, so it runs there whatever thread delivers
     * the reply. Because onDestroy clears that handler, a reply arriving after destruction neither
     * hides the dialog nor finishes the activity.
     */
    private void saveBaby(Baby baby) {
        showLoading();

        pendingCallback = new AddBabyListener() {

            @Override
            public void onAdded(List<Baby> babies) {
                AddBabyActivity.this.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        AddBabyActivity.this.hideLoading();

                        AddBabyActivity.this.setResult(Activity.RESULT_OK);
                        AddBabyActivity.this.finish();
                    }

                });

                pendingCallback = null;
            }

            @Override
            public void onError(VolleyError error) {
                RequestManager.showNetworkError(error);
                AddBabyActivity.this.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        AddBabyActivity.this.hideLoading();
                    }

                });

                pendingCallback = null;
            }
        };

        BabyManager.getInstance().addBaby(baby, pendingCallback);
    }

    /**
     * Checks name, then birthday, gender and relation, and stops at the first blank field with
     * that field's own hint. Only when all four are filled does it build and save a Baby.
     */
    private void validateAndSubmit() {
        String name = nameEdit.getText().toString();
        if (StringUtils.isBlank(name)) {
            showMessageById(R.string.hint_enter_baby_name);
            return;
        }

        String birthdayString = birthdayEdit.getText().toString();
        if (StringUtils.isBlank(birthdayString)) {
            showMessageById(R.string.hint_enter_baby_birthday);
            return;
        }

        String gender = genderEdit.getText().toString();
        if (StringUtils.isBlank(gender)) {
            showMessageById(R.string.hint_enter_baby_gender);
            return;
        }

        String relation = relationEdit.getText().toString();
        if (StringUtils.isBlank(relation)) {
            showMessageById(R.string.hint_enter_baby_relation);
            return;
        }

        Baby baby = new Baby();
        baby.setName(name);
        baby.setBirthdayWithString(birthdayString);
        // The literal 男 gives 1; any other non-blank gender text gives 0.
        baby.setGender(gender.equals("男") ? 1 : 0);
        baby.setRelationship(Baby.relationshipFromText(relation));

        saveBaby(baby);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarHolder barHolder = super.setContentViewWithToolbar(R.layout.activity_add_baby);
        barHolder.setTitleRes(R.string.hint_enter_baby_info);

        // Must run after setContentViewWithToolbar, whose own background would otherwise replace
        // this white one.
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        nameEdit = (EditText)findViewById(R.id.edit_name);

        birthdayEdit = (EditText)findViewById(R.id.edit_birthday);

        // Only the finger-up event opens a picker and is consumed, so each tap opens one new
        // dialog. Other touch events return false and reach the field's own handling.
        birthdayEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DatePickerDialog picker = new DatePickerDialog(AddBabyActivity.this);
                    picker.setListener(new BirthdayFieldListener(AddBabyActivity.this));
                    picker.show();

                    return true;
                }
                return false;
            }
        });

        genderEdit = (EditText)findViewById(R.id.edit_gender);

        genderEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    GenderPickerDialog picker = new GenderPickerDialog(AddBabyActivity.this);
                    picker.setListener(new GenderFieldListener(AddBabyActivity.this));
                    picker.show();

                    return true;
                }
                return false;
            }
        });

        relationEdit = (EditText)findViewById(R.id.edit_relation);

        relationEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ParentPickerDialog picker = new ParentPickerDialog(AddBabyActivity.this);
                    picker.setListener(new RelationFieldListener(AddBabyActivity.this));
                    picker.show();

                    return true;
                }
                return false;
            }
        });

        saveButton = (Button)findViewById(R.id.btn_addbaby_create);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // saves a placeholder baby (state -1) so the step can be skipped
        class AddLaterAction implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Only the state is set on this Baby before it is saved.
                Baby baby = new Baby();
                baby.setState(-1);
                saveBaby(baby);
            }

        }

        // One instance serves both the add-later text and the back image found by actionbar_back,
        // so either one skips entry by saving the placeholder. The hardware back key still goes
        // through handleBackPress instead.
        AddLaterAction addLaterAction = new AddLaterAction();

        TextView addLaterButton = (TextView)findViewById(R.id.btn_add_later);
        ImageView backButton = (ImageView)findViewById(R.id.actionbar_back);

        addLaterButton.setOnClickListener(addLaterAction);
        backButton.setOnClickListener(addLaterAction);
    }

}
