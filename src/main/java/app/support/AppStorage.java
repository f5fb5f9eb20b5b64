package app.support;

import android.content.Context;

import app.compat.StorageBase;

/**
 * Adds nothing to StorageBase; the constructor only passes context and subdirectory through.
 */
public final class AppStorage extends StorageBase
{
    public AppStorage(Context ctx, String subDirectory) {
        super(ctx, subDirectory);
    }

}
