/*
 * Inserts the account or updates the row with the same id; an SQLException is caught and dropped,
 * so the call returns normally.
 */
package app.account;

import com.j256.ormlite.dao.Dao;

import app.db.DatabaseManager;

import java.sql.SQLException;

public class AccountSaver {

  public static void saveAccount(Account newAccount) {
    Dao<Account, Long> accountDao = DatabaseManager.getInstance().getAccountDao();

    try {
      accountDao.createOrUpdate(newAccount);
    } catch (SQLException e) { }
  }
}
