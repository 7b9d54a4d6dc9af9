/*
 * Immutable pair of packed text-unit lengths, one for the first line and one for the lines after
 * it, compared through TextUnitUtils and printed in its notation.
 */
package app.brush;

import numbers.DoubleStrings;
import units.TextUnitType;
import units.TextUnitUtils;

public final class TextIndent {
    /**
     * Both indents are the text unit that DoubleStrings.toTextUnit makes from 0.
     */
    public static final TextIndent Default = new TextIndent(DoubleStrings.toTextUnit(0), DoubleStrings.toTextUnit(0));

    public final long firstLine;
    public final long restLine;

    public TextIndent(long firstLine, long restLine) {
        this.firstLine = firstLine;
        this.restLine = restLine;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        TextIndent textIndent = obj instanceof TextIndent ? (TextIndent) obj : null;
        if (textIndent == null) {
            return false;
        }
        // Each packed unit goes through TextUnitUtils.areEqual, and the first mismatch returns
        // false.
        if (!TextUnitUtils.areEqual(this.firstLine, textIndent.firstLine)) {
            return false;
        }
        if (!TextUnitUtils.areEqual(this.restLine, textIndent.restLine)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        TextUnitType[] types = TextUnitUtils.TYPES;
        // Mixed as 31 * hash(firstLine) + hash(restLine).
        return Long.hashCode(this.restLine) + (Long.hashCode(this.firstLine) * 31);
    }

    public final String toString() {
        return "TextIndent(firstLine=" + TextUnitUtils.asString(this.firstLine) + ", restLine=" + TextUnitUtils.asString(this.restLine) + ')';
    }

}
