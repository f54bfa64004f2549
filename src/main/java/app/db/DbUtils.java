package app.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class DbUtils {
  /**
   * 添加新字段
   *
   * @param dao        DAO对象
   * @param table      表名
   * @param field      字段名
   * @param fieldType  字段类型
   */
  public static <T, ID> void addColumn(Dao<T, ID> dao, String table, String field, String fieldType) {
    // Any SQLException, such as the column already existing, is ignored, so a repeated call leaves
    // the table unchanged.
    try {
      dao.executeRaw("ALTER TABLE `" + table + "` ADD COLUMN " + field + " " + fieldType + ";");
    } catch (SQLException e) {
    }
  }
}
