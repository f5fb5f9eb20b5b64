/*
 * Cancellation exception with a fixed abort message that carries an object in c, which is skipped
 * during serialization. fillInStackTrace installs an empty stack trace, so throwing it records no
 * frames.
 */
package y4;

import java.util.concurrent.CancellationException;

public final class a_2 extends CancellationException {
    public final transient Object c;

    public a_2(Object c) {
        super("Flow was aborted, no more elements needed");
        this.c = c;
    }

    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
