/*
 * Shows the black list and the blocked-call records as two swipeable pages, and keeps the action
 * bar tabs in step with the pager both ways. The options menu opens a dialog whose text is split
 * into numbers; numbers already stored are dropped and counted, and the rest go in through the
 * black-list fragment with one shared timestamp. While the activity is resumed, an inner receiver
 * takes the broadcast sent after a call is blocked and hands that record to the blocked-calls
 * fragment. Phone permissions are requested once at creation.
 */
package org.bralalio.blackcontacts;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 主界面：黑名单与拦截记录两个选项卡
 * 
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {
  
  /**
   * Page 0 is the black list and page 1 the blocked calls, the same order in which the tabs are
   * added, so a tab position can be used directly as a page index.
   */
  private ViewPager mViewPager = null;
  /**
   * Both fragments are created once in onCreate and used later by the receiver, the page listener
   * and addNumbers.
   */
  private FragmentBlackList mFragmentBlackList = null;
  private FragmentBlockList mFragmentBlockList = null;
  /**
   * 接收拦截记录，即时显示于拦截记录选项卡
   */
  private BroadcastReceiver mBlockReceiver = new BroadcastReceiver() {
    
    // Runs only between onResume and onPause, so the fragments built in onCreate already exist
    // here.
    @Override
    public void onReceive(Context context, Intent intent) {
      // The number and date are the ones the sender just stored, so the new row matches the
      // database record.
      mFragmentBlockList.insert(intent.getStringExtra(Constants.COL_NUMBER),
          intent.getStringExtra(Constants.COL_DATE));
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    
    mFragmentBlackList = new FragmentBlackList();
    mFragmentBlockList = new FragmentBlockList();
    // The order of the add calls fixes the page positions and must match the order of the addTab
    // calls below.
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
    
    // Swiping updates the tab here; onTabSelected handles the reverse direction.
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
        // No selection stays open on the page the user left.
        mFragmentBlackList.cancelSelected();
        mFragmentBlockList.cancelSelected();
      }
    });
    
    // BlockCallReceiver needs these to see the incoming number and end the call.
    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS }, 0);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the unregister in onPause. Broadcasts sent while paused are not received, but
    // the sender stores each record before broadcasting it.
    registerReceiver(mBlockReceiver, new IntentFilter(Constants.ACTION_BLOCK_NUMBER));
  }
  
  @Override
  protected void onPause() {
    // Unregistering before super keeps the register and unregister calls balanced across each
    // resume–pause cycle.
    unregisterReceiver(mBlockReceiver);
    super.onPause();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any other item falls through to the default handling.
    if (item.getItemId() == R.id.action_add) {
      showAddDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * 弹出添加号码对话框
   */
  private void showAddDialog() {
    // Inflated with no parent because the dialog provides the container.
    View view = getLayoutInflater().inflate(R.layout.dialog_add, null);
    final EditText input = (EditText) view.findViewById(R.id.input_numbers);
    new AlertDialog.Builder(this).setTitle(R.string.dialog_add_title).setView(view)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only the OK button adds numbers; Cancel closes the dialog and does nothing else.
            addNumbers(input.getText().toString());
          }
        }).setNegativeButton(android.R.string.cancel, null).show();
  }
  
  /**
   * 将输入的号码中尚未存在的添加到黑名单
   * 
   * @param text 以逗号或空格分隔的号码
   */
  private void addNumbers(String text) {
    // A modifiable list, since filterExist removes the stored numbers from it.
    List<String> numbers = new ArrayList<String>();
    // For example, "111, 222 333" gives 111, 222 and 333. A leading separator yields an empty
    // first piece, which the length check skips, and input made only of spaces leaves the list
    // empty.
    for (String number : text.split("[,\\s]+")) {
      if (number.length() > 0) {
        numbers.add(number);
      }
    }
    if (numbers.isEmpty()) {
      Toast.makeText(this, R.string.toast_no_number, Toast.LENGTH_SHORT).show();
      return;
    }
    // Returns how many of the numbers are already stored and removes them from the list. For
    // example, with 10086 and 10010 stored, [10086, 95555, 10010] returns 2 and leaves [95555].
    int exist = BlackListOpenHelper.getOpenHelper().filterExist(numbers);
    if (exist > 0) {
      Toast.makeText(this, getString(R.string.toast_exist_format, exist), Toast.LENGTH_SHORT)
          .show();
    }
    String date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US).format(new Date());
    // Goes through the fragment rather than the helper, and a false result is reported as a failed
    // insert.
    if (!mFragmentBlackList.insert(numbers, date)) {
      Toast.makeText(this, R.string.toast_insert_failed, Toast.LENGTH_SHORT).show();
    }
  }
  
  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // This works only because the tab positions equal the page indexes.
    mViewPager.setCurrentItem(tab.getPosition());
  }
  
  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
  
  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
  
}
