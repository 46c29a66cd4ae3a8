/*
 * SQLite helper that owns a database of measurement tables. Each measurement table keys rows by an
 * autoincrement id and stores time, deviceid, isup, card and pswd columns. It also holds an iccard
 * table and a small sysW table whose last row's rec value is read and written as the latest
 * parameters type. New installs get the full schema from onCreate. Older databases are brought
 * forward by onUpgrade: the version-26 step adds typeW, adds card and pswd columns to six tables
 * and stamps existing rows with the card number taken at construction, and the version-27 step
 * adds tempW.
 */
package com.telronia.android.ecghandle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telronia.android.device.HttpRequestTool;

public class DatabaseHelper extends SQLiteOpenHelper {   
  /**
   * Plain pass-through constructor. Built this way, the helper leaves cardNumber null, and a
   * version-26 upgrade then writes null into every existing row's card.
   */
  public DatabaseHelper(Context context, String name,  
		  SQLiteDatabase.CursorFactory factory, int version) {  
    super(context, name, factory, version);  
  }  
  
  /**
   * Read only by onUpgrade. The base class opens the database lazily on the first
   * getReadableDatabase or getWritableDatabase call, so this value is set before any upgrade can
   * run.
   */
  private String cardNumber;
  public DatabaseHelper(Context context, String name, int version){
    this(context, name, null, version);
    cardNumber = HttpRequestTool.getCardNum(context);
    
  }
  /**
   * Bumping this runs onUpgrade, which has steps for versions 26 and 27.
   */
  public static final int VERSION = 27;
  
  /**
   * Convenience constructor that always opens with the current VERSION, so it can trigger
   * onUpgrade on older databases.
   */
  public DatabaseHelper(Context context, String name){
    this(context, name, VERSION);
  }
  
  
  /**
   * Runs only when no database file exists, and creates the newest schema directly, including
   * typeW and tempW, so neither upgrade step runs on a fresh install. SQLite does not enforce
   * varchar lengths, so the sizes here do not limit the stored values.
   */
  public void onCreate(SQLiteDatabase db) {  
	  
	// Each row holds one rec value. Readers take the last row, so earlier rows act only as
	// history.
	db.execSQL("create table sysW(id INTEGER PRIMARY KEY AUTOINCREMENT,rec INTEGER)");
	db.execSQL("create table typeW(id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,card varchar(18))");
    db.execSQL("create table ecgW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,path varchar(20),hr INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");   
    db.execSQL("create table gluW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,glu INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");
    db.execSQL("create table spo2W(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,path varchar(20),pr INTEGER,spo2 INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");
    db.execSQL("create table nibpW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,sbp INTEGER,dbp INTEGER,abp INTEGER,pr INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");
    db.execSQL("create table urineW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,sg INTEGER,ph REAL,pro INTEGER,glu INTEGER,ket INTEGER,bil INTEGER,ubg INTEGER,nit INTEGER,leu INTEGER,bld INTEGER,vc INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");
    db.execSQL("create table bodyW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,height INTEGER,weight INTEGER,age INTEGER,sex INTEGER,gro INTEGER,imp INTEGER,fat REAL,muscle REAL,water REAL,skl REAL,ifat REAL,bmi REAL,bmr INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");
    db.execSQL("create table bdfW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,chol INTEGER,cholSign INTEGER,hdlc INTEGER,hdlcSign INTEGER,trig INTEGER,trigSign INTEGER,ldl INTEGER,ldlSign INTEGER,ratio INTEGER,ratioSign INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd varchar(6))");
    db.execSQL("create table tempW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,temp float,style INTEGER,state INTEGER,type INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd TEXT)");
    // Without AUTOINCREMENT, this INTEGER PRIMARY KEY is the plain rowid alias, so SQLite may
    // reuse the id of a deleted highest row.
    db.execSQL("create table iccard(id INTEGER PRIMARY KEY,card varchar(18),birthday varchar(10),weight varchar(10),name varchar(20),gender varchar(4),pswd varchar(6),crowd varchar(4),tall varchar(10),iccardactived INTEGER,imgpath varchar(50))");  

  }  
  
