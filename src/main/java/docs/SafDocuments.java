/*
 * Wraps a context and tree Uri in a SafDocument without checking them.
 */
package docs;

import android.content.Context;
import android.net.Uri;

public final class SafDocuments {

    private SafDocuments() {
    }

    public static SafDocument fromUri(Context context, Uri treeUri) {
        return new SafDocument(context, treeUri);
    }
}
