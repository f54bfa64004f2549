package app.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dimension.DimensionManager;
import app.discussion.Discussion;
import app.discussion.DiscussionManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BabyManagerTest {
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900002101");
    }

    private Object next() {
        TestServer.await(() -> !results.isEmpty());
        Object result = results.remove(0);
        if (result instanceof VolleyError) {
            throw new AssertionError(result);
        }
        return result;
    }

    private List<?> add(String name, int gender) {
        Baby baby = new Baby();
        baby.setName(name);
        baby.setBirthdayWithString("2021-03-04");
        baby.setGender(gender);
        BabyManager.AddBabyListener listener = new BabyManager.AddBabyListener() {
            @Override public void onAdded(List<Baby> babies) { results.add(babies); }
            @Override public void onError(VolleyError error) { results.add(error); }
        };
        BabyManager.getInstance().addBaby(baby, listener);
        return (List<?>) next();
    }

    @Test
    public void addedBabyIsActiveAndTheActiveOneIsNamedInTheBabyHeader() {
        assertEquals(1, add("豆豆", 1).size());
        Baby doudou = BabyManager.getInstance().getActiveBaby();
        assertEquals(2, add("朵朵", 0).size());
        assertEquals("朵朵", BabyManager.getInstance().getActiveBaby().getName());
        assertEquals("2021-03-04", BabyManager.getInstance().getActiveBaby().getBirthdayString());

        // the put makes 豆豆 the server's active baby; the app still has 朵朵 active
        doudou.setName("豆豆哥");
        BabyManager.UpdateBabyListener saved = new BabyManager.UpdateBabyListener() {
            @Override public void onSaved() { results.add(DimensionManager.getInstance().loading); }
            @Override public void onError(VolleyError error) { results.add(error); }
        };
        BabyManager.getInstance().updateBaby(doudou, saved);
        assertEquals(true, next());

        // a post is the baby's that the app names in the header
        DiscussionManager.PostCallback posted = new DiscussionManager.PostCallback() {
            @Override public void onPosted() { results.add("posted"); }
            @Override public void onError(VolleyError error) { results.add(error); }
        };
        DiscussionManager.getInstance().postDiscussion(1003L, "朵朵今天讲了一个故事", null, posted);
        next();
        DiscussionManager.DiscussionListCallback listed = new DiscussionManager.DiscussionListCallback() {
            @Override public void onLoaded(List<Discussion> list, boolean hasNextPage) { results.add(list.get(0)); }
            @Override public void onError(VolleyError error) { results.add(error); }
        };
        DiscussionManager.getInstance().fetchDiscussions(null, 1003L, 0, listed);
        Discussion discussion = (Discussion) next();
        assertEquals("朵朵今天讲了一个故事", discussion.getText());
        assertEquals(0, discussion.getUser().getGender());

        BabyManager.GetBabiesListener loaded = new BabyManager.GetBabiesListener() {
            @Override public void onBabiesLoaded(List<Baby> babies) { results.add(babies); }
            @Override public void onError(VolleyError error) { results.add(error); }
        };
        BabyManager.getInstance().getBabies(loaded);
        next();
        assertEquals("豆豆哥", BabyManager.getInstance().getActiveBaby().getName());
        assertTrue(BabyManager.getInstance().findBabyById(doudou.getId()).getState() == 1);
    }
}
