package android.support.v4.g.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Record setters added in API 15.
 */
class j {
   public static void a(Object record, int value) {
      ((AccessibilityRecord)record).setMaxScrollX(value);
   }

   public static void b(Object record, int value) {
      ((AccessibilityRecord)record).setMaxScrollY(value);
   }
}
