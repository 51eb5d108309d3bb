package com.xiaomi.b.a.a;

/**
 * Stand-in for the push client's logger interface (no registry serves the push client).
 * The app hands one to e.a; the client writes its log lines through it.
 */
public interface a_2 {

    void a(String message);

    void a(String message, Throwable throwable);
}
