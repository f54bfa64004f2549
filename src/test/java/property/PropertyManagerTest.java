/*
 * Checks PropertyManager's key-value store against the property table it writes through ORMLite:
 * an unset key reads as an empty string, and setting a key twice changes its value without adding
 * a row.
 */
package property;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;
import me.pellera.android.app.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {

    @Before
    public void setUp() {
        // AppContext is set up with the Robolectric application before any manager is used.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void setValueInsertsThenUpdatesTheSameRow() throws Exception {
        PropertyManager properties = PropertyManager.getInstance();
        Dao<UserRecord, Long> dao = DatabaseManager.getInstance().getPropertyDao();
        assertEquals("", properties.getValue("greeting"));

        properties.setValue("greeting", "hello");
        assertEquals("hello", properties.getValue("greeting"));
        // The count after the first set is the baseline, so the second set must update that row in
        // place.
        long rows = dao.countOf();

        properties.setValue("greeting", "bye");
        assertEquals("bye", properties.getValue("greeting"));
        assertEquals(rows, dao.countOf());
    }
}
