package com.braretra.drivelab;

import n4.o_2;
import p1.d_2;
import z4.c_2;

// Draw callback bound to a packed long and a size; the constructor used picks the branch.
public final class SizedDrawScopeLambda
        implements c_2 {

    public final long packed;
    public final float size;
    public final int branch;

    public SizedDrawScopeLambda(long packed, float size) {
        this.branch = 0;
        this.packed = packed;
        this.size = size;
    }

    /**
     * Parameter order alone selects branch 1, so swapping the arguments switches to the line
     * drawing.
     */
    public SizedDrawScopeLambda(float size, long packed) {
        this.branch = 1;
        this.size = size;
        this.packed = packed;
    }

    @Override public Object invoke(Object drawScope) {
        switch (branch) {
            case 0 -> {
                return UiComponentsKt.drawThermalGaugeCanvas(packed, size, (d_2) drawScope);
            }
            default -> {
                d_2 scope = (d_2) drawScope;
                float strokeWidth = scope.B(size);
                float strokeForStart = scope.B(size);
                float divisor = 2;
                // Horizontal line across the full width, half a stroke below the top; points are x/y float bits packed into a long.
                long start = (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(strokeForStart / divisor) & 0xffffffffL;
                // The high 32 bits of scope.e() are read as the width. With width 100f, the end
                // point gets 0x42C80000 in its high half.
                float width = Float.intBitsToFloat((int) (scope.e() >> 32));
                float halfStroke = scope.B(size) / divisor;
                long widthBits = Float.floatToRawIntBits(width);
                // The mask stops a negative y's sign extension from overwriting x in the high
                // half.
                long end = Float.floatToRawIntBits(halfStroke) & 0xffffffffL | widthBits << 32;
                d_2.f0(scope, packed, start, end, strokeWidth, 0, 496);
                return o_2.a;
            }
        }
    }
}
