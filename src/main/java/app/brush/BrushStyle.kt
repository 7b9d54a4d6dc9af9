/*
 * Pairs a brush with an alpha as a foreground text style. The style reports an unspecified color
 * so that the brush applies, and its equality, hash and string form are built from both fields.
 */
package app.brush

import graphics.Brush
import graphics.ColorUtils
import graphics.StyleBrush

public class BrushStyle(
    @JvmField public val brush: StyleBrush,
    @JvmField public val alpha: Float,
) : TextForegroundStyle {
    public override fun alpha(): Float = alpha
    public override fun getBrush(): Brush? = brush
    public override fun getColor(): Long = ColorUtils.UNSPECIFIED

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherTyped = other as? BrushStyle ?: return false
        if (!brush.equals(otherTyped.brush)) return false
        // compareTo treats NaN as equal to NaN and separates 0.0 from -0.0, which matches
        // Float.hashCode.
        return alpha.compareTo(otherTyped.alpha) == 0
    }

    public override fun toString(): String =
        StringBuilder().append("BrushStyle(value=").append(brush).append(", alpha=").append(alpha)
            .append(')').toString()

    public override fun hashCode(): Int = brush.hashCode() * 31 + alpha.hashCode()
}
