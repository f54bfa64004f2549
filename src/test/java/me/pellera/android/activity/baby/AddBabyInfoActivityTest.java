/*
 * Drives the add-baby flow end to end against the test server. A plain page asks BabyManager to
 * ensure a baby before running an action, and that request opens AddBabyInfoActivity. The form is
 * filled and saved while signed out, which detours through LoginActivity. After an SMS-code login
 * the save completes, the form finishes and the waiting action runs. The new baby then becomes the
 * active one.
 */
package me.pellera.android.activity.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.lang.ref.Reference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.R;
import me.pellera.android.activity.LoginActivity;
import server.ApiServer;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class AddBabyInfoActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        // Starting signed out is what sends the save through the login screen; with an account
        // already present the login intent asserted below would never be started.
        AccountManager.getInstance().logout();
    }

    @Test
    public void saveLogsInFirstThenPostsBabyAndRunsTheActionThatWaited() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        final boolean[] ran = new boolean[1];
        Runnable action = () -> ran[0] = true;
        BabyManager.getInstance().ensureBabyThen(page, action);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(AddBabyInfoActivity.class.getName(), intent.getComponent().getClassName());

        AddBabyInfoActivity activity = Robolectric.buildActivity(AddBabyInfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("豆豆");
        // The month is one-based here: 2019, 3, 7 is expected back as "2019-03-07".
        TestViews.pickDate(activity.findViewById(R.id.edit_birthday), 2019, 3, 7);
        activity.findViewById(R.id.btn_addbaby_next).performClick();
        // The first click has no gender chosen, so it must stop at a hint toast instead of saving.
        assertEquals(activity.getString(R.string.hint_enter_baby_gender), ShadowToast.getTextOfLatestToast());
        TestViews.touch(activity.findViewById(R.id.edit_gender));
        TestViews.tapInDialog(activity.getString(R.string.label_gender_boy));
        activity.findViewById(R.id.btn_addbaby_next).performClick();

        // logged out: the save waits for a login
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(ran[0]);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login).setup();
        LoginActivity loginPage = controller.get();
        ((EditText) loginPage.findViewById(R.id.username_input)).setText("13900000701");
        loginPage.findViewById(R.id.action_button).performClick();
        // The code is sent asynchronously, so wait until the test server has recorded one for this
        // number before typing it.
        TestServer.await(() -> ApiServer.smsCode("13900000701") != null);
        ((EditText) loginPage.findViewById(R.id.password_input)).setText(ApiServer.smsCode("13900000701"));
        loginPage.findViewById(R.id.login_button).performClick();
        // The action flipping the flag is the only signal that login, the baby post and the
        // deferred callback have all finished.
        TestServer.await(() -> ran[0]);
        controller.destroy(); // its code button's countdown ticks on for a minute

        assertTrue(activity.isFinishing());
        Baby baby = BabyManager.getInstance().getActiveBaby();
        assertEquals("豆豆", baby.getName());
        assertEquals("2019-03-07", baby.getBirthdayString());
        assertEquals(1, baby.getGender());
        // Keeps the action strongly reachable until the checks end, so it cannot be collected
        // while the flow meant to run it is still pending.
        Reference.reachabilityFence(action);
    }
}
