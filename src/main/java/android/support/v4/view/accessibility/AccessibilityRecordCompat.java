/*
 * Wraps an untyped accessibility record and forwards its scroll setters to one shared strategy
 * object, chosen once from the running API level. Each level's strategy extends the one below it,
 * so any setter a level does not override falls back to the stub's empty method. Equality and
 * hashing depend only on the wrapped record, so two wrappers of equal records are equal.
 */
package android.support.v4.view.accessibility;

import android.os.Build;

public class AccessibilityRecordCompat {
   /**
    * Set once at class load and shared by every instance; setters pass mRecord into it, so the
    * wrapper keeps no scroll state of its own.
    */
   private static final AccessibilityRecordImpl IMPL;
   /**
    * May be null: equals and hashCode handle that case, while the setters pass it on without a
    * check.
    */
   private final Object mRecord;

   static {
      // Checks run from the newest level down. On API 14 only setScrollX, setScrollable and
      // setScrollY take effect; setMaxScrollX and setMaxScrollY start working from 15.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         IMPL = new AccessibilityRecordJellyBeanImpl();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
         IMPL = new AccessibilityRecordIcsMr1Impl();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         IMPL = new AccessibilityRecordIcsImpl();
      } else {
         IMPL = new AccessibilityRecordStubImpl();
      }
   }

   public AccessibilityRecordCompat(Object record) {
      this.mRecord = record;
   }

   public void setScrollX(int value) {
      IMPL.setScrollX(this.mRecord, value);
   }

   public void setScrollable(boolean value) {
      IMPL.setScrollable(this.mRecord, value);
   }

   public void setScrollY(int value) {
      IMPL.setScrollY(this.mRecord, value);
   }

   public void setMaxScrollX(int value) {
      IMPL.setMaxScrollX(this.mRecord, value);
   }

   public void setMaxScrollY(int value) {
      IMPL.setMaxScrollY(this.mRecord, value);
   }

   @Override
   public boolean equals(Object obj) {
      boolean result;
      if(this == obj) {
         result = true;
      } else if(obj == null) {
         result = false;
      } else if(this.getClass() != obj.getClass()) {
         result = false;
      } else {
         AccessibilityRecordCompat other = (AccessibilityRecordCompat)obj;
         // Two wrappers of null are equal, which matches hashCode returning 0 for null.
         if(this.mRecord == null) {
            if(other.mRecord != null) {
               result = false;
            } else {
               result = true;
            }
         } else if(!this.mRecord.equals(other.mRecord)) {
            result = false;
         } else {
            result = true;
         }
      }

      return result;
   }

   @Override
   public int hashCode() {
      int hash;
      if(this.mRecord == null) {
         hash = 0;
      } else {
         hash = this.mRecord.hashCode();
      }

      return hash;
   }

   /**
    * Adds only the two max-scroll setters; the other three come from the ICS strategy it extends.
    */
   static class AccessibilityRecordIcsMr1Impl extends AccessibilityRecordIcsImpl {
      @Override
      public void setMaxScrollX(Object record, int value) {
         AccessibilityRecordCompatIcsMr1.setMaxScrollX(record, value);
      }

      @Override
      public void setMaxScrollY(Object record, int value) {
         AccessibilityRecordCompatIcsMr1.setMaxScrollY(record, value);
      }
   }

   static class AccessibilityRecordIcsImpl extends AccessibilityRecordStubImpl {
      @Override
      public void setScrollX(Object record, int value) {
         AccessibilityRecordCompatIcs.setScrollX(record, value);
      }

      @Override
      public void setScrollable(Object record, boolean value) {
         AccessibilityRecordCompatIcs.setScrollable(record, value);
      }

      @Override
      public void setScrollY(Object record, int value) {
         AccessibilityRecordCompatIcs.setScrollY(record, value);
      }
   }

   /**
    * Root of the chain: every method ignores its arguments, so below ICS all setters do nothing
    * and throw nothing.
    */
   static class AccessibilityRecordStubImpl implements AccessibilityRecordImpl {
      @Override
      public void setScrollX(Object record, int value) {
      }

      @Override
      public void setScrollable(Object record, boolean value) {
      }

      @Override
      public void setScrollY(Object record, int value) {
      }

      @Override
      public void setMaxScrollX(Object record, int value) {
      }

      @Override
      public void setMaxScrollY(Object record, int value) {
      }
   }

   /**
    * Overrides nothing, so on JellyBean and later it behaves exactly like the ICS MR1 strategy.
    */
   static class AccessibilityRecordJellyBeanImpl extends AccessibilityRecordIcsMr1Impl {
   }

   /**
    * The raw record is the first argument of each method, so a single stateless instance can serve
    * every wrapper.
    */
   interface AccessibilityRecordImpl {
      void setScrollX(Object record, int value);

      void setScrollable(Object record, boolean value);

      void setScrollY(Object record, int value);

      void setMaxScrollX(Object record, int value);

      void setMaxScrollY(Object record, int value);
   }
}
