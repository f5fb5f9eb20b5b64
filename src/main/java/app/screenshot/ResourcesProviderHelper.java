/*
 * Static wrappers: one loads a ResourcesProvider from a resource table file descriptor, and one
 * reads an SDK extension version for a fixed extension id.
 */
package app.screenshot;

import android.content.res.loader.ResourcesProvider;
import android.os.ParcelFileDescriptor;
import android.os.ext.SdkExtensions;

import java.io.IOException;

public final class ResourcesProviderHelper {
    /**
     * Throws IOException when the table cannot be loaded from the descriptor.
     */
    public static ResourcesProvider loadResourcesProvider(ParcelFileDescriptor parcelFileDescriptor) throws IOException {
        // Passing a null asset provider loads only the resource table.
        return ResourcesProvider.loadFromTable(parcelFileDescriptor, null);
    }

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }
}
