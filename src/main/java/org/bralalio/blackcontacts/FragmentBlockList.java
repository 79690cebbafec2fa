/*
 * Shows blocked-call records from BlockListOpenHelper in a ListView with the same tap-to-select
 * and contextual delete flow as the blacklist tab. The selection is read as whole record maps, so
 * deletion matches number and date together and leaves other blocks of the same number listed.
 * insert here only updates the adapter and does not write to the database. An empty-state stub
 * appears whenever the list has no rows.
 */
package org.bralalio.blackcontacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

/**
 * 选项卡：拦截记录
 * 
 */
public class FragmentBlockList extends Fragment {
  
  private BlackNumberAdapter mAdapter = null;
  private ListView mListView = null;
  private ViewStub mNoRecordView = null;
  /**
   * Non-null only while the action mode is open. The click handler and cancelSelected test it to
   * decide whether to start or finish a mode.
   */
  private ActionMode mActionMode = null;
  /**
   * 处理列表多选操作模式
   */
  private ActionMode.Callback mCallback = new ActionMode.Callback() {
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // nothing to do
      return false;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Runs however the mode ends, so ticks are cleared here rather than by each caller.
      if (mAdapter.selectedCount() > 0) {
        mAdapter.cancelSelected();
      }
      if (mActionMode != null) {
        mActionMode = null;
      }
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_actionmode, menu);
      return true;
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean rstCode = false;
      if (item.getItemId() == R.id.fragment_item_delete) {
        // These are the adapter's own map objects, each with a number and a date.
        List<HashMap<String, String>> selData = mAdapter.getSelectedEx();
        // Must run before the adapter update because it removes from selData the records it
        // could not delete.
        BlockListOpenHelper.getOpenHelper().delete(selData);
        // Removes every row equal to a record still in selData, so records the database kept stay
        // listed.
        mAdapter.deleteSelectedEx(selData);
        updateNoRecordView();
        if (mActionMode != null) {
          // Finishing triggers onDestroyActionMode, which clears leftover ticks and resets
          // mActionMode to null.
          mActionMode.finish();
        }
        rstCode = true;
      }
      return rstCode;
    }
  };
  /**
   * 处理列表点击操作
   */
  private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Toggles first so the count below includes this tap. One tick starts the mode, and removing
      // the last tick finishes it.
      mAdapter.toggle(position);
      
      int num = mAdapter.selectedCount();
      if (num > 0) {
        if (mActionMode == null) {
          mActionMode = ((ActionBarActivity) getActivity())
              .startSupportActionMode(mCallback);
          mActionMode.setTitle(R.string.actionmode_title);
        }
        mActionMode.setSubtitle(String.format(
            getString(R.string.actionmode_sub_title_format), num));
      } else {
        if (mActionMode != null) {
          mActionMode.finish();
        }
      }
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built in onCreate so the adapter outlives view recreation. onCreateView refills it from the
    // database each time.
    mAdapter = new BlackNumberAdapter(BlackContactsApp.getApp(),
        R.layout.list_item);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.tab_blocklist, container, false);
    mListView = (ListView) root.findViewById(R.id.blocklist);
    mNoRecordView = (ViewStub) root.findViewById(R.id.no_record);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(mOnItemClickListener);
    
    // addAll also clears any ticks left from an earlier view.
    mAdapter.addAll(BlockListOpenHelper.getOpenHelper().queryAll());
    updateNoRecordView();
    
    return root;
  }
  
  /**
   * 插入即时反馈数据
   * 
   * @param number 被插入的号码
   * @param date 添加的时间
   */
  public void insert(String number, String date) {
    // Appended at the end, so existing rows keep their positions and their ticks.
    mAdapter.add(number, date);
    updateNoRecordView();
  }
  
  /**
   * 取消已选项
   */
  public void cancelSelected() {
    // With a mode open, finishing it clears the ticks through onDestroyActionMode. Otherwise only
    // leftover ticks are cleared.
    if (mActionMode != null) {
      mActionMode.finish();
    } else {
      if (mAdapter.selectedCount() > 0) {
        mAdapter.cancelSelected();
      }
    }
  }
  
  /**
   * 当记录为0时，显示提示面板
   */
  private void updateNoRecordView() {
    // Showing the stub the first time inflates its layout; hiding it again when rows exist keeps
    // it out of the way.
    mNoRecordView.setVisibility((mAdapter.getCount() > 0) ? View.GONE
        : View.VISIBLE);
  }
}
