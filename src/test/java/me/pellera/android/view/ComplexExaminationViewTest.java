/*
 * Checks the handpicked exam button: logged out it opens the login screen, and once the account's
 * babies have loaded it opens the exam. The test logs in and loads the babies itself, then waits
 * until both the load has finished and the exam screen has been started.
 */
package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.LoginActivity;
import me.pellera.android.activity.examination.ExaminationActivity;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ComplexExaminationViewTest {
    /**
     * Set by the babies listener once the list arrives; the wait below reads it.
     */
    private boolean loaded;

    @Before
    public void setUp() {
        TestServer.start();
        AccountManager.getInstance().logout();
    }

    @Test
    public void opensTheHandpickedExaminationAfterLogin() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The view is built in code with no XML attributes and becomes the host's whole content.
        ComplexExaminationView view = new ComplexExaminationView(host, null);
        host.setContentView(view);
        view.findViewById(R.id.btn_handpicked).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the login ends when the account's babies are known
        TestAccounts.login("13900009141");
        BabyManager.GetBabiesListener babies = new BabyManager.GetBabiesListener() {
            @Override public void onBabiesLoaded(List<Baby> list) { loaded = true; }
            // A failed load fails the test instead of leaving the wait to time out.
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        BabyManager.getInstance().loadBabies(true, babies);
        // peekNextStartedActivity leaves the started screen queued, so the next line can still
        // take it.
        TestServer.await(() -> loaded && shadowOf(host).peekNextStartedActivity() != null);
        Intent exam = shadowOf(host).getNextStartedActivity();
        assertEquals(ExaminationActivity.class.getName(), exam.getComponent().getClassName());
        // The exam is opened with "complex_examination" as its target type and "精选测评" as its
        // title.
        assertEquals("complex_examination", exam.getStringExtra("target_type"));
        assertEquals("精选测评", exam.getStringExtra("title"));
    }
}
