/*
 * Tests DatabaseHelper's schema upgrade and its stored parameter type. The first test builds a
 * version-25 database by hand under the helper's name, telroniaW, then reads it through AppHost,
 * so the helper's upgrade runs against those old tables. The second test writes two types and
 * reads back the last one.
 */
package com.telronia.android.ecghandle;

import static com.telronia.android.AppHost.logIn;
import static com.telronia.android.AppHost.rows;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void version25DatabaseGetsTheSteps26And27() {
		Context app = RuntimeEnvironment.getApplication();
		// The login comes before the first query, so the upgrade can fill the new card column of
		// existing rows; the single gluW row reads back with card 130100.
		logIn("130100", "123456");
		File file = app.getDatabasePath("telroniaW");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table sysW(id INTEGER PRIMARY KEY AUTOINCREMENT,rec INTEGER)");
		for (String table : new String[] { "ecgW", "gluW", "nibpW", "urineW", "spo2W", "bdfW", "bodyW" }) {
			old.execSQL("create table " + table + "(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL)");
		}
		old.execSQL("insert into gluW(time) values (1)");
		old.setVersion(25);
		old.close();

		assertEquals(Arrays.asList(Arrays.asList("130100")), rows("select card from gluW"));
		// After the upgrade, typeW and tempW exist and are empty, and bdfW has a ratioSign column
		// that holds no non-null values.
		assertEquals(Arrays.asList(Arrays.asList("0", "0", "0")), rows("select (select count(*) from typeW),"
				+ " (select count(ratioSign) from bdfW), (select count(*) from tempW)"));
	}

	@Test
	public void nonZeroTypeIsReadBack() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "telroniaW", DatabaseHelper.VERSION);
		helper.setLatestParametersType(0);
		helper.setLatestParametersType(3);
		assertEquals(3, helper.getLatestParametersType());
	}
}
