package android.support.v4.g.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Record setters available from API 14.
 */
class i {
   public static void a(Object record, int value) {
      ((AccessibilityRecord)record).setScrollX(value);
   }

   public static void a(Object record, boolean value) {
      ((AccessibilityRecord)record).setScrollable(value);
   }

   public static void b(Object record, int value) {
      ((AccessibilityRecord)record).setScrollY(value);
   }
}
