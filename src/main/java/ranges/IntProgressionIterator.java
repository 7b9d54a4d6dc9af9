/*
 * Walks an int progression from first toward last in fixed steps, returning each value once and
 * stopping after it returns last.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;
import markers.IntIterable;

public final class IntProgressionIterator implements Iterator, IntIterable {
    public final int step;
    public boolean hasNextValue;
    public final int last;
    public int nextValue;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean hasElements = true;
        // The iterator is empty when step is positive and first > last, or when step is not
        // positive and first < last; an empty iterator parks nextValue on last.
        if (step <= 0) {
            if (first < last) {
                hasElements = false;
            }
        } else if (first > last) {
            hasElements = false;
        }
        this.hasNextValue = hasElements;
        this.nextValue = hasElements ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNextValue;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    public final int nextInt() {
        int value = this.nextValue;
        // The walk ends only when value equals last exactly, so last must be reachable from first
        // in whole steps; for example, 1 to 7 by step 3 yields 1, 4, 7.
        if (value == last) {
            if (!hasNextValue) {
                throw new NoSuchElementException();
            }
            hasNextValue = false;
        } else {
            this.nextValue = step + value;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
