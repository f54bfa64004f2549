/*
 * Checks the add-baby screen in two passes. "Add later" finishes with RESULT_OK and leaves no
 * active baby. A filled-in form saves a baby whose name, birthday, gender and relationship match
 * the chosen values.
 */
package me.pellera.android.activity.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class AddBabyActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000711");
    }

    @Test
    public void addLaterKeepsPlaceholderAndSavePostsPickedGenderAndRelation() {
        // The first instance only tests the skip path; a second, fresh instance is built for the
        // form.
        AddBabyActivity later = Robolectric.buildActivity(AddBabyActivity.class).setup().get();
        later.findViewById(R.id.btn_add_later).performClick();
        TestServer.await(later::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());
        // Skipping creates no baby, so none becomes active.
        assertNull(BabyManager.getInstance().getActiveBaby());

        AddBabyActivity activity = Robolectric.buildActivity(AddBabyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("乐乐");
        // Passing 2020, 11, 20 gives the birthday string "2020-11-20", so the month appears as
        // passed.
        TestViews.pickDate(activity.findViewById(R.id.edit_birthday), 2020, 11, 20);
        TestViews.touch(activity.findViewById(R.id.edit_gender));
        Dialog gender = ShadowDialog.getLatestDialog();
        ((WheelPicker) gender.findViewById(R.id.picker_gender)).setSelectedItemPosition(1);
        gender.findViewById(R.id.confirm).performClick();
        assertEquals("男", ((EditText) activity.findViewById(R.id.edit_gender)).getText().toString());
        TestViews.touch(activity.findViewById(R.id.edit_relation));
        // Confirming the relation dialog without moving the wheel keeps its first choice, which is
        // saved as relationship 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        activity.findViewById(R.id.btn_addbaby_create).performClick();
        // Creating the baby goes through the server, so the screen finishes only after the save.
        TestServer.await(activity::isFinishing);
        Baby baby = BabyManager.getInstance().getActiveBaby();
        assertEquals("乐乐", baby.getName());
        assertEquals("2020-11-20", baby.getBirthdayString());
        assertEquals(1, baby.getGender());
        assertEquals(0, baby.getRelationship());
    }
}
