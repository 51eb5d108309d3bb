/*
 * Caches the value behind a Reference: construct wraps create's result with createReference, and
 * getCached yields null while no reference is set or after it is cleared.
 */
package com.lanmera.cache;

import java.lang.ref.Reference;

public abstract class ReferenceCache<T> extends Lazy<T> {

    private volatile Reference<T> reference;

    @Override
    protected T construct() {
        T t = create();
        reference = createReference(t);
        return t;
    }

    protected abstract Reference<T> createReference(T t);

    @Override
    protected T getCached() {
        // A single volatile read, so the null check and get use the same reference.
        Reference<T> ref = reference;
        if (ref != null) {
            T t = ref.get();
            if (t != null) {
                return t;
            }
        }
        return null;
    }

}
