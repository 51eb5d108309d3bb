package com.xiaomi.passport.ui.internal;

/**
 * Switch read by AsyncRequest and LogErrorHandler. Nothing in this class assigns debug, so it
 * keeps its default of false.
 */
public final class DebugConfig {
   private static boolean debug;
   public static final DebugConfig.Companion Companion = new DebugConfig.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

   public static final class Companion {
      public final boolean isDebug() {
         return DebugConfig.debug;
      }

      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
