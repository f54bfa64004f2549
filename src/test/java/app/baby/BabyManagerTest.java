/*
 * Checks which baby counts as active: the one the app names in the baby header, not the one the
 * server last made active. Each test logs a fresh account in. next waits for the shared result
 * slot, clears it for the following call and turns a VolleyError into a test failure.
 */
package app.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BabyManagerTest {
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900002101");
    }

    private Object next() {
        TestServer.await(() -> result[0] != null);
        Object got = result[0];
        // Clearing the slot makes the next await wait for a new result instead of returning the
        // old one.
        result[0] = null;
        if (got instanceof VolleyError) {
            throw new AssertionError(got);
        }
        return got;
    }

    @Test
    public void theActiveBabyIsTheOneNamedInTheBabyHeader() {
        TestAccounts.addBaby("豆豆", 4);
        Baby doudou = BabyManager.getInstance().getActiveBaby();
        TestAccounts.addBaby("朵朵", 4);
        // The baby added last becomes the active one.
        assertEquals("朵朵", BabyManager.getInstance().getActiveBaby().getName());

        // the put makes 豆豆 the server's active baby; the app still has 朵朵 active
        doudou.setName("豆豆哥");
        doudou.setGender(1);
        BabyManager.UpdateBabyListener saved = new BabyManager.UpdateBabyListener() {
            @Override public void onSaved() { result[0] = doudou; }
            @Override public void onError(VolleyError error) { result[0] = error; }
        };
        BabyManager.getInstance().updateBaby(doudou, saved);
        // Returns only after onSaved; an onError fails the test instead.
        next();

        // a post is the baby's that the app names in the header
        assertEquals(0, TestPosts.post(1003L, "朵朵今天讲了一个故事", null).getUser().getGender());

        BabyManager.GetBabiesListener loaded = new BabyManager.GetBabiesListener() {
            @Override public void onBabiesLoaded(List<Baby> babies) { result[0] = babies; }
            @Override public void onError(VolleyError error) { result[0] = error; }
        };
        BabyManager.getInstance().getBabies(loaded);
        // Reloading the list takes the server's state, after which the renamed baby is the active
        // one.
        next();
        assertEquals("豆豆哥", BabyManager.getInstance().getActiveBaby().getName());
        assertTrue(BabyManager.getInstance().findBabyById(doudou.getId()).getState() == 1);
    }
}
