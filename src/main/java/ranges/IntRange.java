/*
 * Closed int range over IntProgression's first and last that is empty when first > last; empty
 * ranges all compare equal and hash to -1.
 */
package ranges;

public final class IntRange extends IntProgression {
    /**
     * Start 1 lies past end 0, so this range is empty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges skip the bound check and count as equal, as with 1..0 and 5..2;
            // otherwise first and last must match, and step is never compared.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                if (this.first != intRange.first || this.last != intRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    public final String toString() {
        return this.first + ".." + this.last;
    }
}
