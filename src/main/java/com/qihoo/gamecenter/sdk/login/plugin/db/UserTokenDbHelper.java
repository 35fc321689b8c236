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
  private static UserTokenDbHelper instance = null;
  private Context context;

  public static synchronized UserTokenDbHelper getInstance(Context paramContext)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "getInstance Entry!" });
    if (instance == null) {
      instance = new UserTokenDbHelper(paramContext, "com.qihoo.gamecenter.sdk.user", null, 1);
    }
    return instance;
  }

  private UserTokenDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    super(paramContext, paramString, paramCursorFactory, paramInt);
    this.context = paramContext;
  }

  public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"onCreate Entry!"});
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS users");
    String str = "" +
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
    paramSQLiteDatabase.execSQL(str);
  }

  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }

  public String getQtByAcc(String paramString) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"getQtByAccount Entry! acc: " + paramString});
    if (LoginUrls.isPlatformAccount(context, paramString)) {
      return null;
    }
    synchronized (LOCK) {
      return _decrypt(getByKey("account",paramString,"qt"));
    }
  }

  public String getAccByQt( String paramString)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "getAccountByQt Entry!" });
    synchronized (LOCK) {
      return getByKey("qt",_encrypt(paramString),"account");
    }
  }

  public void updateToken(String paramString1, String paramString2) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"updateTokenByAccount Entry! account: ", paramString1});
    synchronized (LOCK) {
      String str1 = getByKey("account",paramString1,"qt");
      String str2 = getByKey("account",paramString1,"info");
      if ((!TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(str2))) {
        updateRaw(paramString1, _encrypt(paramString2), str1, str2, "", "", "", "", "");
      }
    }
    return;
  }

  public void updateAcc(String paramString1, String paramString2) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"updateTokenByAccount Entry! account: ", paramString1});
    synchronized (LOCK) {
      String str1 = getByKey("account",paramString1,"token");
      String str2 = getByKey("account",paramString1,"info");
      updateRaw(paramString1, str1 == null ? "" : str1, _encrypt(paramString2), str2 == null ? "" : str2, "", "", "", "", "");
    }
    return;
  }

  public void addAccount(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"addUserInfo Entry!", " account = ", paramString1});
    String str1 = _encrypt(paramString2);
    String str2 = _encrypt(paramString3);
    String str3 = _encrypt(paramString4);
    synchronized (LOCK) {
      String str4 = getByKey("account",paramString1,"token");
      if (!TextUtils.isEmpty(str4))
        updateRaw(paramString1, str1, str2, str3, "", "", "", "", "");
      else
        addNewRaw(paramString1, str1, str2, str3, "", "", "", "", "");
    }
  }

  public void removeAccount(String paramString)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"removeUserInfo Entry! acc: " + paramString});
    synchronized (LOCK) {
      deleteRecord("account", paramString);
    }
  }


  private String getByKey(String paramString1, String paramString2, String paramString3)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "doQueryNoLock Entry!" });
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "key = " + paramString1 });
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "keyV = " + paramString2 });
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "query = " + paramString3 });

    String str = null;
    Cursor localCursor = null;
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = getReadableDatabase();
      localCursor = localSQLiteDatabase.query("users", new String[]{
              paramString3
      }, paramString1 + "=?", new String[]{
              paramString2
      }, null, null, null);
      if (localCursor != null) {
        LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"doquery count: " + localCursor.getCount()});
        if (localCursor.moveToFirst())
          str = localCursor.getString(0);
      }
    }
    catch (Exception localException)
    {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "getUserInfo Exception!", localException);
    } finally {
      CryptoUtils.close(localCursor);
      CryptoUtils.close(localSQLiteDatabase);
    }
    return str;
  }

  private boolean updateRaw(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, String paramString9) {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[]{"updateRaw Entry!"});
    try {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("account", paramString1);
      localContentValues.put("token", paramString2);
      localContentValues.put("qt", paramString3);
      localContentValues.put("info", paramString4);
      localContentValues.put("ext1", paramString5);
      localContentValues.put("ext2", paramString6);
      localContentValues.put("ext3", paramString7);
      localContentValues.put("ext4", paramString8);
      localContentValues.put("ext5", paramString9);
      localSQLiteDatabase.update("users", localContentValues, "account=?", new String[]{paramString1});
      return true;
    }
    catch (Exception localException)
    {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", localException);
    }return false;
  }

  private boolean addNewRaw( String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, String paramString9)
  {
    LoginLog.logInfo("Plugin.db.UserTokenQTDBHelper", new Object[] { "addNewRaw Entry!" });
    try {
      SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("account", paramString1);
      localContentValues.put("token", paramString2);
      localContentValues.put("qt", paramString3);
      localContentValues.put("info", paramString4);
      localContentValues.put("ext1", paramString5);
      localContentValues.put("ext2", paramString6);
      localContentValues.put("ext3", paramString7);
      localContentValues.put("ext4", paramString8);
      localContentValues.put("ext5", paramString9);
      localSQLiteDatabase.insert("users", "", localContentValues);
      return true;
    }
    catch (Exception localException) {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", localException);
    }return false;
  }

  private void deleteRecord(String paramString1, String paramString2)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    try {
      localSQLiteDatabase = getWritableDatabase();
      localSQLiteDatabase.delete("users", paramString1 + "=?", new String[]{
              paramString2
      });
    } catch (Exception localException) {
      LoginLog.logErrorWithThrowable("Plugin.db.UserTokenQTDBHelper", "removeUserInfo Exception!", localException);
    } finally {
      if (localSQLiteDatabase != null)
        CryptoUtils.close(localSQLiteDatabase);
    }
  }

  private String _encrypt(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    return CryptoUtils.encrypt(paramString, getCryptKey());
  }

  private String _decrypt(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    return CryptoUtils.decrypt(paramString, getCryptKey());
  }

  // Key is built from the first six characters of the app key, with a fixed fallback.
  public String getCryptKey() {
    String str1 = AppInfo.getAppKey(context);
    if ((!TextUtils.isEmpty(str1)) && (str1.length() >= 6)) {
      String str2 = "v6" + str1.substring(0, 6);
      return str2;
    }
    return "[jk1f%v6";
  }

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
