package com.xiaomi.passport.ui.internal;

import b.e_2;

import com.xiaomi.accountsdk.utils.AccountLog;

/**
 * Default failure callback for the one-argument AsyncRequest.subscribe. It only logs, so the
 * caller gets no other signal.
 */
final class LogErrorHandler extends b.c.b.d implements b.c.a.b_2 {
   public static final LogErrorHandler instance;

   public final void logFailure(Throwable it) {
      // In debug mode the stack trace is printed; otherwise the error goes to AccountLog under the
      // tag "Source".
      if(DebugConfig.Companion.isDebug()) {
         it.printStackTrace();
      } else {
         AccountLog.error("Source", "request fail", it);
      }

   }

   @Override
   public Object a(Object error) {
      this.logFailure((Throwable)error);
      return e_2.a;
   }

   LogErrorHandler() {
      super(1);
   }

   static {
      instance = new LogErrorHandler();
   }
}
