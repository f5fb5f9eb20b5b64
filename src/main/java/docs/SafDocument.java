package docs;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder picked through the Storage Access Framework, by its tree Uri.
 */
public class SafDocument {

    public final Context context;
    public final Uri uri;

    public SafDocument(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** The tree still exists and is a folder. */
    public boolean isValid() {
        try {
            DocumentFile document = DocumentFile.fromTreeUri(context, uri);
            return document != null && document.exists() && document.isDirectory();
        } catch (Exception e) {
            return false;
        }
    }
}
