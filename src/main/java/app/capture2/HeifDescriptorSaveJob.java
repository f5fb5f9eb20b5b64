package app.capture2;

import android.graphics.Bitmap;

import java.io.FileDescriptor;

/**
 * Writes the bitmap to the caller's descriptor through AvifUtils.writeAvifFd, returning that
 * call's result.
 */
@c4.e_2(c = "com.draroza.screenshot.utils.HeifHelper$saveToHeifAsync$4", f = "HeifHelper.kt", l = {}, m = "invokeSuspend")
public final class HeifDescriptorSaveJob extends c4.h_2 implements j4.p_2 {
    public final Bitmap $bitmap;
    public final FileDescriptor $out;
    public final int $quality;

    // The descriptor must still be open and writable when the job runs.
    public HeifDescriptorSaveJob(Bitmap bitmap, FileDescriptor fileDescriptor, int i10, a4.e_2 eVar) {
        super(2, eVar);
        this.$bitmap = bitmap;
        this.$out = fileDescriptor;
        this.$quality = i10;
    }

    @Override
    public final a4.e_2<X3.l_2> create(Object obj, a4.e_2<?> eVar) {
        return (a4.e_2<X3.l_2>) (a4.e_2) new HeifDescriptorSaveJob(this.$bitmap, this.$out, this.$quality, eVar);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HeifDescriptorSaveJob) (Object) create((u4.C_2) obj, (a4.e_2) obj2)).invokeSuspend(X3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // aVar is never returned, so this body completes without suspending.
        b4.a_2 aVar = b4.a_2.COROUTINE_SUSPENDED;
        X3.g_2.b(obj);
        return AvifUtils.writeAvifFd(this.$bitmap, this.$out, this.$quality);
    }
}
