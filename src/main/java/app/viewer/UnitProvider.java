package app.viewer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function that only returns Unit; several call sites share it through the kind.
 */
public final class UnitProvider implements Function0<Unit> {
    public final int kind;

    public UnitProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        // Both branches return the same Unit value, so the kind never changes the result.
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
