/*
 * Supplier returning a fresh Striped.PaddedLock from each get call.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class j_2 implements Supplier {
    @Override
    public final Object get() {
        return new Striped.PaddedLock();
    }
}
