/*
 * Stores named string properties in the property table through an ORMLite DAO. A read takes the
 * first row whose name column matches, and a write creates or updates that row. Lookup failures
 * are logged and treated as absent, so readers get an empty string instead of an exception.
 */
package property;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import app.db.DatabaseManager;
import app.util.ListUtils;
import app.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class PropertyManager {

    private static PropertyManager instance;

    public static PropertyManager getInstance() {
        if (instance == null) {
            synchronized (PropertyManager.class) {
                if (instance == null) {
                    instance = new PropertyManager();
                }
            }
        }

        return instance;
    }

    private PropertyManager() {
    }

    /**
     * Catches any Throwable, so a database error looks the same as a missing name to both getValue
     * and setValue.
     */
    private UserRecord findProperty(Dao<UserRecord, Long> dao, String name) {
        try {
            List<UserRecord> list = dao.queryForEq("name", name);
            if (!ListUtils.isEmpty(list)) {
                return list.get(0);
            }
        } catch (Throwable e) {
            Logger.logWarning("PropertyManager", Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * A missing row gives an empty string, not null.
     */
    public String getValue(String name) {
        Dao<UserRecord, Long> dao = DatabaseManager.getInstance().getPropertyDao();
        UserRecord record = findProperty(dao, name);
        String value = "";

        if (record != null) {
            value = record.getValue();
        }

        return value;
    }

    /**
     * The stored value, or defaultValue when none is stored (or it is empty).
     */
    public String getValue(String name, String defaultValue) {
        String value = getValue(name);
        return value.isEmpty() ? defaultValue : value;
    }

    /**
     * Updates the first matching row in place. It creates a new row when none is found, which also
     * happens when the lookup itself failed.
     */
    public void setValue(String name, String value) {
        Dao<UserRecord, Long> dao = DatabaseManager.getInstance().getPropertyDao();

        try {
            UserRecord record = findProperty(dao, name);
            if (record == null) {
                record = new UserRecord(name, value);
            } else {
                record.setValue(value);
            }

            // SQLException is logged and dropped, so callers cannot tell that a write failed.
            dao.createOrUpdate(record);
        } catch (SQLException e) {
            Logger.logWarning("PropertyManager", Log.getStackTraceString(e));
        }
    }
}
