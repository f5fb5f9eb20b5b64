package app.screenshot.util;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the Uri of an image saved through MediaStore and keeps it as the result path.
 */
public class SafSaveCallback implements Function1<Uri, Unit> {

    public final AtomicReference<String> resultPath;

    public SafSaveCallback(AtomicReference<String> resultPath) {
        this.resultPath = resultPath;
    }

    @Override
    public Unit invoke(Uri uri) {
        if (uri != null) {
            resultPath.set(uri.toString());
        }
        return Unit.INSTANCE;
    }
}
