package org.bralalio.blackcontacts;

/**
 * 常量
 * 
 */
public final class Constants {
  
  /** 从数据库返回查询内容时，ID字段名 */
  public static final String COL_ID = "_id";
  /** 从数据库返回查询内容时，号码字段名 */
  public static final String COL_NUMBER = "_number";
  /** 从数据库返回查询内容时，时间字段名 */
  public static final String COL_DATE = "_date";
  /** 拦截号码的Action */
  public static final String ACTION_BLOCK_NUMBER = "org.example.blackcontacts.BLOCK_NUMBER";
  /** 添加与拦截时间的格式 */
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  
}
