/*
 * Lets the user create a baby record or edit an existing one. onCreate reads an optional baby_id
 * extra, looks that Baby up through BabyManager and fills the name, birthday and gender fields
 * from it. Birthday and gender are chosen in dialogs that open on touch-up, and the gender dialog
 * stores its choice in a field that saveBaby reads later. saveBaby checks the inputs, builds a new
 * Baby and sends it to BabyManager as an add or an update, depending on whether it has an id. The
 * listener posts back to the main handler to hide the loading indicator and, on success, finishes
 * with RESULT_OK.
 */
package me.pellera.android.activity.baby;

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

import app.baby.Baby;
import app.baby.BabyManager;
import app.dialog.DatePickerDialog;
import app.dialog.OptionListDialog;
import app.log.RequestManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.LabelTextWatcher;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.view.OptionsView;

public class ModifyBabyActivity extends BaseActivity {

	private TextView nameLabel;
	private EditText nameInput;
	private TextView birthdayLabel;
	private EditText birthdayInput;
	private TextView genderLabel;
	private EditText genderInput;
	private Button saveButton;

	/**
	 * Null means add mode; onCreate maps the -1 default of the extra to null.
	 */
	private Long babyId;
	private Baby baby;
	/**
	 * Value of the chosen gender: the dialog offers 1 for male and 0 for female. It stays null
	 * until it is loaded or picked, and saveBaby refuses to save while it is null.
	 */
	private Integer gender;
	/**
	 * Each in-flight request's listener is kept here, and each of its branches clears the field
	 * when it completes.
	 */
	private BabyManager.AddBabyListener addCallback;
	private BabyManager.UpdateBabyListener updateCallback;

	/**
	 * Holds the activity only through a weak reference, so an open dialog does not keep it from
	 * being collected; if it is gone, the picked date is dropped.
	 */
	private static class DateSetListener implements DatePickerDialog.DatePickerListener {

		private WeakReference<ModifyBabyActivity> activityRef;

		DateSetListener(ModifyBabyActivity activity) {
			activityRef = new WeakReference<ModifyBabyActivity>(activity);
		}

		@Override
		public void onDateSelected(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
			ModifyBabyActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Writes year-month-day without zero padding, so 2020, 3, 7 becomes "2020-3-7".
			StringBuilder builder = new StringBuilder();
			builder.append(year);
			builder.append("-");
			builder.append(monthOfYear);
			builder.append("-");
			builder.append(dayOfMonth);
			activity.birthdayInput.setText(builder.toString());
			dialog.dismiss();
		}

		@Override
		public void onCancel(DatePickerDialog dialog) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to -1 when the extra is absent; the comparison unboxes the Long.
		babyId = getIntent().getLongExtra("baby_id", -1);
		if (babyId == -1) {
			babyId = null;
		} else {
			// Edit mode: seeding gender lets the dialog mark the current choice, and lets saveBaby
			// pass its gender check without the dialog being reopened.
			baby = BabyManager.getInstance().findBabyById(babyId);
			gender = baby.getGender();
		}
		setContentViewWithToolbar(R.layout.activity_modify_baby).setBackAction(this);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		if (babyId == null) {
			getActionBarHolder().setTitleRes(R.string.title_add_baby);
		} else {
			getActionBarHolder().setTitleRes(R.string.title_update_baby);
		}

		nameLabel = (TextView) findViewById(R.id.nameLabel);
		nameInput = (EditText) findViewById(R.id.nameInput);
		nameInput.addTextChangedListener(new LabelTextWatcher(nameLabel));

