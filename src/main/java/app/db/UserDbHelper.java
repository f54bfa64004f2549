/*
 * Opens the per-user SQLite database through OrmLite as a process-wide singleton and hands out
 * lazily created DAOs for UserRecord and Course. The file name comes from the static dbName, which
 * must be set before the first getInstance call. release clears dbName, closes the helper and
 * drops the instance, so the next getInstance opens whatever name is set at that point. At schema
 * version 2 a fresh database gets both tables, and an upgrade from version 1 adds the Course
 * table.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.course.Course;
import property.UserRecord;
import app.util.Logger;

import java.sql.SQLException;

import me.pellera.android.app.AppContext;

public class UserDbHelper extends OrmLiteSqliteOpenHelper {
  public static String dbName;
  private static UserDbHelper instance;

  private Dao<UserRecord, Long> recordDao;
  private Dao<Course, Long> courseDao;
  
  private UserDbHelper(Context context) {
    // The version passed here drives onUpgrade: a file created at version 1 arrives there with
    // oldVer 1 and so gains the Course table.
    super(context, dbName, null, 2);
  }
  
  public static synchronized UserDbHelper getInstance() {
    if (instance == null) {
      Context context = AppContext.getInstance().getContext();
      instance = new UserDbHelper(context);
    }
    return instance;
  }
  
  public static void release() {
    dbName = null;
    
    try {
      getInstance().close();
    } catch (Throwable e) {
      // do nothing
    }
    
    instance = null;
  }

  public Dao<Course, Long> getCourseDao() {
    if (courseDao == null) {
      // Double-checked so that concurrent callers build the DAO once; on SQLException the warning
      // is logged, the field stays null and null is returned, so the next call tries again.
      synchronized(this) {
        if (courseDao == null) {
          try {
            courseDao = getDao(Course.class);
          } catch (SQLException e) {
            Logger.logWarning("UserDBHelper", Log.getStackTraceString(e));
          }
        }
      }
    }
    
    return courseDao;
  }
  
  public Dao<UserRecord, Long> getRecordDao() {
    if (recordDao == null) {
      synchronized(this) {
        if (recordDao == null) {
          try {
            recordDao = getDao(UserRecord.class);
          } catch (SQLException e) {
            Logger.logWarning("UserDBHelper", Log.getStackTraceString(e));
          }
        }
      }
    }
    
    return recordDao;
  }

  @Override
  public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
    if (Logger.isInfoEnabled()) {
      Logger.logInfo("UserDBHelper", "onCreate");
    }
    
    try {
      // 创建记录表
      TableUtils.createTable(cs, UserRecord.class);
      // 创建课程表
      TableUtils.createTable(cs, Course.class);
    } catch (SQLException e) {
      if (Logger.isWarnEnabled()) {
        Logger.logWarning("UserDBHelper", Log.getStackTraceString(e));
      }
    }
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVer, int newVer) {
    if (Logger.isInfoEnabled()) {
      Logger.logInfo("UserDBHelper", "onUpgrade");
    }
    
    // Each step is guarded by the old version, so files already at version 2 skip it; a failure to
    // create the table is swallowed and the upgrade still completes.
    if (oldVer < 2) {
      /* 从版本1升级至版本2 */
      
      // 创建Course表
      try {
        TableUtils.createTable(cs, Course.class);
      } catch (SQLException e) {
      }
    }
  }
}