  @Override  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	  // Each step runs for every database older than its version, so 25 -> 27 runs both.
	  if (oldVersion < 26) {
		  // The ALTERs and row updates of this step commit together when the transaction is marked
		  // successful and ended at the end of the block.
		  db.beginTransaction();
		  
		  // Databases older than 26 lack typeW, so this recreates the same definition that
		  // onCreate uses.
		  db.execSQL("create table typeW(id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,card varchar(18))");
		  
		  // ALTER TABLE ADD COLUMN leaves the new columns NULL on existing rows. The loop below
		  // fills only card, so pswd stays NULL on old rows.
		  db.execSQL("ALTER TABLE ecgW ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE ecgW ADD COLUMN pswd varchar(15)");
		  // Each existing row is updated by its own id. The id put back is the same value, so the
		  // key does not change. A table with ids 1 and 2 gets two updates, both setting card to
		  // cardNumber.
		  Cursor cr1 = db.rawQuery("select * from ecgW", null);
		  while (cr1.moveToNext()) {
			  String id = cr1.getString(cr1.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  db.update("ecgW", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databaseecgW---"+id);
		  }
		  
		  db.execSQL("ALTER TABLE gluW ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE gluW ADD COLUMN pswd varchar(15)");
		  Cursor cr = db.rawQuery("select * from gluW", null);
		  while (cr.moveToNext()) {
			  String id = cr.getString(cr.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  db.update("gluW", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databasegluW---"+id);
		  }
		  
		  db.execSQL("ALTER TABLE nibpW ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE nibpW ADD COLUMN pswd varchar(15)");
		  Cursor cr2 = db.rawQuery("select * from nibpW", null);
		  while (cr2.moveToNext()) {
			  String id = cr2.getString(cr.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  db.update("nibpW", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databasenibpW---"+id);
		  }
		  
		  db.execSQL("ALTER TABLE urineW ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE urineW ADD COLUMN pswd varchar(15)");
		  Cursor cr3 = db.rawQuery("select * from urineW", null);
		  while (cr3.moveToNext()) {
			  String id = cr3.getString(cr.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  db.update("urineW", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databaseurineW---"+id);
		  }
		  
		  db.execSQL("ALTER TABLE spo2W ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE spo2W ADD COLUMN pswd varchar(15)");
		  Cursor cr6 = db.rawQuery("select * from spo2W", null);
		  while (cr6.moveToNext()) {
			  String id = cr6.getString(cr.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  db.update("spo2W", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databasespo2W---"+id);
		  }
		  
		  
		  // Besides card and pswd, bdfW also gains the five Sign columns that onCreate defines for
		  // new databases.
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN pswd varchar(15)");
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN cholSign INTEGER");
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN hdlcSign INTEGER");
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN trigSign INTEGER");
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN ldlSign INTEGER");
		  db.execSQL("ALTER TABLE bdfW ADD COLUMN ratioSign INTEGER");
		  Cursor cr5 = db.rawQuery("select * from bdfW", null);
		  while (cr5.moveToNext()) {
			  String id = cr5.getString(cr.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  // Old bdfW rows get 0 in every Sign column instead of the NULL that ADD COLUMN
			  // leaves.
			  values.put("cholSign", 0);
			  values.put("hdlcSign", 0);
			  values.put("trigSign", 0);
			  values.put("ldlSign", 0);
			  values.put("ratioSign", 0);
			  db.update("bdfW", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databasebdfW---"+id);
		  }
		  
		  db.execSQL("ALTER TABLE bodyW ADD COLUMN card varchar(18)");
		  db.execSQL("ALTER TABLE bodyW ADD COLUMN pswd varchar(15)");
		  Cursor cr4 = db.rawQuery("select * from bodyW", null);
		  while (cr4.moveToNext()) {
			  String id = cr4.getString(cr.getColumnIndex("id"));
			  ContentValues values = new ContentValues();
			  values.put("id", id);
			  values.put("card", cardNumber);
			  db.update("bodyW", values, "id=?", new String[] { id });
			  Log.e("upgrade a database2", "upgrade a databasebodyW---"+id);
		  }
		  
		  db.setTransactionSuccessful();
		  db.endTransaction();
		  Log.e("upgrade a database", "upgrade a database");
	  }
	  // A database already at version 26 skips the block above and only gains tempW here.
	  if (oldVersion < 27) {
		  db.beginTransaction();
		  db.execSQL("create table tempW(id INTEGER PRIMARY KEY AUTOINCREMENT,time REAL,temp float,style INTEGER,state INTEGER,type INTEGER,deviceid INTEGER,isup INTEGER,card varchar(18),pswd TEXT)");
		  db.setTransactionSuccessful();
		  db.endTransaction();
		  Log.e("=============", "upgrade a database");
	  }
  }  
  
  @Override  
  public synchronized void close() {  
    super.close();  
  } 
  
  /**
   * Returns rec from the last row of an unordered query over sysW, or 0 when the cursor is null or
   * the table is empty, so callers cannot tell an empty table from a stored 0.
   */
  public int getLatestParametersType() {
		int type = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("sysW", new String[] {
				"id", "rec" }, null, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToLast();
			type = cursor.getInt(cursor.getColumnIndex("rec"));
		}
		return type;
	}

	/**
	 * A type of 0 appends a new row. Any other type overwrites rec only in the last row, the one
	 * getLatestParametersType reads; no row is inserted.
	 */
	public void setLatestParametersType(int type) {
		if (type == 0) {// 类型为0时，插入新的一行
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("rec", type);
			db.insert("sysW", null, cv);

		} else {// 否则更新最后一行
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("rec", type);
			// The subquery targets the highest id. On an empty sysW it matches no row, so a
			// nonzero type is silently not stored.
			db.update("sysW", cv, "id=(select max(id) from sysW)", null);
		}
	}
	
	
	/**
	 * Appends a row only when the latest rec is 0, which includes an empty table; otherwise it
	 * does nothing. For example, on an empty sysW a call with 3 inserts rec 3, and a second call
	 * with 5 leaves the table unchanged because the latest rec is now 3.
	 */
	public void insertParametersType(int type) {	
		int tmp = getLatestParametersType();
		if(tmp == 0) {
			//插入参数
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("rec", type);
			db.insert("sysW", null, cv);
		}
	}
  
}
