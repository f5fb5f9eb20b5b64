/*
 * Two-argument step function whose behaviour is chosen by c: kind 0 counts elements, and any other
 * kind tracks elements that are x0_2 instances.
 */
package y4;

import u4.x0_2;

public final class n_2 implements j4.p_2 {
    public final int c;

    public n_2(int kind) {
        c = kind;
    }

    @Override
    public final Object invoke(Object accumulated, Object elementArg) {
        // Kind 0 ignores the element's value and adds one, so folding three elements from 0 gives
        // 3.
        switch (c) {
            case 0:
                {
                    int count = (Integer) accumulated;
                    a4.h_2.a_2 element = (a4.h_2.a_2) elementArg;
                    return count + 1;
                }
            default:
                {
                    a4.h_2.a_2 element = (a4.h_2.a_2) elementArg;
                    if (element instanceof x0_2) {
                        Integer integer;
                        if (accumulated instanceof Integer) {
                            integer = (Integer) accumulated;
                        } else {
                            integer = null;
                        }
                        int count;
                        // A non-Integer accumulated value, such as an element stored earlier,
                        // counts as 1, so the next x0_2 element yields 2.
                        if (integer != null) {
                            count = integer;
                        } else {
                            count = 1;
                        }
                        // A count of 0 is replaced by the element itself, so when starting from 0
                        // the first x0_2 element becomes the result. Elements that are not x0_2
                        // pass accumulated through unchanged.
                        if (count == 0) {
                            accumulated = element;
                        } else {
                            accumulated = count + 1;
                        }
                    }
                    return accumulated;
                }
        }
    }
}
