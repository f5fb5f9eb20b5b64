/*
 * Callback whose invoke result depends on the type code fixed at construction; type 0 ignores both
 * target and argument.
 */
package app.capture2;

import com.google.firebase.datastorage.JavaDataStorage;

public final class DispatchRunnable implements j4.l_2 {
    public final int type;
    public final Object target;

    public DispatchRunnable(Object obj, int i10) {
        this.type = i10;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // type selects which callback this instance performs
        switch (type) {
            case 0:
                return X3.l_2.a;
            // In this branch target must be a JavaDataStorage and the argument a W.c_2, or the
            // casts throw ClassCastException.
            default:
                return JavaDataStorage.b((JavaDataStorage) this.target, (W.c_2) obj);
        }
    }
}
