/*
 * Opens "pellera.db" through OrmLite as a lazily created singleton and hands out cached DAOs for
 * the account and property tables. Both tables are created in onCreate when the database is first
 * opened, and each DAO is built on its first request.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.account.Account;
import property.UserRecord;
import app.util.Logger;

import java.sql.SQLException;

import me.pellera.android.app.AppContext;

/**
 * The app-wide database: the signed-in account and the app's properties. Per-user data lives in
 * UserDbHelper.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {
  private static DatabaseManager instance;

  private Dao<Account, Long> accountDao;
  private Dao<UserRecord, Long> propertyDao;

  private DatabaseManager(Context context) {
    super(context, "pellera.db", null, 1);
  }

  /**
   * Synchronized so only one helper is ever built. The context comes from AppContext, so that must
   * be ready first.
   */
  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      Context context = AppContext.getInstance().getContext();
      instance = new DatabaseManager(context);
    }
    return instance;
  }

  public synchronized Dao<Account, Long> getAccountDao() {
    // If getDao throws, the field stays null, null is returned, and the next call tries again.
    if (accountDao == null) {
      try {
        accountDao = getDao(Account.class);
      } catch (SQLException e) {
        Logger.logWarning("DatabaseManager", Log.getStackTraceString(e));
      }
    }
    return accountDao;
  }

  public synchronized Dao<UserRecord, Long> getPropertyDao() {
    // Same retry rule as the account DAO: a failure returns null and leaves the field unset.
    if (propertyDao == null) {
      try {
        propertyDao = getDao(UserRecord.class);
      } catch (SQLException e) {
        Logger.logWarning("DatabaseManager", Log.getStackTraceString(e));
      }
    }
    return propertyDao;
  }

  @Override
  public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
    try {
      // A failure here is only logged, and the property table is then not created either.
      TableUtils.createTable(cs, Account.class);
      TableUtils.createTable(cs, UserRecord.class);
    } catch (SQLException e) {
      Logger.logWarning("DatabaseManager", Log.getStackTraceString(e));
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVer, int newVer) {
  }
}
