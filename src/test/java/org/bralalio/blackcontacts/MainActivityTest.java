/*
 * Robolectric tests that drive MainActivity from end to end. Each test first drops the database
 * singletons, seeds rows directly through the helpers, builds the activity, and then acts through
 * item clicks, key events, dialogs and phone-state broadcasts. They check both the shown lists and
 * the stored rows. The helpers at the bottom idle the main looper so that queued receivers and
 * posted UI work finish before anything is asserted.
 */
package org.bralalio.blackcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面测试
 * 
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  
  /**
   * The two timestamps are an hour apart so that two records for the same number can still be told
   * apart after one is deleted.
   */
  private static final String DATE = "2026-12-17 10:00:00";
  private static final String LATER = "2026-12-17 11:00:00";
  
  @Before
  public void setUp() throws ReflectiveOperationException {
    // Without this, rows stored by an earlier test would still be there and the counts would be
    // off.
    Databases.reset();
  }
  
  @Test
  public void showsBothListsAndDeletesSelectedNumbers() {
    BlackListOpenHelper.getOpenHelper().insert(Arrays.asList("111", "222", "333"), DATE);
    BlockListOpenHelper.getOpenHelper().insert("444", DATE);
    // setup() takes the activity through create, start and resume, so the block receiver is
    // registered.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    
    assertEquals(2, activity.getSupportActionBar().getTabCount());
    ListView blacklist = (ListView) activity.findViewById(R.id.blacklist);
    assertEquals(3, blacklist.getCount());
    assertEquals(1, ((ListView) activity.findViewById(R.id.blocklist)).getCount());
    
    // Selects the rows at positions 0 and 2, and the assertions below require that the only row
    // left afterwards is 222.
    blacklist.performItemClick(null, 0, 0);
    blacklist.performItemClick(null, 2, 2);
    // The action-mode bar reports the selection count in its subtitle.
    assertEquals("2 selected", modeBar(activity).getSubtitle());
    activity.findViewById(R.id.fragment_item_delete).performClick();
    
    assertEquals(1, blacklist.getCount());
    assertEquals(1, BlackListOpenHelper.getOpenHelper().queryAll().size());
    assertTrue(BlackListOpenHelper.getOpenHelper().isExist("222"));
  }
  
  @Test
  public void deletesExactlyTheSelectedBlockedCalls() {
    BlockListOpenHelper.getOpenHelper().insert("444", DATE);
    BlockListOpenHelper.getOpenHelper().insert("444", LATER);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Switches to the blocked-calls page before selecting, as a user would.
    activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
    
    ListView blocklist = (ListView) activity.findViewById(R.id.blocklist);
    // Both records have number 444, so a delete that matched by number would remove both rows.
    // Only the DATE row, at position 0, may go.
    blocklist.performItemClick(null, 0, 0);
    activity.findViewById(R.id.fragment_item_delete).performClick();
    
    assertEquals(1, blocklist.getCount());
    List<HashMap<String, String>> rest = BlockListOpenHelper.getOpenHelper().queryAll();
    assertEquals(1, rest.size());
    assertEquals(LATER, rest.get(0).get(Constants.COL_DATE));
  }
  
  @Test
  public void emptyListsShowNoRecords() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (int id : new int[] { R.id.blacklist, R.id.blocklist }) {
      // Each list's parent holds the empty-state panel as its second child.
      ViewGroup tab = (ViewGroup) activity.findViewById(id).getParent();
      TextView panel = (TextView) tab.getChildAt(1);
      assertEquals(View.VISIBLE, panel.getVisibility());
      assertEquals(activity.getString(R.string.no_record), panel.getText().toString());
    }
  }
  
  @Test
  public void selectionEndsOnRetapBackAndPageSwitch() {
    BlackListOpenHelper.getOpenHelper().insert(Arrays.asList("111", "222"), DATE);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView blacklist = (ListView) activity.findViewById(R.id.blacklist);
    BlackNumberAdapter adapter = (BlackNumberAdapter) blacklist.getAdapter();
    
    blacklist.performItemClick(null, 0, 0);
    assertTrue(modeShown(activity));
    // Tapping the only selected item again clears the selection and closes the mode bar.
    blacklist.performItemClick(null, 0, 0);
    assertFalse(modeShown(activity));
    
    blacklist.performItemClick(null, 1, 1);
    View decor = activity.getWindow().getDecorView();
    // Back must end the selection mode without finishing the activity, which the isFinishing check
    // below confirms.
    decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(modeShown(activity));
    assertEquals(0, adapter.selectedCount());
    assertFalse(activity.isFinishing());
    
    blacklist.performItemClick(null, 1, 1);
    ActionBar actionBar = activity.getSupportActionBar();
    // Changing the tab moves the pager, and the page listener clears both selections.
    actionBar.selectTab(actionBar.getTabAt(1));
    ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
    assertEquals(1, pager.getCurrentItem());
    assertFalse(modeShown(activity));
    assertEquals(0, adapter.selectedCount());
    // Moving the pager directly must also update the selected tab.
    pager.setCurrentItem(0);
    assertEquals(0, actionBar.getSelectedNavigationIndex());
  }
  
  @Test
  public void addsTypedNumbersOnceAndKeepsThem() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView blacklist = (ListView) activity.findViewById(R.id.blacklist);
    
    // Commas and spaces both separate the numbers.
    add(activity, "111, 222");
    assertEquals(2, blacklist.getCount());
    HashMap<?, ?> row = (HashMap<?, ?>) blacklist.getItemAtPosition(0);
    // The stored date must follow the pattern yyyy-MM-dd HH:mm:ss.
    assertTrue(((String) row.get(Constants.COL_DATE))
        .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    
    // 222 is already listed, so one number is reported as existing and only 333 is added, which
    // makes 3 rows.
    add(activity, "222 333");
    assertEquals("1 already on the black list", ShadowToast.getTextOfLatestToast());
    assertEquals(3, blacklist.getCount());
    
    // Blank input adds nothing and shows the no-number toast.
    add(activity, " ");
    assertEquals(activity.getString(R.string.toast_no_number), ShadowToast.getTextOfLatestToast());
    
    // A new activity reads from the database, so the three numbers must persist.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(3, ((ListView) activity.findViewById(R.id.blacklist)).getCount());
  }
  
  @Test
  public void blocksRingingCallsFromListedNumbersOnly() {
    BlackListOpenHelper.getOpenHelper().insert(Arrays.asList("111"), DATE);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView blocklist = (ListView) activity.findViewById(R.id.blocklist);
    
    // A ringing call from a listed number must add exactly one stored record and one list row, and
    // the row must equal the stored record.
    ring(activity, TelephonyManager.EXTRA_STATE_RINGING, "111");
    assertEquals(1, blocklist.getCount());
    List<HashMap<String, String>> records = BlockListOpenHelper.getOpenHelper().queryAll();
    assertEquals(1, records.size());
    assertEquals(blocklist.getItemAtPosition(0), records.get(0));
    
    // Each of these three calls fails one condition: the number is not listed, there is no number,
    // or the state is not ringing. None of them may add a record.
    ring(activity, TelephonyManager.EXTRA_STATE_RINGING, "222");
    ring(activity, TelephonyManager.EXTRA_STATE_RINGING, null);
    ring(activity, TelephonyManager.EXTRA_STATE_OFFHOOK, "111");
    assertEquals(1, blocklist.getCount());
    assertEquals(1, BlockListOpenHelper.getOpenHelper().queryAll().size());
  }
  
  private static void ring(MainActivity activity, String state, String number) {
    Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    intent.putExtra(TelephonyManager.EXTRA_STATE, state);
    intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    activity.sendBroadcast(intent);
    // sendBroadcast only queues the delivery, so the looper has to run before the receivers act.
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  private static void add(MainActivity activity, String text) {
    // Clicks the toolbar view for the add item, which opens the dialog shown by showAddDialog.
    activity.findViewById(R.id.action_add).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.input_numbers)).setText(text);
    // The positive button runs addNumbers with the typed text.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  private static ActionBarContextView modeBar(MainActivity activity) {
    return (ActionBarContextView) activity
        .findViewById(android.support.v7.appcompat.R.id.action_context_bar);
  }
  
  private static boolean modeShown(MainActivity activity) {
    // Starting and ending the mode is posted to the looper, so pending work runs before the
    // visibility is read.
    shadowOf(Looper.getMainLooper()).idle();
    return modeBar(activity).getVisibility() == View.VISIBLE;
  }
}
