/*
 * Casts the untyped record to AccessibilityRecord and calls the matching setter;
 * AccessibilityRecordCompat reaches these only on API 14 and above, and a non-record argument
 * fails the cast.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Record setters available from API 14.
 */
class AccessibilityRecordCompatIcs {
   public static void setScrollX(Object record, int value) {
      ((AccessibilityRecord)record).setScrollX(value);
   }

   public static void setScrollable(Object record, boolean value) {
      ((AccessibilityRecord)record).setScrollable(value);
   }

   public static void setScrollY(Object record, int value) {
      ((AccessibilityRecord)record).setScrollY(value);
   }
}
