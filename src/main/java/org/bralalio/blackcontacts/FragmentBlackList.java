/*
 * Shows the blacklist in a ListView fed from BlackListOpenHelper and lets the user tick rows and
 * delete them through a contextual action mode. Tapping a row toggles it in the adapter. The first
 * tick starts the action mode, later taps update its subtitle with the count, and clearing the
 * last tick finishes it. Deleting removes the numbers from the database first, since that call
 * drops any it could not delete, and then removes the rest from the adapter. insert writes to the
 * database and shows the new numbers only when the write succeeds. An empty-state stub appears
 * whenever the list has no rows.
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

import java.util.List;

/**
 * 选项卡：黑名单
 * 
 */
public class FragmentBlackList extends Fragment {
  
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
      // Runs however the mode ends, including the close button, so ticks are cleared here rather
      // than in every caller.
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
      // Only the delete item is handled; any other item returns false.
      if (item.getItemId() == R.id.fragment_item_delete) {
        List<String> selNumber = mAdapter.getSelected();
        
        BlackListOpenHelper.getOpenHelper().delete(selNumber);
        mAdapter.deleteSelected(selNumber);
        
        updateNoRecordView();
        
        if (mActionMode != null) {
          // Finishing triggers onDestroyActionMode, which clears any remaining ticks and resets
          // mActionMode to null.
          mActionMode.finish();
        }
        rstCode = true;
      }
      return rstCode;
    }
  };
  /**
   * 处理列表选项事件
   */
  private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Toggles first so that the count below includes this tap. For example, the first tap gives
      // 1 and starts the mode, and tapping the same row again gives 0 and finishes it.
      mAdapter.toggle(position);
      
      int num = mAdapter.selectedCount();
      if (num > 0) {
        if (mActionMode == null) {
          mActionMode = ((ActionBarActivity) getActivity())
              .startSupportActionMode(mCallback);
          // The title is set once when the mode starts; the subtitle is reformatted with the count
          // on every tap.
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
    // Built in onCreate so the adapter outlives view recreation. onCreateView reloads its rows
    // from the database each time.
    mAdapter = new BlackNumberAdapter(BlackContactsApp.getApp(),
        R.layout.list_item);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.tab_blacklist, container, false);
    mListView = (ListView) root.findViewById(R.id.blacklist);
    mNoRecordView = (ViewStub) root.findViewById(R.id.no_record);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(mOnItemClickListener);
    
    // addAll also clears any ticks left from an earlier view.
    mAdapter.addAll(BlackListOpenHelper.getOpenHelper().queryAll());
    updateNoRecordView();
    
    return root;
  }
  
  /**
   * 接收输入插入数据库
   * 
   * @param list 被插入的数据集
   * @param date 插入的时间
   * @return 插入是否成功
   */
  public boolean insert(List<String> list, String date) {
    // For example, adding [a, b] at date d shows both rows only if both inserts succeed.
    boolean rstCode = BlackListOpenHelper.getOpenHelper().insert(list, date);
    if (rstCode) {
      mAdapter.add(list, date);
      updateNoRecordView();
    }
    return rstCode;
  }
  
  /**
   * 取消列表已选项
   */
  public void cancelSelected() {
    // With a mode open, finishing it clears the ticks through onDestroyActionMode. Without one,
    // only leftover ticks are cleared.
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
    // The first time the ViewStub is made visible, it inflates its layout.
    mNoRecordView.setVisibility((mAdapter.getCount() > 0) ? View.GONE
        : View.VISIBLE);
  }
  
}
