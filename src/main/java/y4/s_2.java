/*
 * Continuation wrapper that resumes delegate c with each result but reports its own context d
 * instead of the delegate's.
 */
package y4;

public final class s_2<T> implements a4.e_2<T>, c4.d_2 {
    public final a4.e_2<T> c;
    public final a4.h_2 d;

    public s_2(a4.e_2<? super T> delegate, a4.h_2 context) {
        this.c = (a4.e_2<T>) delegate;
        this.d = context;
    }

    @Override
    public final c4.d_2 getCallerFrame() {
        a4.e_2<T> delegate = this.c;
        // The delegate is exposed as the caller frame only when it implements c4.d_2; otherwise
        // null is returned.
        return delegate instanceof c4.d_2 ? (c4.d_2) delegate : null;
    }

    @Override
    public final a4.h_2 getContext() {
        return d;
    }

    @Override
    public final void resumeWith(Object result) {
        c.resumeWith(result);
    }
}
