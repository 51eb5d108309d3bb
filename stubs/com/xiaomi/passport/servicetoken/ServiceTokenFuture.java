// Stand-in for the sign-in SDK's service token future, which no registry serves. The work runs on
// its own thread; get(timeout, unit) and get() wait for its result.
package com.xiaomi.passport.servicetoken;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ServiceTokenFuture {

    private final FutureTask<ServiceTokenResult> task;

    public ServiceTokenFuture(Callable<ServiceTokenResult> work) {
        task = new FutureTask<>(work);
        Thread thread = new Thread(task, "service-token");
        thread.setDaemon(true);
        thread.start();
    }

    /** Waits at most the given time; null when the time runs out or the work failed. */
    public ServiceTokenResult get(long timeout, TimeUnit unit) {
        try {
            return task.get(timeout, unit);
        } catch (Exception e) {
            return null;
        }
    }

    /** Waits for the result; null when the work failed. */
    public ServiceTokenResult get() {
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }
}
