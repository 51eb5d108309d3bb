// Stand-in for the sign-in SDK's service token future (com.xiaomi.passport.servicetoken.f), which no
// registry serves. The work runs on its own thread; a(timeout, unit) and a() wait for its result.
package com.xiaomi.passport.servicetoken;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class f {

    private final FutureTask<ServiceTokenResult> task;

    public f(Callable<ServiceTokenResult> work) {
        task = new FutureTask<>(work);
        Thread thread = new Thread(task, "service-token");
        thread.setDaemon(true);
        thread.start();
    }

    /** Waits at most the given time; null when the time runs out or the work failed. */
    public ServiceTokenResult a(long timeout, TimeUnit unit) {
        try {
            return task.get(timeout, unit);
        } catch (Exception e) {
            return null;
        }
    }

    /** Waits for the result; null when the work failed. */
    public ServiceTokenResult a() {
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }
}
