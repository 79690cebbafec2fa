package org.bralalio.blackcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库辅助类测试
 * 
 */
@RunWith(RobolectricTestRunner.class)
public class OpenHelperTest {
  
  @Before
  public void setUp() throws ReflectiveOperationException {
    Databases.reset();
  }
  
  @Test
  public void blackListStoresFiltersAndDeletes() {
    BlackListOpenHelper helper = BlackListOpenHelper.getOpenHelper();
    assertTrue(helper.insert(Arrays.asList("10086", "10010"), "2026-12-17 10:00:00"));
    
    List<String> numbers = new ArrayList<String>(Arrays.asList("10086", "95555", "10010"));
    assertEquals(2, helper.filterExist(numbers));
    assertEquals(Arrays.asList("95555"), numbers);
    
    helper.delete(new ArrayList<String>(Arrays.asList("10086")));
    assertFalse(helper.isExist("10086"));
    assertTrue(helper.isExist("10010"));
    assertEquals(1, helper.queryAll().size());
  }
  
  @Test
  public void blockListDeletesByNumberAndDate() {
    BlockListOpenHelper helper = BlockListOpenHelper.getOpenHelper();
    helper.insert("10086", "2026-12-17 10:00:00");
    helper.insert("10086", "2026-12-17 11:00:00");
    
    HashMap<String, String> record = new HashMap<String, String>();
    record.put(Constants.COL_NUMBER, "10086");
    record.put(Constants.COL_DATE, "2026-12-17 10:00:00");
    helper.delete(new ArrayList<HashMap<String, String>>(Arrays.asList(record)));
    
    List<HashMap<String, String>> rest = helper.queryAll();
    assertEquals(1, rest.size());
    assertEquals("2026-12-17 11:00:00", rest.get(0).get(Constants.COL_DATE));
  }
}
