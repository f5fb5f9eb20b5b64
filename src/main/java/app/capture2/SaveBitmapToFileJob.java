/*
 * Coroutine body that hands a bitmap and its save settings to SafUtils.saveToSaf in one step,
 * without suspending. create copies all seven captured values into a new instance for each start,
 * and invoke runs that instance straight away with Unit as the resume value.
 */
package app.capture2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Saves the bitmap through SafUtils.saveToSaf with the given name, image type, quality and folder,
 * passing $callback along; that call's result is returned.
 */
@DebugMetadata(c = "com.draroza.screenshot.utils.MediaStoreUtilsKt$saveBitmapToFileAsync$2", f = "MediaStoreUtils.kt", l = {}, m = "invokeSuspend")
public final class SaveBitmapToFileJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1<Uri, Unit> $callback;
    public final Context $context;
    public final String $displayName;
    public final int $quality;
    public final String $folderName;
    public final int $imageType;
    public final Bitmap $bitmap;

    // Parameter order is context, bitmap, display name, image type, quality, folder, callback;
    // create relies on this order, and because image type and quality are both int, swapping them
    // would compile and silently exchange the two.
    public SaveBitmapToFileJob(Context context, Bitmap bitmap, String str, int i10, int i11, String str2,
            Function1<? super Uri, Unit> function1, Continuation<? super SaveBitmapToFileJob> eVar) {
        super(2, (Continuation) eVar);
        this.$context = context;
        this.$bitmap = bitmap;
        this.$displayName = str;
        this.$imageType = i10;
        this.$quality = i11;
        this.$folderName = str2;
        // The cast only drops the wildcard from the callback type; a function that accepts any
        // supertype of Uri can still be called with a Uri.
        this.$callback = (Function1<Uri, Unit>) function1;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> eVar) {
        return (Continuation<Unit>) (Continuation) new SaveBitmapToFileJob(this.$context, this.$bitmap, this.$displayName, this.$imageType, this.$quality, this.$folderName, this.$callback, (Continuation) eVar);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveBitmapToFileJob) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons aVar = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, so nothing is saved after a failure.
        ResultKt.throwOnFailure(obj);
        Context context = this.$context;
        Bitmap bitmap = this.$bitmap;
        String str = this.$displayName;
        int i10 = this.$imageType;
        int i11 = this.$quality;
        return SafUtils.saveToSaf(context, bitmap, str, i10, i11, this.$folderName, this.$callback);
    }
}
