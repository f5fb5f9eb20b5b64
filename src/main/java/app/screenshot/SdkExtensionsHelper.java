/*
 * Static helpers that create an anonymous in-memory file and read an SDK extension version; two
 * methods have empty bodies.
 */
package app.screenshot;

import android.os.ext.SdkExtensions;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public final class SdkExtensionsHelper {
    public static FileDescriptor createMemfdDescriptor() throws ErrnoException {
        // The name is only a label for debugging; flags 0 set neither close-on-exec nor sealing.
        return Os.memfd_create("temp.arsc", 0);
    }

    public static void noOp() {
    }

    public static void noOpAlso() {
    }

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(31);
    }
}
