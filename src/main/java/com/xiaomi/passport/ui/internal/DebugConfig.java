package com.xiaomi.passport.ui.internal;

/**
 * Switch read by AsyncRequest and LogErrorHandler. Nothing in this class assigns debug, so it
 * keeps its default of false.
 */
public final class DebugConfig {
   private static boolean debug;
   public static final DebugConfig.Companion Companion = new DebugConfig.Companion((b.c.b.a_2)null);

   public static final class Companion {
      public final boolean isDebug() {
         return DebugConfig.debug;
      }

      private Companion() {
      }

      public Companion(b.c.b.a_2 constructorMarker) {
         this();
      }
   }
}
