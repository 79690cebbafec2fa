/*
 * Checks that filterExist counts the numbers already stored and removes them from the list it is
 * given, keeping the rest in their order.
 */
package org.bralalio.blackcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 黑名单数据库辅助类测试
 * 
 */
@RunWith(RobolectricTestRunner.class)
public class OpenHelperTest {
  
  @Before
  public void setUp() throws ReflectiveOperationException {
    Databases.reset();
  }
  
  @Test
  public void filterExistCountsAndDropsStoredNumbers() {
    BlackListOpenHelper helper = BlackListOpenHelper.getOpenHelper();
    assertTrue(helper.insert(Arrays.asList("10086", "10010"), "2026-12-17 10:00:00"));
    
    List<String> numbers = new ArrayList<String>(Arrays.asList("10086", "95555", "10010"));
    // Two of the three numbers were inserted above, so the count is 2 and only 95555 stays in the
    // list.
    assertEquals(2, helper.filterExist(numbers));
    assertEquals(Arrays.asList("95555"), numbers);
  }
}
