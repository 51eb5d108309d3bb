/*
 * Adapts a pair of callbacks to a single Result callback. A Result.Success passes its value to
 * success, a Result.Failure passes its error to fail, and a result of neither type invokes
 * nothing.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ResultDispatcher extends Lambda implements Function1 {
   final Function1 success;
   final Function1 fail;

   public final void onResult(Result result) {
      if(result instanceof Result.Success) {
         success.invoke(result.getValue());
      }

      if(result instanceof Result.Failure) {
         fail.invoke(result.getError());
      }
   }

   @Override
   public Object invoke(Object result) {
      this.onResult((Result)result);
      return Unit.INSTANCE;
   }

   ResultDispatcher(Function1 success, Function1 fail) {
      super(1);
      this.success = success;
      this.fail = fail;
   }
}
