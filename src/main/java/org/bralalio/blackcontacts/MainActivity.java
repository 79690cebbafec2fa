package org.bralalio.blackcontacts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * 主界面：黑名单与拦截记录两个选项卡
 * 
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {
  
  private ViewPager mViewPager = null;
  private FragmentBlackList mFragmentBlackList = null;
  private FragmentBlockList mFragmentBlockList = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    mFragmentBlackList = new FragmentBlackList();
    mFragmentBlockList = new FragmentBlockList();
    FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
    adapter.add(mFragmentBlackList);
    adapter.add(mFragmentBlockList);
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(adapter);
    
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    actionBar.addTab(actionBar.newTab().setText(R.string.tab_blacklist)
        .setTabListener(this));
    actionBar.addTab(actionBar.newTab().setText(R.string.tab_blocklist)
        .setTabListener(this));
    
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
        // No selection stays open on the page the user left.
        mFragmentBlackList.cancelSelected();
        mFragmentBlockList.cancelSelected();
      }
    });
  }
  
  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    mViewPager.setCurrentItem(tab.getPosition());
  }
  
  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
  
  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
  
}
