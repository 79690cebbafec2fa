/*
 * Backs a ListView of records, each a map holding a number and a date under the Constants column
 * keys, and tracks which rows the user has ticked. The selection lives in a SparseBooleanArray
 * keyed by row position, separate from the data list. toggle flips one position, while addAll,
 * cancelSelected and both delete methods clear the selection. Callers read the selection with
 * getSelected (numbers) or getSelectedEx (whole maps), pass it to the database layer, and then
 * give the result back to deleteSelected or deleteSelectedEx to drop those rows. Each change calls
 * notifyDataSetChanged so the list redraws.
 */
package org.bralalio.blackcontacts;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用于存放被阻止过的号码列表
 * 
 */
public class BlackNumberAdapter extends BaseAdapter {
  
  private Context mContext = null;
  private LayoutInflater mLayoutInflater = null;
  /**
   * Stays -1 until the constructor stores the layout resource that getView inflates for each row.
   */
  private int mLayoutId = -1;
  /**
   * Each map holds exactly the COL_NUMBER and COL_DATE entries put by addAll's source or by add.
   */
  private List<HashMap<String, String>> mData = null;
  /**
   * Keys are row positions. A false value counts as unselected, so only true entries count in
   * selectedCount and the two getters.
   */
  private SparseBooleanArray mSelected = null;
  
  public BlackNumberAdapter(Context context, int layoutId) {
    this.mContext = context;
    this.mLayoutInflater = LayoutInflater.from(mContext);
    this.mLayoutId = layoutId;
    this.mData = new ArrayList<HashMap<String, String>>();
    this.mSelected = new SparseBooleanArray();
  }
  
  @Override
  public int getCount() {
    return mData.size();
  }
  
  @Override
  public Object getItem(int position) {
    return mData.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // The position is used as the id.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // A new row is inflated without attaching it to the parent, and its child views are cached in
    // the tag. A recycled row reuses the cached views instead of looking them up again.
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.mNumber = (TextView) convertView
          .findViewById(R.id.item_number);
      viewHolder.mDate = (TextView) convertView.findViewById(R.id.item_date);
      viewHolder.mCheckBox = (CheckBox) convertView
          .findViewById(R.id.item_check);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    viewHolder.mNumber.setText(mData.get(position).get(Constants.COL_NUMBER));
    viewHolder.mDate.setText(mData.get(position).get(Constants.COL_DATE));
    // The tick is set on every bind because a recycled row still shows the previous row's state.
    viewHolder.mCheckBox.setChecked(mSelected.get(position, false));
    return convertView;
  }
  
  /**
   * ViewHolder输出布局文件引用
   * 
   *
   */
  protected static class ViewHolder {
    public TextView mNumber = null;
    public TextView mDate = null;
    public CheckBox mCheckBox = null;
  }
  
  /**
   * 添加全部被阻止过的号码记录到列表中
   * 
   * @param list 全部记录
   */
  public void addAll(List<HashMap<String, String>> list) {
    // Replaces all content. The selection is cleared along with the data because the old positions
    // no longer point to the same rows.
    mData.clear();
    mSelected.clear();
    mData.addAll(list);
    notifyDataSetChanged();
  }
  
  /**
   * 点击列表，将项目加入或剔除已选项目集
   * 
   * @param position 点击的item位置
   */
  public void toggle(int position) {
    // Positions outside 0..size-1 are ignored, with no redraw. The first toggle of a position
    // stores true and the second stores false; the entry stays with a false value rather than
    // being removed.
    if ((position >= 0) && (position < mData.size())) {
      mSelected.put(position, !mSelected.get(position, false));
      notifyDataSetChanged();
    }
  }
  
  /**
   * 添加少量阻止过的号码到列表，用于即时反馈
   * 
   * @param number 号码
   * @param date 阻止时间
   */
  public void add(String number, String date) {
    // Appends at the end, so existing positions and their ticks keep pointing to the same rows.
    HashMap<String, String> data = new HashMap<String, String>();
    data.put(Constants.COL_NUMBER, number);
    data.put(Constants.COL_DATE, date);
    mData.add(data);
    notifyDataSetChanged();
  }
  
  /**
   * 添加多个阻止过的号码到列表，用于即时反馈
   * 
   * @param numbers 号码
   * @param date 阻止时间
   */
  public void add(List<String> numbers, String date) {
    for (String number : numbers) {
      HashMap<String, String> data = new HashMap<String, String>();
      data.put(Constants.COL_NUMBER, number);
      data.put(Constants.COL_DATE, date);
      mData.add(data);
    }
    notifyDataSetChanged();
  }
  
  /**
   * 清除已选项目集
   */
  public void cancelSelected() {
    mSelected.clear();
    notifyDataSetChanged();
  }
  
  /**
   * 获取被选中的号码，以号码列表返回，用于更新数据库和更新列表
   * 
   * @return 被选中的号码列表
   */
  public List<String> getSelected() {
    // Walks the selection entries in ascending key order, so numbers come out in row order.
    // Entries with a false value are skipped.
    List<String> selNum = new ArrayList<String>();
    for (int i = 0; i < mSelected.size(); i++) {
      if (mSelected.valueAt(i)) {
        selNum.add(mData.get(mSelected.keyAt(i)).get(Constants.COL_NUMBER));
      }
    }
    return selNum;
  }
  
  /**
   * 获取被选中的完整记录，用于更新数据库和更新列表
   * 
   * @return 被选中的记录列表
   */
  public List<HashMap<String, String>> getSelectedEx() {
    // Adds the very map objects held in mData rather than new maps.
    List<HashMap<String, String>> selData = new ArrayList<HashMap<String, String>>();
    for (int i = 0; i < mSelected.size(); i++) {
      if (mSelected.valueAt(i)) {
        selData.add(mData.get(mSelected.keyAt(i)));
      }
    }
    return selData;
  }
  
  /**
   * 批量移除号码，并清除已选项目集
   * 
   * @param numbers 需移除的号码列表
   */
  public void deleteSelected(List<String> numbers) {
    // Removes every row whose number is in the list, including rows that were not ticked but share
    // a number.
    Iterator<HashMap<String, String>> iterator = mData.iterator();
    while (iterator.hasNext()) {
      if (numbers.contains(iterator.next().get(Constants.COL_NUMBER))) {
        iterator.remove();
      }
    }
    mSelected.clear();
    notifyDataSetChanged();
  }
  
  /**
   * 批量移除条目，并清除已选项目集
   * 
   * @param items 需移除的条目列表
   */
  public void deleteSelectedEx(List<HashMap<String, String>> items) {
    Iterator<HashMap<String, String>> iterator = mData.iterator();
    while (iterator.hasNext()) {
      // contains compares HashMaps by their entries, so any row with the same number and date
      // matches, not only the identical object.
      if (items.contains(iterator.next())) {
        iterator.remove();
      }
    }
    mSelected.clear();
    notifyDataSetChanged();
  }
  
  /**
   * 获取已选项目的个数
   * 
   * @return 已选项目个数
   */
  public int selectedCount() {
    // Counts only true values, because toggle leaves false entries behind.
    int num = 0;
    for (int i = 0; i < mSelected.size(); i++) {
      if (mSelected.valueAt(i)) {
        num++;
      }
    }
    return num;
  }
}
