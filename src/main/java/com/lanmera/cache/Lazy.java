/*
 * Gives double-checked lazy initialization: get returns getCached's value when it is non-null,
 * otherwise it locks this, calls construct and rejects a null result.
 */
package com.lanmera.cache;

public abstract class Lazy<T> {

    public final T get() {
        T t = getCached();
        if (t != null) {
            return t;
        }
        synchronized (this) {
            // Checked again under the lock so that a thread that waited here does not construct a
            // second value.
            t = getCached();
            if (t != null) {
                return t;
            }
            t = construct();
            if (t == null) {
                throw new NullPointerException("call onConstructor return null.");
            }

            notifyAll();
            return t;
        }
    }

    protected abstract T create();

    protected abstract T construct();

    protected abstract T getCached();
}
