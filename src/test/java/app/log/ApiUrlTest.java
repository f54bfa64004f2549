/*
 * Checks how ApiUrl compares and resolves URLs, under Robolectric with the test server running.
 * Matching ignores the query string and the scheme but not the path. Relative URLs resolve against
 * a base, the way links in a web page do. isBaseUrl compares the host part without the scheme.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void matchesIgnoresQueryAndTellsPathsApart() {
        ApiUrl url = new ApiUrl("https://example.org/home?tab=1");
        // The scheme differs and the query is dropped, yet the URL still matches; "/homes" fails,
        // so matching is not a plain text-prefix test.
        assertTrue(url.matches("http://example.org/home"));
        assertFalse(url.matches("https://example.org/homes"));
        // A bare path with no host does not match.
        assertFalse(url.matches("/home"));
    }

    @Test
    public void relativeUrlResolvesAgainstBase() {
        assertEquals("https://example.org/a/c?x=1",
                new ApiUrl("c?x=1", "https://example.org/a/b").toString());
        assertEquals("https://example.org/d", new ApiUrl("/d", "https://example.org/a/b").toString());
    }

    @Test
    public void isBaseUrlComparesWithoutScheme() {
        // baseUrl is static shared state, so it is saved here and restored in finally, which keeps
        // other tests' base intact even when an assertion fails.
        String saved = ApiUrl.baseUrl;
        ApiUrl.baseUrl = "https://example.org";
        try {
            assertTrue(ApiUrl.isBaseUrl("http://example.org/lessons/1?a=b"));
            assertFalse(ApiUrl.isBaseUrl("https://other.org/example.org"));
            // The host must end where the base ends: "example.org.cn" begins with the base text
            // but is a different host.
            assertFalse(ApiUrl.isBaseUrl("https://example.org.cn/lessons/1"));
        } finally {
            ApiUrl.baseUrl = saved;
        }
    }
}
