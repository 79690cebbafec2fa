/*
 * Supplies the pages of a FragmentPagerAdapter from a list filled by add, so a page's position is
 * the order in which it was added. add then calls notifyDataSetChanged so the pager picks up the
 * new count.
 */
package org.bralalio.blackcontacts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项卡适配器
 * 
 */
public class FragmentAdapter extends FragmentPagerAdapter {
  
  private List<Fragment> mFragments = null;
  
  public FragmentAdapter(FragmentManager fm) {
    super(fm);
    mFragments = new ArrayList<Fragment>();
  }
  
  @Override
  public Fragment getItem(int position) {
    // position must be below getCount; the list throws for any other index.
    return mFragments.get(position);
  }
  
  @Override
  public int getCount() {
    return mFragments.size();
  }
  
  /**
   * 添加选项卡碎片至适配器
   * 
   * @param fragment 选项卡碎片
   */
  public void add(Fragment fragment) {
    mFragments.add(fragment);
    notifyDataSetChanged();
  }
  
}
