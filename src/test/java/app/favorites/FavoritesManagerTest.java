package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {
    private final List<String> changes = new ArrayList<>();
    private final FavoritesManager.FavoriteChangeListener listener = changes::add;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900002201");
    }

    private void toggle(String type, long id) {
        final boolean[] done = new boolean[1];
        FavoritesManager.AddFavoriteCallback callback = new FavoritesManager.AddFavoriteCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FavoritesManager.getInstance().addFavorite(type, id, callback);
        TestServer.await(() -> done[0]);
        assertNotNull(callback);
    }

    private List<CourseFavorite> load(final boolean[] more) {
        final List<?>[] loaded = new List<?>[1];
        FavoritesManager.CourseFavoritesCallback callback = new FavoritesManager.CourseFavoritesCallback() {
            @Override public void onLoaded(List<CourseFavorite> courses, boolean hasMore) { loaded[0] = courses; more[0] = hasMore; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FavoritesManager.getInstance().loadCourseFavorites(0, callback);
        TestServer.await(() -> loaded[0] != null);
        assertNotNull(callback);
        return (List<CourseFavorite>) loaded[0];
    }

    @Test
    public void postingAFavoriteTogglesItAndTellsTheListeners() {
        FavoritesManager.getInstance().addListener(listener);
        toggle("Course", 101L);
        toggle("Course", 103L);
        assertEquals(2, changes.size());
        assertEquals("Course", changes.get(0));

        boolean[] more = new boolean[1];
        List<CourseFavorite> favorites = load(more);
        assertEquals(2, favorites.size());
        assertEquals(103L, (long) favorites.get(0).getId());
        assertEquals("儿歌与韵律", favorites.get(1).getCourse().getName());
        assertFalse(more[0]);

        toggle("Course", 103L);
        favorites = load(more);
        assertEquals(1, favorites.size());
        assertEquals(101L, (long) favorites.get(0).getId());
        assertTrue(changes.size() == 3);

        toggle("School", 303L);
        final List<?>[] schools = new List<?>[1];
        FavoritesManager.SchoolFavoritesCallback callback = new FavoritesManager.SchoolFavoritesCallback() {
            @Override public void onLoaded(List<SchoolFavorite> list, boolean hasMore) { schools[0] = list; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FavoritesManager.getInstance().loadSchoolFavorites(0, callback);
        TestServer.await(() -> schools[0] != null);
        assertEquals(303L, (long) ((SchoolFavorite) schools[0].get(0)).getSchool().getId());
        assertEquals("School", changes.get(3));
    }
}
