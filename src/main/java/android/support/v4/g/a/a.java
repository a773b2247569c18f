package android.support.v4.g.a;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

/**
 * Chosen once at class load from the API level: 19 and up, then 14 and up, otherwise the fallback.
 */
public class a {
   private static final a.d a;

   static {
      if(Build.VERSION.SDK_INT >= 19) {
         a = new a.b();
      } else if(Build.VERSION.SDK_INT >= 14) {
         a = new a.a_2();
      } else {
         a = new a.c();
      }
   }

   public static h a(AccessibilityEvent event) {
      return new h(event);
   }

   static class b extends a.a_2 {
   }

   static class a_2 extends a.c {
   }

   static class c implements a.d {
   }

   interface d {
   }
}
