/*
 * Wraps a packed long color as a TextForegroundStyle that reports its alpha through ColorUtils and
 * carries no brush, with equality through ColorUtils.areEqual and a readable toString.
 */
package app.brush;

import errors.ErrorReporter;
import graphics.Brush;
import graphics.ColorUtils;

public final class ColorStyle implements TextForegroundStyle {
    public final long value;

    /**
     * The value is stored before the check, and only the marker value 16 reaches
     * ErrorReporter.report; every other value returns early.
     */
    public ColorStyle(long value) {
        this.value = value;
        // 16 marks an unspecified color
        if (value != 16) {
            return;
        }
        ErrorReporter.report("ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead.");
    }

    @Override // app.brush.TextForegroundStyle
    public float alpha() {
        return ColorUtils.alpha(this.value);
    }

    @Override // app.brush.TextForegroundStyle
    public long getColor() {
        return this.value;
    }

    @Override // app.brush.TextForegroundStyle
    public Brush getBrush() {
        // A plain color supplies no brush, so this returns null.
        return null;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        ColorStyle colorStyle = obj instanceof ColorStyle ? (ColorStyle) obj : null;
        if (colorStyle == null) {
            return false;
        }
        // ColorUtils.areEqual is used rather than ==, so that helper decides which packed values
        // count as the same color.
        if (!ColorUtils.areEqual(this.value, colorStyle.value)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = ColorUtils.stableFlag;
        return Long.hashCode(this.value);
    }

    public String toString() {
        return "ColorStyle(value=" + ColorUtils.asString(this.value) + ')';
    }

}
