/*
 * Stores blacklisted numbers in one SQLite table with number and date text columns. Access goes
 * through one lazily created shared instance built on the application context. Each single-record
 * insert and delete opens a writable database, runs one statement in a transaction, commits only
 * when its success check passes, then closes the database. The list versions call these once per
 * element. Lookups open a readable database, query by number or read every row, and close it
 * again. delete and filterExist remove entries from the caller's list in place, so callers read
 * that list afterwards to see what was kept.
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
 * 黑名单数据库辅助类
 * 
 */
public class BlackListOpenHelper extends SQLiteOpenHelper {
  
  private static final String DB_NAME = "blacklist.db";
  private static final String TBL_NAME = "blacklist";
  private static final int DB_VERSION = 1;
  private static BlackListOpenHelper mBlackListOpenHelper = null;
  
  protected BlackListOpenHelper() {
    // Uses the Application stored by BlackContactsApp, so the helper must be created after that
    // Application's onCreate has run; before that the context passed here would be null.
    super(BlackContactsApp.getApp(), DB_NAME, null, DB_VERSION);
  }
  
  /**
   * 获取数据库辅助类实例
   * 
   * @return 数据库辅助类实例
   */
  public synchronized static BlackListOpenHelper getOpenHelper() {
    if (mBlackListOpenHelper == null) {
      mBlackListOpenHelper = new BlackListOpenHelper();
    }
    return mBlackListOpenHelper;
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) {
    // _id is filled in by autoincrement, and number and date are required text, so a null number
    // or date makes the insert fail.
    db.execSQL("create table " + TBL_NAME + "(" + Constants.COL_ID
        + " integer primary key autoincrement, " + Constants.COL_NUMBER
        + " text not null, " + Constants.COL_DATE + " text not null)");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  /**
   * 添加被拦截的号码
   * 
   * @param number 号码
   * @param date 添加时间
   * @return 是否添加成功
   */
  private boolean insert(String number, String date) {
    // err starts true and is cleared only when SQLite returns a row id. A rejected row therefore
    // returns false, and the transaction ends without being marked successful, so it rolls back.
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
    
    // endTransaction commits only if setTransactionSuccessful ran. close follows every call, so
    // the next call opens the database again.
    db.endTransaction();
    db.close();
    return !err;
  }
  
  /**
   * 添加被拦截的号码
   * 
   * @param numbers 号码列表
   * @param date 添加时间
   * @return 是否添加成功
   */
  public boolean insert(List<String> numbers, String date) {
    // Stops at the first failure. Rows stored before it stay committed because each insert is its
    // own transaction. For example, with [a, b, c] where b fails, a is stored, c is never tried,
    // and the result is false.
    boolean err = false;
    for (String number : numbers) {
      if (!insert(number, date)) {
        err = true;
        break;
      }
    }
    return !err;
  }
  
  /**
   * 根据号码删除数据库记录
   * 
   * @param number 号码
   * @return 是否删除成功
   */
  private boolean delete(String number) {
    // The where clause matches on number alone, so every row holding that number is removed
    // together.
    boolean err = true;
    SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    
    if (db.delete(TBL_NAME, Constants.COL_NUMBER + "=?",
        new String[] { number }) != -1) {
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
   * @param numbers 号码列表
   */
  public void delete(List<String> numbers) {
    // Removing through the iterator lets elements be dropped during the loop without a
    // ConcurrentModificationException. Afterwards the list holds only the numbers reported as
    // deleted.
    Iterator<String> iterator = numbers.iterator();
    while (iterator.hasNext()) {
      if (!delete(iterator.next())) {
        iterator.remove();
      }
    }
  }
  
  /**
   * 判断传入的号码是否已经存在于数据中
   * 
   * @param number 号码
   * @return 是否已经存在
   */
  public boolean isExist(String number) {
    // Opens, queries and closes once per call. The result is true when at least one row matches.
    boolean rstCode = false;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query(TBL_NAME, null, Constants.COL_NUMBER + "=?",
        new String[] { number }, null, null, null);
    if (cursor != null) {
      rstCode = (cursor.getCount() > 0);
      cursor.close();
    }
    
    db.close();
    return rstCode;
  }
  
  /**
   * 过滤已经存在数据库中的记录，返回重复记录数量，并将重复的内容从列表中移除
   * 
   * @param numbers 号码列表
   * @return 已经存在数据库中的记录数
   */
  public int filterExist(List<String> numbers) {
    // For example, with [a, b, c] where only b is stored, b is removed, the list becomes [a, c],
    // and 1 is returned.
    int num = 0;
    Iterator<String> iterator = numbers.iterator();
    while (iterator.hasNext()) {
      if (isExist(iterator.next())) {
        iterator.remove();
        num++;
      }
    }
    return num;
  }
  
  /**
   * 查询数据库内全部的记录，返回的列表中包括号码，日期
   * 
   * @return 全部记录列表
   */
  public List<HashMap<String, String>> queryAll() {
    // Each row becomes a map keyed by COL_NUMBER and COL_DATE; the id column is not copied. An
    // empty table gives an empty list, not null.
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
