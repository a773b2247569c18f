/*
 * Same cast-and-forward for the maximum scroll setters, which AccessibilityRecordCompat calls only
 * on API 15 and above.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Record setters added in API 15.
 */
class AccessibilityRecordCompatIcsMr1 {
   public static void setMaxScrollX(Object record, int value) {
      ((AccessibilityRecord)record).setMaxScrollX(value);
   }

   public static void setMaxScrollY(Object record, int value) {
      ((AccessibilityRecord)record).setMaxScrollY(value);
   }
}
