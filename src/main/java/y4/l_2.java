/*
 * Shared singleton in c whose context is a4.i.c and whose resumeWith discards every result.
 */
package y4;

public final class l_2 implements a4.e_2<Object> {
    public static final l_2 c = new l_2();

    @Override
    public final a4.h_2 getContext() {
        return a4.i.c;
    }

    @Override
    public final void resumeWith(Object result) {}
}
