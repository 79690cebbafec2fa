/*
 * Keeps a log of blocked calls as number and date rows in its own SQLite file and table. Access
 * goes through one lazily created shared instance on the application context. Every write opens a
 * writable database, runs one statement in a transaction that commits only when its success check
 * passes, and closes the database. A record is deleted by number and date together. The list
 * delete takes whole record maps, the same shape that queryAll returns.
 */
package org.bralalio.blackcontacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 拦截记录数据库辅助类
 * 
 */
public class BlockListOpenHelper extends SQLiteOpenHelper {
  
  private static final String DB_NAME = "blocklist.db";
  private static final String TBL_NAME = "blocklist";
  private static final int DB_VERSION = 1;
  private static BlockListOpenHelper mBlockListOpenHelper = null;
  
  protected BlockListOpenHelper() {
    // Depends on BlackContactsApp having stored the Application first; before that the context
    // passed here would be null.
    super(BlackContactsApp.getApp(), DB_NAME, null, DB_VERSION);
  }
  
  /**
   * 获取数据库辅助类实例
   * 
   * @return 数据库辅助类实例
   */
  public synchronized static BlockListOpenHelper getOpenHelper() {
    if (mBlockListOpenHelper == null) {
      mBlockListOpenHelper = new BlockListOpenHelper();
    }
    return mBlockListOpenHelper;
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Same schema as the blacklist table, but in a separate database file.
    db.execSQL("create table " + TBL_NAME + "(" + Constants.COL_ID
        + " integer primary key autoincrement, " + Constants.COL_NUMBER
        + " text not null, " + Constants.COL_DATE + " text not null)");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  /**
   * 添加被拦截的号码记录
   * 
   * @param number 号码
   * @param date 拦截时间
   * @return 是否添加成功
   */
  public boolean insert(String number, String date) {
    // Public so that one block can be logged at a time. Returns false and rolls back when SQLite
    // returns -1, for example when a null number or date breaks a not-null column.
    boolean err = true;
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    
    ContentValues values = new ContentValues();
    values.put(Constants.COL_NUMBER, number);
    values.put(Constants.COL_DATE, date);
    long rstCode = db.insert(TBL_NAME, null, values);
    if (rstCode != -1) {
      err = false;
      db.setTransactionSuccessful();
    }
    
    db.endTransaction();
    db.close();
    return !err;
  }
  
  /**
   * 根据号码和日期删除数据库记录
   * 
   * @param number 号码
   * @param date 日期
   * @return 是否删除成功
   */
  private boolean delete(String number, String date) {
    boolean err = true;
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    
    // Matching both columns removes only the log rows with that number at that exact date text. If
    // number n was blocked at two times, deleting one leaves the other; identical number-and-date
    // rows all go together.
    if (db.delete(TBL_NAME, Constants.COL_NUMBER + "=? and "
        + Constants.COL_DATE + "=?", new String[] { number, date }) != -1) {
      err = false;
      db.setTransactionSuccessful();
    }
    
    db.endTransaction();
    db.close();
    return !err;
  }
  
  /**
   * 删除数据库记录，并将删除失败的内容从列表中移除
   * 
   * @param list 需移除的记录列表
   */
  public void delete(List<HashMap<String, String>> list) {
    // The caller's list is pruned in place of records reported as not deleted, leaving only the
    // ones that were removed.
    Iterator<HashMap<String, String>> iterator = list.iterator();
    while (iterator.hasNext()) {
      HashMap<String, String> next = iterator.next();
      if (!delete(next.get(Constants.COL_NUMBER), next.get(Constants.COL_DATE))) {
        iterator.remove();
      }
    }
  }
  
  /**
   * 查询数据库内全部的记录，返回的列表中包括号码，日期
   * 
   * @return 全部记录列表
   */
  public List<HashMap<String, String>> queryAll() {
    // Rows come back as maps holding only number and date. An empty table yields an empty list,
    // not null.
    List<HashMap<String, String>> rstList = new ArrayList<HashMap<String, String>>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(TBL_NAME, null, null, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          HashMap<String, String> map = new HashMap<String, String>();
          map.put(Constants.COL_NUMBER, cursor.getString(cursor
              .getColumnIndex(Constants.COL_NUMBER)));
          map.put(Constants.COL_DATE, cursor.getString(cursor
              .getColumnIndex(Constants.COL_DATE)));
          rstList.add(map);
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    
    db.close();
    return rstList;
  }
}
