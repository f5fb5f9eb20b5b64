/*
 * Coroutine body that encodes a bitmap as AVIF into an open file descriptor at the captured
 * quality and returns AvifUtils.encodeAvifFd's result without suspending. create copies the
 * bitmap, descriptor and quality into a new instance bound to the given continuation, and invoke
 * builds such an instance and runs it at once with Unit as the resume value.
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

import java.io.FileDescriptor;

@DebugMetadata(c = "com.draroza.screenshot.utils.HeifHelper$saveToAvifAsync$4", f = "HeifHelper.kt", l = {}, m = "invokeSuspend")
public final class HeifAvifDescriptorSaveJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap $bitmap;
    public final FileDescriptor $out;
    public final int $quality;

    public HeifAvifDescriptorSaveJob(Bitmap bitmap, FileDescriptor fileDescriptor, int i10, Continuation eVar) {
        super(2, eVar);
        this.$bitmap = bitmap;
        this.$out = fileDescriptor;
        this.$quality = i10;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> eVar) {
        return (Continuation<Unit>) (Continuation) new HeifAvifDescriptorSaveJob(this.$bitmap, this.$out, this.$quality, eVar);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a CoroutineScope or the cast throws; the scope is not kept.
        return ((HeifAvifDescriptorSaveJob) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons aVar = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, so encoding never starts after a failure.
        ResultKt.throwOnFailure(obj);
        return AvifUtils.encodeAvifFd(this.$bitmap, this.$out, this.$quality);
    }
}