		birthdayLabel = (TextView) findViewById(R.id.birthdayLabel);
		birthdayInput = (EditText) findViewById(R.id.birthdayInput);
		birthdayInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only touch-up opens the dialog; returning true consumes that event, and every
				// other action returns false so the field handles it as usual.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DatePickerDialog dialog = new DatePickerDialog(ModifyBabyActivity.this);
					String currentBirthdayValue = birthdayInput.getText().toString();
					SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
					// Seeds the dialog from the field's current text, turning Calendar's
					// zero-based month into a one-based value. Empty or unparsable text raises
					// ParseException, and the dialog keeps its own default date.
					try {
						Date currentBirthday = dateFormatter.parse(currentBirthdayValue);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentBirthday);
						dialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DAY_OF_MONTH));
					} catch (ParseException e) {
						// ignore
					}
					dialog.setListener(new DateSetListener(ModifyBabyActivity.this));
					dialog.show();
					return true;
				}
				return false;
			}
		});
		birthdayInput.addTextChangedListener(new LabelTextWatcher(birthdayLabel));

		genderLabel = (TextView) findViewById(R.id.genderLabel);
		genderInput = (EditText) findViewById(R.id.genderInput);
		genderInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final OptionListDialog dialog = new OptionListDialog(ModifyBabyActivity.this);
					OptionsView optionsView = new OptionsView(ModifyBabyActivity.this);
					optionsView.setTitle(R.string.field_gender);
					List<OptionsView.Option> options = new ArrayList<OptionsView.Option>();
					Resources resources = getResources();
					// populateOptions gets the current gender, possibly null, alongside these two
					// options.
					options.add(new OptionsView.Option(resources.getString(R.string.gender_male), 1));
					options.add(new OptionsView.Option(resources.getString(R.string.gender_female), 0));
					optionsView.populateOptions(gender, options);
					optionsView.setOnOptionSelectedListener(new OptionsView.OnOptionSelectedListener() {
						@Override
						public void onOptionSelected(OptionsView.Option option) {
							genderInput.setText(option.label);
							// The label goes into the field for display, while the numeric value
							// is what saveBaby sends.
							gender = (Integer) option.value;
							dialog.dismiss();
						}
					});
					dialog.addView(optionsView);
					dialog.addDivider();
					View closeButton = dialog.addTextResource(R.string.action_close);
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return true;
				}
				return false;
			}
		});
		genderInput.addTextChangedListener(new LabelTextWatcher(genderLabel));

		// In edit mode, fills every field from the loaded baby.
		if (babyId != null) {
			nameInput.setText(baby.getName());
			birthdayInput.setText(baby.getBirthdayString());
			genderInput.setText(baby.getGenderText(getResources()));
		}

		saveButton = (Button) findViewById(R.id.save);
		// 25 dp converted to pixels for the rounded corner, drawn in the theme colour.
		int cornerRadius = DisplayUtils.dpToPx(this, 25);
		int color = getResources().getColor(R.color.theme);
		DrawableUtils.setRoundedButtonBackground(saveButton, cornerRadius, color);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBaby();
			}
		});
	}

	/**
	 * Saves the baby.
	 */
	private void saveBaby() {
		// Checks run in the order birthday, gender, name; the first one that fails shows its
		// prompt and stops the save.
		String birthday = birthdayInput.getText().toString();
		if (StringUtils.isBlank(birthday)) {
			showMessageById(R.string.prompt_birthday_required);
			return;
		}
		if (gender == null) {
			showMessageById(R.string.prompt_gender_required);
			return;
		}
		final String name = nameInput.getText().toString();
		if (StringUtils.isBlank(name)) {
			showMessageById(R.string.prompt_baby_name_required);
			return;
		}

		Baby babyToSave = new Baby();
		if (babyId == null) {
			// In add mode with an active baby, its id and relationship are copied, so the id check
			// below takes the update branch. Only when there is no active baby does the id stay
			// null and addBaby get called.
			Baby activeBaby = BabyManager.getInstance().getActiveBaby();
			if (activeBaby != null) {
				babyToSave.setId(activeBaby.getId());
				babyToSave.setRelationship(activeBaby.getRelationship());
			}
		} else {
			babyToSave.setId(babyId);
			babyToSave.setRelationship(baby.getRelationship());
		}
		babyToSave.setName(name);
		babyToSave.setBirthdayWithString(birthday);
		babyToSave.setGender(gender);
		// Every listener branch below posts hideLoading to the main handler, so the indicator is
		// cleared on the UI thread on both success and error.
		showLoading();
		if (babyToSave.getId() == null) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(ModifyBabyActivity.class.getSimpleName(), "add baby");
			}
			addCallback = new BabyManager.AddBabyListener() {

				@Override
				public void onError(VolleyError error) {
					RequestManager.showNetworkError(error);
					getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							hideLoading();
						}
					});
					addCallback = null;
				}

				@Override
				public void onAdded(List<Baby> addedBabies) {
					getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							hideLoading();
							setResult(RESULT_OK);
							finish();
						}
					});
					addCallback = null;
				}
			};
			BabyManager.getInstance().addBaby(babyToSave, addCallback);
		} else {
			updateCallback = new BabyManager.UpdateBabyListener() {

				@Override
				public void onError(VolleyError error) {
					RequestManager.showNetworkError(error);
					getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							hideLoading();
						}
					});
					updateCallback = null;
				}

				@Override
				public void onSaved() {
					getMainHandler().post(new Runnable() {

						@Override
						public void run() {
							hideLoading();
							// After a successful update, copies the saved values into the cached
							// Baby object and sets its state to 1. That object is the edited baby,
							// or the active baby when the screen was in add mode.
							Baby modifyingBaby = baby;
							if (modifyingBaby == null) {
								modifyingBaby = BabyManager.getInstance().getActiveBaby();
							}
							if (modifyingBaby != null) {
								modifyingBaby.setState(1);
								modifyingBaby.setName(name);
								modifyingBaby.setBirthdayWithString(birthday);
								modifyingBaby.setGender(gender);
							}
							setResult(RESULT_OK);
							finish();
						}
					});
					updateCallback = null;
				}
			};
			BabyManager.getInstance().updateBaby(babyToSave, updateCallback);
		}
	}
}
