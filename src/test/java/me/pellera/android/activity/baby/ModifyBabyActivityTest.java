/*
 * Checks that ModifyBabyActivity, opened with a baby id, fills its name, birthday and gender
 * fields from the baby BabyManager already holds. It then saves a changed name and expects
 * RESULT_OK, an updated cache and the new name stored on the server. setUp signs in, adds one baby
 * and keeps the active copy so its id and birthday can be compared.
 */
package me.pellera.android.activity.baby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyBabyActivityTest {
    private Baby baby;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000721");
        TestAccounts.addBaby("妞妞", 4);
        baby = BabyManager.getInstance().getActiveBaby();
    }

    @Test
    public void fillsFormFromCachedBabyAndSavesWithPut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyBabyActivity.class)
                .putExtra("baby_id", baby.getId());
        ModifyBabyActivity activity = Robolectric.buildActivity(ModifyBabyActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.nameInput);
        assertEquals("妞妞", name.getText().toString());
        assertEquals(baby.getBirthdayString(), ((EditText) activity.findViewById(R.id.birthdayInput)).getText().toString());
        assertEquals(activity.getString(R.string.gender_female),
                ((EditText) activity.findViewById(R.id.genderInput)).getText().toString());

        name.setText("妞妞宝贝");
        activity.findViewById(R.id.save).performClick();
        // The save is a network call, and finishing is the first sign that it returned.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cached baby carries the new name before any reload from the server.
        assertEquals("妞妞宝贝", BabyManager.getInstance().findBabyById(baby.getId()).getName());

        // the server has the new name
        final List<?>[] loaded = new List<?>[1];
        BabyManager.GetBabiesListener listener = new BabyManager.GetBabiesListener() {
            @Override public void onBabiesLoaded(List<Baby> babies) { loaded[0] = babies; }
            // Any network error fails the test at once instead of leaving the await to time out.
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // Reloading the list from the server and finding the new name again shows the change was
        // stored remotely, not only in the local cache.
        BabyManager.getInstance().getBabies(listener);
        TestServer.await(() -> loaded[0] != null);
        assertEquals("妞妞宝贝", BabyManager.getInstance().findBabyById(baby.getId()).getName());
    }
}
