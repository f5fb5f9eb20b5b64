/*
 * Fold step that compares each element of a context with the element under the same key in c.d
 * while keeping a running count. Elements under key i0_2.a_2.c are checked by walking up z4.t_2
 * wrappers toward the expected one, and throw IllegalStateException if it is not reached. For any
 * other key, an identical instance adds one and a different instance forces the count to
 * Integer.MIN_VALUE.
 */
package y4;

import u4.i0_2;
import u4.n0_2;

public final class q_2 implements j4.p_2 {
    public final o_2 c;

    public q_2(o_2 c) {
        this.c = c;
    }

    @Override
    public final Object invoke(Object countArg, Object elementArg) {
        int count = (Integer) countArg;
        a4.h_2.a_2 element = (a4.h_2.a_2) elementArg;
        a4.h_2.b_2 key = element.getKey();
        a4.h_2.a_2 collectorElement = c.d.D(key);
        if (key == i0_2.a_2.c) {
            i0_2 expected = (i0_2) collectorElement;
            i0_2 current = (i0_2) element;
            // walk up through scope wrappers until the expected parent or a non-scope is reached
            while (true) {
                if (current == null) {
                    current = null;
                    break;
                }
                if (current == expected || !(current instanceof z4.t_2)) {
                    break;
                }
                z4.t_2 scope = (z4.t_2) current;
                // A z4.t_2 with no handle in n0_2.d ends the walk at null, which passes only when
                // the expected element is also null.
                u4.n_2 handle = (u4.n_2) n0_2.d.get(scope);
                if (handle != null) {
                    current = handle.getParent();
                    continue;
                }
                current = null;
            }
            if (current != expected) {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                        + current + ", expected child of " + expected
                        + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                        .toString());
            }
            // A null expected element leaves the count unchanged.
            if (expected != null) {
                count++;
            }
        } else if (element != collectorElement) {
            // Reference inequality is used, so an equal but separate instance still counts as a
            // mismatch. MIN_VALUE keeps the total negative across any later run of fewer than 2^31
            // increments, whereas a matching element turns count 3 into 4.
            count = Integer.MIN_VALUE;
        } else {
            count++;
        }
        return count;
    }
}
