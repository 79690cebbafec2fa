package org.bralalio.blackcontacts;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, but the database helpers are static singletons
 * that keep the first one's context and data; tests drop them first so each starts empty.
 */
final class Databases {
  
  static void reset() throws ReflectiveOperationException {
    for (Class<?> helper : new Class<?>[] { BlackListOpenHelper.class, BlockListOpenHelper.class }) {
      for (Field field : helper.getDeclaredFields()) {
        if (field.getType() == helper) {
          field.setAccessible(true);
          field.set(null, null);
        }
      }
    }
  }
}
