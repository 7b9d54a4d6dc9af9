package com.braretra.drivelab;

import java.util.List;

import p1.h_2;

/**
 * Two draw callbacks share this class. Mode 0 forwards to ShowDynamicsScreen. Any other mode
 * treats the field slots as states, strokes and a path holder, as the casts show, so the field
 * names fit only mode 0.
 */
public final class DashboardDrawLambda implements z4.c_2 {
    public final int mode;
    public final Object connectionState;
    public final Object title;
    public final Object settings;
    public final Object motionDerivedData;
    public final Object sensorList;
    public final Object motionData;
    public final Object dynamicsMetrics;
    public final Object viewModel;

    public DashboardDrawLambda(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8, int i) {
        // The constructor takes the mode last but stores it first. The eight objects fill the
        // fields in declaration order.
        this.mode = i;
        this.connectionState = obj;
        this.title = obj2;
        this.settings = obj3;
        this.motionDerivedData = obj4;
        this.sensorList = obj5;
        this.motionData = obj6;
        this.dynamicsMetrics = obj7;
        this.viewModel = obj8;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                return DriveLabUiKt.ShowDynamicsScreen((ConnectionState) connectionState, (String) title, (AppSettings) settings, (MotionDerivedData) motionDerivedData, (List) sensorList, (MotionData) motionData, (DynamicsMetrics) dynamicsMetrics, (DriveLabViewModel) viewModel, (v.o_2) obj);
            default:
                q0.o2_2 statetwo = (q0.o2_2) connectionState;
                q0.o2_2 statetwo2 = (q0.o2_2) title;
                h_2 strokeone = (h_2) settings;
                q0.o2_2 statethree = (q0.o2_2) motionDerivedData;
                q0.o2_2 statefour = (q0.o2_2) sensorList;
                q0.o2_2 statefive = (q0.o2_2) motionData;
                h_2 stroke2 = (h_2) dynamicsMetrics;
                n0.u_2 pathHolder = (n0.u_2) viewModel;
                p1.d_2 drawScope = (p1.d_2) obj;
                long j = ((n1.s_2) statetwo.getValue()).a;
                long j2 = ((n1.s_2) statetwo2.getValue()).a;
                float floatValue = n0.z_2.c;
                float fracToPx = drawScope.B(floatValue);
                float f = strokeone.a;
                float f2 = f / 2.0f;
                // The width is read from the high 32 bits of the packed size and is used for both
                // sides, so the box is square in the width.
                float intBitsToFloat = Float.intBitsToFloat((int) (drawScope.e() >> 32));
                // Equal colors draw one filled shape. Different colors draw an inset fill and then
                // an outline in the second color.
                boolean sameColor = n1.s_2.c(j, j2);
                p1.g_2 fillObj = p1.g_2.a;
                // two floats are packed into one long: high bits first value, low bits second
                if (sameColor) {
                    // The 0xffffffffL mask stops a sign-extended low float from overwriting the
                    // high half, for example when the second value is negative.
                    p1.d_2.X(drawScope, j, 0L,
                            (long) Float.floatToRawIntBits(intBitsToFloat) << 32 | Float.floatToRawIntBits(intBitsToFloat) & 0xffffffffL,
                            (long) Float.floatToRawIntBits(fracToPx) << 32 | Float.floatToRawIntBits(fracToPx) & 0xffffffffL,
                            fillObj, 226);
                } else {
                    // With width 100 and stroke 4, the fill is at (4,4) with size 92 and radius
                    // r-4 clamped at 0. The outline is at (2,2) with size 96 and radius r-2, so a
                    // stroke centered on it covers 0..100.
                    long fInt2 = Float.floatToRawIntBits(f);
                    float innerSize = intBitsToFloat - 2 * f;
                    long innerSizePacked = (long) Float.floatToRawIntBits(innerSize) << 32 | Float.floatToRawIntBits(innerSize) & 0xffffffffL;
                    float innerRadius = Math.max(0.0f, fracToPx - f);
                    p1.d_2.X(drawScope, j, fInt2 << 32 | fInt2 & 0xffffffffL, innerSizePacked,
                            (long) Float.floatToRawIntBits(innerRadius) << 32 | Float.floatToRawIntBits(innerRadius) & 0xffffffffL,
                            fillObj, 224);
                    long halfStrokePacked = (long) Float.floatToRawIntBits(f2) << 32 | Float.floatToRawIntBits(f2) & 0xffffffffL;
                    float outlineSize = intBitsToFloat - f;
                    long outlineSizePacked = (long) Float.floatToRawIntBits(outlineSize) << 32 | Float.floatToRawIntBits(outlineSize) & 0xffffffffL;
                    float outlineRadius = fracToPx - f2;
                    p1.d_2.X(drawScope, j2, halfStrokePacked, outlineSizePacked,
                            (long) Float.floatToRawIntBits(outlineRadius) << 32 | Float.floatToRawIntBits(outlineRadius) & 0xffffffffL,
                            strokeone, 224);
                }
                long j3 = ((n1.s_2) statethree.getValue()).a;
                // This is the drawn fraction of the path length. At 0 the segment has zero length.
                float fFloatValue = ((Number) statefour.getValue()).floatValue();
                float fFloatValue2 = ((Number) statefive.getValue()).floatValue();
                float m1intBitsToFloat2 = Float.intBitsToFloat((int) (drawScope.e() >> 32));
                float f3 = 0.5f;
                float fLerp3 = a.a_2.A(0.4f, 0.5f, fFloatValue2);
                float fLerp4 = a.a_2.A(0.7f, 0.5f, fFloatValue2);
                float fLerp5 = a.a_2.A(0.5f, 0.5f, fFloatValue2);
                float fLerp6 = a.a_2.A(0.3f, f3, fFloatValue2);
                // The path and the segment in pathHolder are reused objects, so g() is called on
                // both before they are refilled.
                pathHolder.a.g();
                n1.i_2 path = pathHolder.a;
                // The x values are 0.2, a value computed from fFloatValue2, and 0.8 of the width.
                // The y values are also scaled by the width, not the height.
                path.a.moveTo(0.2f * m1intBitsToFloat2, fLerp5 * m1intBitsToFloat2);
                path.d(fLerp3 * m1intBitsToFloat2, fLerp4 * m1intBitsToFloat2);
                path.d(0.8f * m1intBitsToFloat2, m1intBitsToFloat2 * fLerp6);
                n1.j_2 pathMeasure = pathHolder.b;
                // Passing false keeps the open polyline from being closed, so its length covers
                // only the two drawn segments.
                pathMeasure.a.setPath(path != null ? path.a : null, false);
                n1.i_2 segment = pathHolder.c;
                segment.g();
                // only the part of the path given by the progress value is drawn
                pathMeasure.a(0.0f, pathMeasure.a.getLength() * fFloatValue, segment);
                p1.d_2.c0(drawScope, pathHolder.c, j3, stroke2, 52);
                return n4.o_2.a;
        }
    }
}
