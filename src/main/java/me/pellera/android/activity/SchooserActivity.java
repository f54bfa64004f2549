/*
 * Browser screen hosting a web school chooser, with a JavaScript bridge for logging, opening a
 * filtered school list and reporting a score. onResult stores an EduScore and posts it to
 * SchooserManager; handleBackPress returns that score to the caller as the "result" extra with
 * RESULT_OK, or simply finishes if none was reported. Page requests carry the account token in an
 * Authorization parameter.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.util.Logger;

import evaluation.EduScore;
import evaluation.SchooserManager;

import app.account.AccountManager;
import me.pellera.android.fragment.home.SchoolFragment;
import me.pellera.android.school.School;

import java.util.Map;

public class SchooserActivity extends BrowserActivity {

    private String city;

    private EduScore result;

    @Override
    protected void handleBackPress() {
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    protected Object createJsInterface() {
        return new SchooserJsInterface();
    }

    public class SchooserJsInterface {

        @JavascriptInterface
        public void log(String msg) {
            Logger.debug("SchooserActivity", msg);
        }

        @JavascriptInterface
        public void onSchoolList(int type, int schoolPrefer, boolean foreignOnly) {
            Integer prefer = null;
            Boolean foreign = null;
            // Type 2 filters by foreignOnly and leaves the preference null; every other type
            // filters by preference and leaves the foreign filter null. The label is still built
            // from all three values.
            if (type == 2) {
                foreign = foreignOnly;
            } else {
                prefer = schoolPrefer;
            }

            String label = School.buildTypeDescription(getResources(), type, schoolPrefer, foreignOnly);
            SchoolFragment.SchoolLinks.openFilteredList(SchooserActivity.this, city, type, prefer, foreign, label);
        }

        @JavascriptInterface
        public void onResult(final String resultKey, int exam, int quality) {
            // Written on the bridge thread and read later in handleBackPress; each call replaces
            // the previous score.
            result = new EduScore();
            result.setQualityEduScore(quality);
            result.setExamEduScore(exam);

            // The result is sent with a null callback, so its outcome is not reported here.
            SchooserManager.getInstance().postResult(resultKey, quality, exam, null);
        }
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("Authorization", AccountManager.getInstance().getToken());
    }

    @Override
    protected void onPageSetup() {
        super.onPageSetup();

        city = getIntent().getStringExtra("city");
    }
}
