/*
 * A transform that returns the given resource unchanged at any requested size and writes nothing
 * to the digest; INSTANCE is one shared raw-typed instance.
 */
package app.imagecodec;

import android.content.Context;

import java.security.MessageDigest;

import v1.u_2;

public final class IdentityTransform<T>
    implements t1.l_2<T>
{

    public static final IdentityTransform INSTANCE = new IdentityTransform<>();

    @Override
    public final u_2<T> b(Context context, u_2<T> resource, int i, int j)
    {
        return resource;
    }

    @Override
    public final void a(MessageDigest messagedigest)
    {
    }

}
