package android.support.v4.g.a;

import android.os.Build;

/**
 * Wraps a record object and forwards each setter to one implementation picked per API level.
 */
public class h {
   private static final h.c a;
   private final Object b;

   static {
      // Checks run from the newest level down. On API 14 only a(int), a(boolean) and b(int) take
      // effect; c and d start working from 15.
      if(Build.VERSION.SDK_INT >= 16) {
         a = new h.d();
      } else if(Build.VERSION.SDK_INT >= 15) {
         a = new h.b();
      } else if(Build.VERSION.SDK_INT >= 14) {
         a = new h.a();
      } else {
         a = new h.e();
      }
   }

   /**
    * The record is stored as given, with no check; it may be null.
    */
   public h(Object record) {
      this.b = record;
   }

   public void a(int value) {
      a.a(this.b, value);
   }

   public void a(boolean value) {
      a.a(this.b, value);
   }

   public void b(int value) {
      a.b(this.b, value);
   }

   public void c(int value) {
      a.c(this.b, value);
   }

   public void d(int value) {
      a.d(this.b, value);
   }

   @Override
   public boolean equals(Object obj) {
      // Two wrappers are equal when their records are equal or both null. The null branch keeps
      // equals from calling a method on null.
      boolean result;
      if(this == obj) {
         result = true;
      } else if(obj == null) {
         result = false;
      } else if(this.getClass() != obj.getClass()) {
         result = false;
      } else {
         h other = (h)obj;
         if(this.b == null) {
            if(other.b != null) {
               result = false;
            } else {
               result = true;
            }
         } else if(!this.b.equals(other.b)) {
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
      // Kept in step with equals: a null record hashes to 0, otherwise to the record's own hash.
      if(this.b == null) {
         hash = 0;
      } else {
         hash = this.b.hashCode();
      }

      return hash;
   }

   static class b extends h.a {
      @Override
      public void c(Object record, int value) {
         j.a(record, value);
      }

      @Override
      public void d(Object record, int value) {
         j.b(record, value);
      }
   }

   static class a extends h.e {
      @Override
      public void a(Object record, int value) {
         i.a(record, value);
      }

      @Override
      public void a(Object record, boolean value) {
         i.a(record, value);
      }

      @Override
      public void b(Object record, int value) {
         i.b(record, value);
      }
   }

   /**
    * Fallback below API 14: every setter does nothing.
    */
   static class e implements h.c {
      @Override
      public void a(Object record, int value) {
      }

      @Override
      public void a(Object record, boolean value) {
      }

      @Override
      public void b(Object record, int value) {
      }

      @Override
      public void c(Object record, int value) {
      }

      @Override
      public void d(Object record, int value) {
      }
   }

   static class d extends h.b {
   }

   interface c {
      void a(Object record, int value);

      void a(Object record, boolean value);

      void b(Object record, int value);

      void c(Object record, int value);

      void d(Object record, int value);
   }
}
