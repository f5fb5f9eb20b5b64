package app.viewer;

/**
 * Function that only returns Unit; several call sites share it through the kind.
 */
public final class UnitProvider implements j4.a_2 {
    public final int kind;

    public UnitProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Both branches return the same Unit value, so the kind never changes the result.
        switch (this.kind) {
            case 0:
                return X3.l_2.a;
            default:
                return X3.l_2.a;
        }
    }
}
