package app.capture2;

import android.graphics.Bitmap;

/**
 * Writes the bitmap to the file at $path through AvifUtils.encodeAvifFile, returning that call's
 * result.
 */
@c4.e_2(c = "com.draroza.screenshot.utils.HeifHelper$saveToAvifAsync$2", f = "HeifHelper.kt", l = {}, m = "invokeSuspend")
public final class HeifAvifSaveJob extends c4.h_2 implements j4.p_2 {
    public final Bitmap $bitmap;
    public final String $path;
    public final int $quality;

    public HeifAvifSaveJob(Bitmap bitmap, String str, int i10, a4.e_2 eVar) {
        super(2, eVar);
        this.$bitmap = bitmap;
        this.$path = str;
        this.$quality = i10;
    }

    @Override
    public final a4.e_2<X3.l_2> create(Object obj, a4.e_2<?> eVar) {
        return (a4.e_2<X3.l_2>) (a4.e_2) new HeifAvifSaveJob(this.$bitmap, this.$path, this.$quality, eVar);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HeifAvifSaveJob) (Object) create((u4.C_2) obj, (a4.e_2) obj2)).invokeSuspend(X3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // aVar is never returned, so this body completes in one step without suspending.
        b4.a_2 aVar = b4.a_2.COROUTINE_SUSPENDED;
        X3.g_2.b(obj);
        return AvifUtils.encodeAvifFile(this.$bitmap, this.$path, this.$quality);
    }
}
