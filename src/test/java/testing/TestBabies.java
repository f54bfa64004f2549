package testing;

import static org.junit.Assert.assertNotNull;

import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.List;

import app.baby.Baby;
import app.baby.BabyManager;

/** Gives the logged-in test account an active baby, through the app's own BabyManager. */
public final class TestBabies {
    private TestBabies() {
    }

    /** Adds a baby a month past the given age in years; it becomes the active one. */
    @SuppressWarnings("unchecked")
    public static List<Baby> add(String name, int years) {
        Baby baby = new Baby();
        baby.setName(name);
        baby.setState(1);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -years);
        birthday.add(Calendar.MONTH, -1);
        baby.setBirthday(birthday.getTime());
        final List<?>[] result = new List<?>[1];
        BabyManager.AddBabyListener listener = new BabyManager.AddBabyListener() {
            @Override public void onAdded(List<Baby> babies) { result[0] = babies; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        BabyManager.getInstance().addBaby(baby, listener);
        TestServer.await(() -> result[0] != null);
        assertNotNull(listener);
        return (List<Baby>) result[0];
    }
}
