package com.xiaomi.passport.ui.internal;

import b.e_2;

/**
 * Splits a Result between two callbacks: Success values go to success, Failure errors go to fail.
 */
final class ResultDispatcher extends b.c.b.d implements b.c.a.b_2 {
   final b.c.a.b_2 success;
   final b.c.a.b_2 fail;

   public final void onResult(Result result) {
      if(result instanceof Result.Success) {
         success.a(result.getValue());
      }

      // A Result of any other type reaches neither callback.
      if(result instanceof Result.Failure) {
         fail.a(result.getError());
      }
   }

   @Override
   public Object a(Object result) {
      this.onResult((Result)result);
      return e_2.a;
   }

   ResultDispatcher(b.c.a.b_2 success, b.c.a.b_2 fail) {
      super(1);
      this.success = success;
      this.fail = fail;
   }
}
