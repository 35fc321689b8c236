/*
 * Stores login records per account in a SQLite table called users, and looks records up and
 * updates them by account or by qt. getInstance hands out one shared helper. Every public data
 * method takes the static LOCK, except getCryptKey and the delegating aliases, which reach the
 * lock through the methods they call. Token, qt and info are encrypted with the key from
 * getCryptKey before they are written. The account is stored as plain text so it can be matched in
 * queries. The private methods getByKey, updateRaw, addNewRaw and deleteRecord do the SQL, and
 * every write sets the five ext columns to empty strings.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;

public class UserTokenDbHelper extends SQLiteOpenHelper
{
  private static final Object LOCK = new Object();
  /**
   * Created lazily by getInstance; the context from the first call is the one kept.
   */
  private static UserTokenDbHelper instance = null;
  private Context context;

  public static synchronized UserTokenDbHelper getInstance(Context context)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "getInstance Entry!" });
    if (instance == null) {
      // Schema version 1, and onUpgrade does nothing.
      instance = new UserTokenDbHelper(context, "com.qihoo.gamecenter.sdk.user", null, 1);
    }
    return instance;
  }

  private UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
    this.context = context;
  }

  public void onCreate(SQLiteDatabase db) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"onCreate Entry!"});
    // Any existing users table is dropped first. The new table has nine TEXT columns with no key
    // or unique constraint, so the schema does not stop duplicate accounts.
    db.execSQL("DROP TABLE IF EXISTS users");
    String sql = "" +
            "CREATE TABLE " + "users" + "(" +
            "account TEXT, " +
            "token TEXT, " +
            "qt TEXT, " +
            "info TEXT, " +
            "ext1 TEXT, " +
            "ext2 TEXT, " +
            "ext3 TEXT, " +
            "ext4 TEXT, " +
            "ext5 TEXT" +
            ");";
    db.execSQL(sql);
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }

  public String getQtByAcc(String account) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"getQtByAccount Entry! acc: " + account});
    // For platform accounts this returns null without reading the database.
    if (LoginUrls.isPlatformAccount(context, account)) {
      return null;
    }
    synchronized (LOCK) {
      // Decrypts the stored qt; the result is null when no row matches.
      return _decrypt(getByKey("account",account,"qt"));
    }
  }

  public String getAccByQt( String qt)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "getAccountByQt Entry!" });
    synchronized (LOCK) {
      // The qt is encrypted before matching because the column holds encrypted values; the account
      // comes back as plain text.
      return getByKey("qt",_encrypt(qt),"account");
    }
  }

  public void updateToken(String account, String token) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"updateTokenByAccount Entry! account: ", account});
    synchronized (LOCK) {
      String qt = getByKey("account",account,"qt");
      String info = getByKey("account",account,"info");
      // The update runs only when the row already has both qt and info. Those values are read back
      // in their stored, encrypted form and written unchanged, so only the token is encrypted
      // here.
      if ((!TextUtils.isEmpty(qt)) && (!TextUtils.isEmpty(info))) {
        updateRaw(account, _encrypt(token), qt, info, "", "", "", "", "");
      }
    }
    return;
  }

  public void updateAcc(String account, String qt) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"updateTokenByAccount Entry! account: ", account});
    synchronized (LOCK) {
      String token = getByKey("account",account,"token");
      String info = getByKey("account",account,"info");
      // The stored token and info are written back as they are, with null replaced by an empty
      // string. An update changes only an existing row, so an account with no row gets nothing
      // written.
      updateRaw(account, token == null ? "" : token, _encrypt(qt), info == null ? "" : info, "", "", "", "", "");
    }
    return;
  }

  public void addAccount(String account, String token, String qt, String info)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"addUserInfo Entry!", " account = ", account});
    // Encryption runs before the lock is taken because it does not touch the database.
    String encryptedToken = _encrypt(token);
    String encryptedQt = _encrypt(qt);
    String encryptedInfo = _encrypt(info);
    synchronized (LOCK) {
      String existingToken = getByKey("account",account,"token");
      // A row counts as present only when its token is non-empty. A row whose token is empty or
      // null leads to an insert, not an update.
      if (!TextUtils.isEmpty(existingToken))
        updateRaw(account, encryptedToken, encryptedQt, encryptedInfo, "", "", "", "", "");
      else
        addNewRaw(account, encryptedToken, encryptedQt, encryptedInfo, "", "", "", "", "");
    }
  }

  public void removeAccount(String account)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"removeUserInfo Entry! acc: " + account});
    synchronized (LOCK) {
      // Deletes every row whose account matches.
      deleteRecord("account", account);
    }
  }


  private String getByKey(String key, String value, String column)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "doQueryNoLock Entry!" });
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "key = " + key });
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "keyV = " + value });
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "query = " + column });

    String result = null;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try {
      db = getReadableDatabase();
      // Only the value is bound as a parameter; the key and column names are put straight into the
      // SQL, and callers pass fixed column names.
      cursor = db.query("users", new String[]{
              column
      }, key + "=?", new String[]{
              value
      }, null, null, null);
      if (cursor != null) {
        LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"doquery count: " + cursor.getCount()});
        // Takes the first matching row only. The result is null when no row matches, when the
        // column is null, or when the query throws.
        if (cursor.moveToFirst())
          result = cursor.getString(0);
      }
    }
    catch (Exception e)
    {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "getUserInfo Exception!", e);
    } finally {
      // Both the cursor and the database are closed after every lookup, whatever the outcome.
      CryptoUtils.close(cursor);
      CryptoUtils.close(db);
    }
    return result;
  }

  private boolean updateRaw(String account, String token, String qt, String info, String ext1, String ext2, String ext3, String ext4, String ext5) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"updateRaw Entry!"});
    try {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("account", account);
      values.put("token", token);
      values.put("qt", qt);
      values.put("info", info);
      values.put("ext1", ext1);
      values.put("ext2", ext2);
      values.put("ext3", ext3);
      values.put("ext4", ext4);
      values.put("ext5", ext5);
      // The count of changed rows is ignored, so this returns true even when no row matched. It
      // returns false only when an exception is thrown.
      db.update("users", values, "account=?", new String[]{account});
      return true;
    }
    catch (Exception e)
    {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
    }return false;
  }

  private boolean addNewRaw( String account, String token, String qt, String info, String ext1, String ext2, String ext3, String ext4, String ext5)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "addNewRaw Entry!" });
    try {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("account", account);
      values.put("token", token);
      values.put("qt", qt);
      values.put("info", info);
      values.put("ext1", ext1);
      values.put("ext2", ext2);
      values.put("ext3", ext3);
      values.put("ext4", ext4);
      values.put("ext5", ext5);
      // The row id from the insert is ignored. As with updateRaw, false means only that an
      // exception was thrown.
      db.insert("users", "", values);
      return true;
    }
    catch (Exception e) {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
    }return false;
  }

  private void deleteRecord(String key, String value)
  {
    SQLiteDatabase db = null;
    try {
      db = getWritableDatabase();
      db.delete("users", key + "=?", new String[]{
              value
      });
    } catch (Exception e) {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "removeUserInfo Exception!", e);
    } finally {
      if (db != null)
        CryptoUtils.close(db);
    }
  }

  private String _encrypt(String text)
  {
    // Null passes through unchanged, so columns can hold null when addAccount is given null
    // values.
    if (text == null) {
      return null;
    }
    return CryptoUtils.encrypt(text, getCryptKey());
  }

  private String _decrypt(String text)
  {
    if (text == null) {
      return null;
    }
    return CryptoUtils.decrypt(text, getCryptKey());
  }

  // Key is built from the first six characters of the app key, with a fixed fallback.
  public String getCryptKey() {
    String appKey = AppInfo.getAppKey(context);
    // The key is "v6" followed by the first six characters of the app key: an app key of
    // "abcdef123" gives "v6abcdef".
    if ((!TextUtils.isEmpty(appKey)) && (appKey.length() >= 6)) {
      String key = "v6" + appKey.substring(0, 6);
      return key;
    }
    // Fixed fallback used when the app key is empty, null or shorter than six characters.
    return "[jk1f%v6";
  }

  /**
   * Plain delegates; the methods they call do the logging and locking.
   */
  public String getAccountByQt(String qt) {
    return getAccByQt(qt);
  }

  public void updateTokenByAccount(String account, String token) {
    updateToken(account, token);
  }

  public void removeUserInfo(String account) {
    removeAccount(account);
  }
}
