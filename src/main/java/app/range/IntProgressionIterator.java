/*
 * IntIterator over first, first+step, … up to end. The constructor flags the progression empty
 * when the step points away from last. nextInt returns the current value and advances; when it
 * returns end it clears inRange, and hasNext then reports false.
 */
package app.range;

import collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    public final int end;
    /**
     * True while end has not yet been returned; hasNext reads only this flag.
     */
    public boolean inRange;
    public final int step;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean valid = true;
        if (step > 0) {
            if (first > last) {
                valid = false;
            }
        } else if (first < last) {
            valid = false;
        }
        this.inRange = valid;
        // An empty progression starts at last, so a call to nextInt finds value == end with
        // inRange false and throws NoSuchElementException.
        this.next = !valid ? last : first;
    }

    @Override
    public final int nextInt() {
        int value = this.next;
        // The loop stops only when a value equals end. For first 1, last 7, step 3 it yields 1, 4,
        // then 7, which clears inRange.
        if (value == this.end) {
            if (this.inRange) {
                this.inRange = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public final boolean hasNext() {
        return this.inRange;
    }
}
