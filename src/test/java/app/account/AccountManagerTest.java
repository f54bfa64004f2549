/*
 * Runs against the local test server. It logs in, checks that the token is stored in the account
 * table and that an authorised baby request succeeds, then checks a refused mobile binding. Last
 * it checks that logout empties the account table and that the same request then gets a 401. The
 * one-element arrays let the anonymous listeners hand results back to the test thread, which polls
 * them with TestServer.await.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import java.lang.ref.Reference;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.baby.Baby;
import app.baby.BabyManager;
import app.db.DatabaseManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private final VolleyError[] error = new VolleyError[1];
    private final List<?>[] babies = new List<?>[1];
    private final BabyManager.GetBabiesListener babiesListener = new BabyManager.GetBabiesListener() {
        @Override public void onBabiesLoaded(List<Baby> list) { babies[0] = list; }
        @Override public void onError(VolleyError e) { error[0] = e; }
    };

    @Before
    public void setUp() {
        TestServer.start();
        // Every test starts logged out, whatever state an earlier test left behind.
        AccountManager.getInstance().logout();
    }

    @Test
    public void tokenIsKeptAndSentUntilLogout() throws Exception {
        Account account = TestAccounts.login("13900002002");
        assertEquals(account.getToken(), DatabaseManager.getInstance().getAccountDao().queryForId(account.getId()).getToken());
        BabyManager.getInstance().getBabies(babiesListener);
        TestServer.await(() -> babies[0] != null);
        // A freshly created account has no babies yet.
        assertTrue(babies[0].isEmpty());

        // a wrong code is refused with the server's code
        final Integer[] code = new Integer[1];
        AccountManager.AccountCallback callback = new AccountManager.AccountCallback() {
            // A network error maps to -1, so a 1 can only come from the server's result code.
            @Override public void onResult(VolleyError e, Integer c) { code[0] = e == null ? c : -1; }
            @Override public void onSuccess() { code[0] = 0; }
        };
        AccountManager.getInstance().bindMobile("13900002003", "000000", callback);
        TestServer.await(() -> code[0] != null);
        assertEquals(Integer.valueOf(1), code[0]);
        // Keeps the callback strongly reachable until after its result has been read.
        Reference.reachabilityFence(callback);

        AccountManager.getInstance().logout();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(0, DatabaseManager.getInstance().getAccountDao().countOf());
        BabyManager.getInstance().getBabies(babiesListener);
        TestServer.await(() -> error[0] != null);
        // After logout the request fails with 401, so the token is no longer accepted.
        assertEquals(401, error[0].networkResponse.statusCode);
    }
}
