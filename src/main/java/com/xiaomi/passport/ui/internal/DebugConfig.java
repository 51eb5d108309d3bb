/*
 * Holds a process-wide debug flag exposed through the static Companion; AsyncRequest and
 * LogErrorHandler read it to choose synchronous execution and stack-trace logging.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DebugConfig {
   private static boolean debug;
   public static final DebugConfig.Companion Companion = new DebugConfig.Companion(null);

   public static final class Companion {
      public final boolean isDebug() {
         return DebugConfig.debug;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
