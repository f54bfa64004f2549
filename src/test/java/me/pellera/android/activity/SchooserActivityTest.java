/*
 * Checks the school chooser web screen through its JavaScript interface. A result sent by the page
 * is saved, and reading it back through SchooserManager gives the same scores. A school list
 * request opens SchoolListActivity with a URL built from the city and the given arguments. Going
 * back returns RESULT_OK with the scores in the result intent.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.log.ApiUrl;
import evaluation.EduScore;
import evaluation.SchooserManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SchooserActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900001031");
    }

    @Test
    public void postsScoresOpensFilteredListAndReturnsScore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchooserActivity.class)
                .putExtra("url", ApiUrl.schoolChooserUrl).putExtra("city", "上海");
        SchooserActivity activity = Robolectric.buildActivity(SchooserActivity.class, intent).setup().get();
        // The interface object is called directly, as the page's script would call it.
        SchooserActivity.SchooserJsInterface page = (SchooserActivity.SchooserJsInterface) activity.createJsInterface();

        // the page calls onResult(key, exam, quality)
        page.onResult("0-1-1-0", 70, 30);
        // Saving happens asynchronously, so the saved result is null until the server answers.
        TestServer.await(() -> SchooserManager.getInstance().getSavedResult() != null);
        final EduScore[] kept = new EduScore[1];
        SchooserManager.SchooserResultListener listener = new SchooserManager.SchooserResultListener() {
            @Override public void onResult(EduScore result) { kept[0] = result; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // Reading the result back through the manager shows the scores survived the save, not just
        // that something was stored.
        SchooserManager.getInstance().getResult(listener);
        TestServer.await(() -> kept[0] != null);
        assertEquals(30, kept[0].getQualityEduScore());
        assertEquals(70, kept[0].getExamEduScore());

        // Here 0 and 1 become school_type=0 and school_prefer=1 in the list URL checked below.
        page.onSchoolList(0, 1, false);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolListActivity.class.getName(), list.getComponent().getClassName());
        // The URL is passed as the failure message, so a mismatch shows the whole address.
        assertTrue(list.getStringExtra("url"), list.getStringExtra("url").endsWith("上海&shared=0&school_type=0&school_prefer=1&from_app=2"));

        // The back key is sent through onKeyDown, the path that sets the result, before the result
        // code and intent are read.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        EduScore back = (EduScore) shadowOf(activity).getResultIntent().getSerializableExtra("result");
        assertEquals(30, back.getQualityEduScore());
        assertEquals(70, back.getExamEduScore());
    }
}
