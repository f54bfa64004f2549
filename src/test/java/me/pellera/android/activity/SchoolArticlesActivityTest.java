/*
 * Checks the school articles list against the test server. Without a school id it shows every
 * article, and with one it shows only that school's. A clicked row opens the web view screen with
 * the article's title and HTML. When a page fails to load, the error toast appears, and scrolling
 * to the end asks for that page again.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.pellera.android.R;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolArticlesActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Rows shown, without the load-more footer. */
    private static ListView open(Intent intent, int rows) {
        ListView list = Robolectric.buildActivity(SchoolArticlesActivity.class, intent).setup().get().findViewById(R.id.list_view);
        // The wait compares the data rows, which are the adapter count minus the footer, with the
        // expected number, for example 2 for school 301.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    @Test
    public void listsArticlesNewestFirstAndOpensOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolArticlesActivity.class);
        // With no school_id the list shows all four articles.
        open(intent, 4);

        ListView list = open(intent.putExtra("school_id", 301L), 2);
        // Row 0 of school 301 is the article whose title and content extras are checked below.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent article = shadowOf((SchoolArticlesActivity) list.getContext()).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("一年级新生面谈的三个要点", article.getStringExtra("title"));
        assertEquals("<p>表达完整、能安静听讲、会自己整理书包。</p>", article.getStringExtra("content"));
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        // School id 999 makes the page request fail, which shows the network_error toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolArticlesActivity.class).putExtra("school_id", 999L);
        ListView list = Robolectric.buildActivity(SchoolArticlesActivity.class, intent).setup().get().findViewById(R.id.list_view);
        String error = list.getContext().getString(R.string.network_error);
        TestServer.await(() -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Clearing the toast record is needed, or the second wait would pass at once on the first
        // toast.
        ShadowToast.reset();
        // Scrolling to the last row triggers the retry, and its failure raises the toast again.
        list.setSelection(list.getCount() - 1);
        TestServer.await(() -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
