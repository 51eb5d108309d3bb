/*
 * Holds the cached value weakly, so garbage collection may clear it and the next get then
 * constructs it again.
 */
package com.lanmera.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WeakCache<T> extends ReferenceCache<T> {
    @Override
    protected Reference<T> createReference(T t) {
        return new WeakReference<>(t);
    }
}
