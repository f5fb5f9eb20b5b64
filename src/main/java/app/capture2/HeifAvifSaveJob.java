/*
 * Coroutine body that writes a bitmap as AVIF to the file at $path through
 * AvifUtils.encodeAvifFile at the captured quality. It never suspends: invokeSuspend runs the
 * encode straight through, and the encoder's return value becomes the coroutine's result.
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

import android.graphics.Bitmap;

@DebugMetadata(c = "com.draroza.screenshot.utils.HeifHelper$saveToAvifAsync$2", f = "HeifHelper.kt", l = {}, m = "invokeSuspend")
public final class HeifAvifSaveJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap $bitmap;
    public final String $path;
    public final int $quality;

    public HeifAvifSaveJob(Bitmap bitmap, String str, int i10, Continuation eVar) {
        super(2, eVar);
        this.$bitmap = bitmap;
        this.$path = str;
        this.$quality = i10;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> eVar) {
        // Each start gets a fresh instance holding the same bitmap, path and quality, bound to the
        // caller's continuation.
        return (Continuation<Unit>) (Continuation) new HeifAvifSaveJob(this.$bitmap, this.$path, this.$quality, eVar);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HeifAvifSaveJob) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons aVar = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the exception if the coroutine was resumed with a failure, before any file is
        // touched.
        ResultKt.throwOnFailure(obj);
        return AvifUtils.encodeAvifFile(this.$bitmap, this.$path, this.$quality);
    }
}
