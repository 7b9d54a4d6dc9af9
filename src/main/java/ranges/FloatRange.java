/*
 * Closed float interval in which a range whose start is not at most its end counts as empty; all
 * empty ranges are equal to each other and hash to -1.
 */
package ranges;

public final class FloatRange {
    public final float endInclusive;
    public final float start;

    public FloatRange(float start, float endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    public static boolean lessOrEqual(Float left, Float right) {
        // Both arguments are unboxed, so a null Float throws NullPointerException.
        return left.floatValue() <= right.floatValue();
    }

    public final boolean equals(Object obj) {
        if (obj instanceof FloatRange) {
            // NaN at either end also fails the <= test, so such a range is treated as empty; for
            // example, 2..1 equals 5..3.
            if (!lessOrEqual(start, endInclusive)) {
                if (!lessOrEqual(((FloatRange) obj).start, ((FloatRange) obj).endInclusive)) {
                    return true;
                }
            }
            FloatRange floatRange = (FloatRange) obj;
            return start == floatRange.start && endInclusive == floatRange.endInclusive;
        }
        return false;
    }

    public final int hashCode() {
        return !lessOrEqual(start, endInclusive) ? -1 : (Float.hashCode(start) * 31) + Float.hashCode(endInclusive);
    }

    public final String toString() {
        return start + ".." + endInclusive;
    }
}
