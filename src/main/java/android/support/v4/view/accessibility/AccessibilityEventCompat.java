/*
 * Wraps an accessibility event in an AccessibilityRecordCompat; the implementation picked at class
 * load declares no methods, so asRecord behaves the same on every API level.
 */
package android.support.v4.view.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

/**
 * Chosen once at class load from the API level: 19 and up, then 14 and up, otherwise the fallback.
 */
public class AccessibilityEventCompat {
   private static final AccessibilityEventVersionImpl IMPL;

   static {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         IMPL = new AccessibilityEventKitKatImpl();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         IMPL = new AccessibilityEventIcsImpl();
      } else {
         IMPL = new AccessibilityEventStubImpl();
      }
   }

   public static AccessibilityRecordCompat asRecord(AccessibilityEvent event) {
      // An AccessibilityEvent is itself an AccessibilityRecord, so the wrapper's setters cast it
      // and change the event directly; below API 14 those setters do nothing.
      return new AccessibilityRecordCompat(event);
   }

   static class AccessibilityEventKitKatImpl extends AccessibilityEventIcsImpl {
   }

   static class AccessibilityEventIcsImpl extends AccessibilityEventStubImpl {
   }

   static class AccessibilityEventStubImpl implements AccessibilityEventVersionImpl {
   }

   interface AccessibilityEventVersionImpl {
   }
}
