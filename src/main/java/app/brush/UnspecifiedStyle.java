/*
 * Shared placeholder foreground with no color: alpha is NaN, the color is ColorUtils.UNSPECIFIED
 * and the brush is null.
 */
package app.brush;

import graphics.Brush;
import graphics.ColorUtils;

public final class UnspecifiedStyle implements TextForegroundStyle {
    public static final UnspecifiedStyle Unspecified = new UnspecifiedStyle();

    @Override
    public final float alpha() {
        // NaN is unequal to any alpha, even itself.
        return Float.NaN;
    }

    @Override
    public final long getColor() {
        int i = ColorUtils.stableFlag;
        return ColorUtils.UNSPECIFIED;
    }

    @Override
    public final Brush getBrush() {
        return null;
    }
}
