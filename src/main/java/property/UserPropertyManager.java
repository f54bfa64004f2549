/*
 * Works the same way as PropertyManager, but uses the record DAO from UserDbHelper, so its values
 * live in the per-user database. A read returns an empty string for a missing name. A write
 * creates or updates the first matching row, and database errors are logged, not thrown.
 */
package property;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import app.db.UserDbHelper;
import app.util.ListUtils;
import app.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class UserPropertyManager {
    private static UserPropertyManager instance;

    public static UserPropertyManager getInstance() {
        if (instance == null) {
            synchronized (UserPropertyManager.class) {
                if (instance == null) {
                    instance = new UserPropertyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Any Throwable from the query is logged and reported as not found.
     */
    private UserRecord findProperty(Dao<UserRecord, Long> dao, String name) {
        try {
            List<UserRecord> list = dao.queryForEq("name", name);
            if (!ListUtils.isEmpty(list)) {
                return list.get(0);
            }
        } catch (Throwable e) {
            Logger.logWarning("UserPropertyManager", Log.getStackTraceString(e));
        }

        return null;
    }

    public String getValue(String name) {
        Dao<UserRecord, Long> dao = UserDbHelper.getInstance().getRecordDao();
        UserRecord record = findProperty(dao, name);
        String value = "";

        if (record != null) {
            value = record.getValue();
        }

        return value;
    }

    /**
     * Reuses the first matching row, or creates one when none is found. SQLException is logged and
     * dropped, so callers such as saveResult cannot see a failed write.
     */
    public void setValue(String name, String value) {
        Dao<UserRecord, Long> dao = UserDbHelper.getInstance().getRecordDao();

        try {
            UserRecord record = findProperty(dao, name);
            if (record == null) {
                record = new UserRecord(name, value);
            } else {
                record.setValue(value);
            }

            dao.createOrUpdate(record);
        } catch (SQLException e) {
            Logger.logWarning("UserPropertyManager", Log.getStackTraceString(e));
        }
    }
}
