/*
 * Checks the nickname screen: saving an empty nickname is refused with a toast, and a filled-in
 * one is saved to the account. After the save the screen finishes with RESULT_OK.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SetNicknameActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000611");
    }

    @Test
    public void savesNicknameAndRefusesEmptyOne() {
        SetNicknameActivity activity = Robolectric.buildActivity(SetNicknameActivity.class).setup().get();
        // With the field still empty, saving only shows label_error_nickname_empty and sends
        // nothing.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.label_error_nickname_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_nickname)).setText("豆豆妈妈");
        activity.findViewById(R.id.btn_save).performClick();
        // The save goes to the server first, so the screen finishes only after it answers.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The shared account object reflects the new name once the screen has finished.
        assertEquals("豆豆妈妈", AccountManager.getInstance().getAccount().getName());
    }
}
