/*
 * Supplier that creates a new Striped.WeakSafeReadWriteLock on every get call.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class i implements Supplier {
    @Override
    public final Object get() {
        return new Striped.WeakSafeReadWriteLock();
    }
}
