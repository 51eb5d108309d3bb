/*
 * Default failure callback for AsyncRequest.subscribe, shared as one static instance: in debug
 * mode it prints the stack trace, otherwise it sends the error to AccountLog with tag "Source".
 */
package com.xiaomi.passport.ui.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.xiaomi.accountsdk.utils.AccountLog;

final class LogErrorHandler extends Lambda implements Function1 {
   public static final LogErrorHandler instance;

   public final void logFailure(Throwable it) {
      if(DebugConfig.Companion.isDebug()) {
         it.printStackTrace();
      } else {
         AccountLog.error("Source", "request fail", it);
      }

   }

   @Override
   public Object invoke(Object error) {
      this.logFailure((Throwable)error);
      return Unit.INSTANCE;
   }

   LogErrorHandler() {
      super(1);
   }

   static {
      instance = new LogErrorHandler();
   }
}
