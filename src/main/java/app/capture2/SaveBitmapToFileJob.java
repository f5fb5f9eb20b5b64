package app.capture2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Saves the bitmap through SafUtils.saveBitmapToFile with the given name, size and MIME type,
 * passing $callback along; that call's result is returned.
 */
@c4.e_2(c = "com.draroza.screenshot.utils.MediaStoreUtilsKt$saveBitmapToFileAsync$2", f = "MediaStoreUtils.kt", l = {}, m = "invokeSuspend")
public final class SaveBitmapToFileJob extends c4.h_2 implements j4.p_2 {
    public final j4.l_2<Uri, X3.l_2> $callback;
    public final Context $context;
    public final String $displayName;
    public final int $height;
    public final String $mimeType;
    public final int $width;
    public final Bitmap $bitmap;

    public SaveBitmapToFileJob(Context context, Bitmap bitmap, String str, int i10, int i11, String str2,
            j4.l_2<? super Uri, X3.l_2> function1, a4.e_2<? super SaveBitmapToFileJob> eVar) {
        super(2, (a4.e_2) eVar);
        this.$context = context;
        this.$bitmap = bitmap;
        this.$displayName = str;
        this.$width = i10;
        this.$height = i11;
        this.$mimeType = str2;
        // Generic cast only narrows the declared type; nothing is checked at runtime.
        this.$callback = (j4.l_2<Uri, X3.l_2>) function1;
    }

    @Override
    public final a4.e_2<X3.l_2> create(Object obj, a4.e_2<?> eVar) {
        // Each run gets a fresh job carrying the same captured inputs.
        return (a4.e_2<X3.l_2>) (a4.e_2) new SaveBitmapToFileJob(this.$context, this.$bitmap, this.$displayName, this.$width, this.$height, this.$mimeType, this.$callback, (a4.e_2) eVar);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveBitmapToFileJob) (Object) create((u4.C_2) obj, (a4.e_2) obj2)).invokeSuspend(X3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // aVar is never returned, so the save completes in one step without suspending.
        b4.a_2 aVar = b4.a_2.COROUTINE_SUSPENDED;
        X3.g_2.b(obj);
        Context context = this.$context;
        Bitmap bitmap = this.$bitmap;
        String str = this.$displayName;
        int i10 = this.$width;
        int i11 = this.$height;
        return SafUtils.saveBitmapToFile(context, bitmap, str, i10, i11, this.$mimeType, this.$callback);
    }
}
