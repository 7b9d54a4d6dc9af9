/*
 * Immutable value holding a horizontal scale and skew for text, with field-wise equality, a
 * matching hash and a readable toString.
 */
package app.brush;

import strings.HashCodes;

public final class TextGeometricTransform {

    /**
     * Scale 1 and skew 0 leave text neither stretched nor slanted.
     */
    public static final TextGeometricTransform Default = new TextGeometricTransform(1.0f, 0.0f);

    public final float scaleX;
    public final float skewX;

    public TextGeometricTransform(float scaleX, float skewX) {
        this.scaleX = scaleX;
        this.skewX = skewX;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        TextGeometricTransform textGeometricTransform = obj instanceof TextGeometricTransform ? (TextGeometricTransform) obj : null;
        if (textGeometricTransform == null) {
            return false;
        }
        // Floats are compared with ==, so a NaN field never equals itself.
        return this.scaleX == textGeometricTransform.scaleX && this.skewX == textGeometricTransform.skewX;
    }

    public final int hashCode() {
        // Combined as 31 * hash(scaleX) + hash(skewX).
        return Float.hashCode(this.skewX) + (Float.hashCode(this.scaleX) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TextGeometricTransform(scaleX=");
        sb.append(this.scaleX);
        sb.append(", skewX=");
        return HashCodes.appendAndClose(sb, this.skewX, ')');
    }
}
