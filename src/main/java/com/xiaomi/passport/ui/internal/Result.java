/*
 * Holds the outcome of an operation as either a value or an error: Success stores the value with a
 * null error, and Failure stores a null value with its throwable.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Result<V> {
    private V value;
    private Throwable error;

    private Result(V value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    /**
     * Forwards to the private constructor, ignoring the marker and casting the value to V without
     * a check.
     */
    public Result(Object value, Throwable error, DefaultConstructorMarker marker) {
        this((V) value, error);
    }

    public V getValue() {
        return this.value;
    }

    public Throwable getError() {
        return this.error;
    }

    public static final class Success<V> extends Result<V> {
        public Success(V value) {
            super(value, null, null);
        }
    }

    public static final class Failure<V> extends Result<V> {
        public Failure(Throwable tr) {
            super(null, tr, null);
            // This check runs after the fields are set, so a null throwable is rejected only once
            // super has returned.
            Intrinsics.checkParameterIsNotNull(tr, "tr");
        }
    }


}
