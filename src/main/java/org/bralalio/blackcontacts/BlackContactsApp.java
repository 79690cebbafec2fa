/*
 * Keeps the Application instance in a static field once the process starts, so code without a
 * Context can reach it through getApp.
 */
package org.bralalio.blackcontacts;

import android.app.Application;

/**
 * 应用
 * 
 */
public class BlackContactsApp extends Application {
  
  private static BlackContactsApp mBlackContactsApp = null;
  
  @Override
  public void onCreate() {
    super.onCreate();
    mBlackContactsApp = this;
  }
  
  /**
   * 获取应用实例
   * 
   * @return 应用实例
   */
  public static BlackContactsApp getApp() {
    return mBlackContactsApp;
  }
  
}
