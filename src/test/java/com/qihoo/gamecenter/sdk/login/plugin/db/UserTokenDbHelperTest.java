package com.qihoo.gamecenter.sdk.login.plugin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTokenDbHelperTest {
	@Test
	public void savesReadsAndDeletesAccountsEncryptedAtRest() {
		UserTokenDbHelper db = UserTokenDbHelper.getInstance(RuntimeEnvironment.getApplication());
		db.addAccount("carol", "token1", "Q=qc;T=tc;", "{}");
		assertEquals("Q=qc;T=tc;", db.getQtByAcc("carol"));
		assertEquals("carol", db.getAccByQt("Q=qc;T=tc;"));
		assertNull(db.getQtByAcc("360U123"));

		db.updateAcc("carol", "Q=qd;T=td;");
		assertEquals("carol", db.getAccByQt("Q=qd;T=td;"));
		Cursor cursor = db.getReadableDatabase().query("users", new String[] {"token", "qt"}, null, null, null, null, null);
		cursor.moveToFirst();
		assertFalse(cursor.getString(0).contains("token1"));
		assertFalse(cursor.getString(1).contains("qd"));
		cursor.close();

		db.removeAccount("carol");
		assertNull(db.getQtByAcc("carol"));
	}
}
