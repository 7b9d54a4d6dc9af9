/*
 * Draws in one of two modes chosen at construction. Mode 0 forwards the eight captured values,
 * with the receiver, to ShowDynamicsScreen. Any other mode reads the same fields as state holders,
 * strokes and path objects, and draws a rounded square and then a partly drawn line on the
 * receiver. Because the square is drawn first, the line lies over it.
 */
package com.braretra.drivelab;

import java.util.List;

import p1.h_2;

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

    public DashboardDrawLambda(Object connectionState, Object title, Object settings, Object motionDerivedData, Object sensorList, Object motionData, Object dynamicsMetrics, Object viewModel, int mode) {
        this.mode = mode;
        this.connectionState = connectionState;
        this.title = title;
        this.settings = settings;
        this.motionDerivedData = motionDerivedData;
        this.sensorList = sensorList;
        this.motionData = motionData;
        this.dynamicsMetrics = dynamicsMetrics;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object receiver) {
        switch (mode) {
            case 0:
                return DriveLabUiKt.ShowDynamicsScreen((ConnectionState) connectionState, (String) title, (AppSettings) settings, (MotionDerivedData) motionDerivedData, (List) sensorList, (MotionData) motionData, (DynamicsMetrics) dynamicsMetrics, (DriveLabViewModel) viewModel, (v.o_2) receiver);
            default:
                q0.o2_2 fillColorState = (q0.o2_2) connectionState;
                q0.o2_2 outlineColorState = (q0.o2_2) title;
                h_2 outlineStroke = (h_2) settings;
                q0.o2_2 pathColorState = (q0.o2_2) motionDerivedData;
                q0.o2_2 progressState = (q0.o2_2) sensorList;
                q0.o2_2 flattenState = (q0.o2_2) motionData;
                h_2 pathStroke = (h_2) dynamicsMetrics;
                n0.u_2 pathHolder = (n0.u_2) viewModel;
                p1.d_2 drawScope = (p1.d_2) receiver;
                long fillColor = ((n1.s_2) fillColorState.getValue()).a;
                long outlineColor = ((n1.s_2) outlineColorState.getValue()).a;
                float cornerRadius = drawScope.B(n0.z_2.c);
                float strokeWidth = outlineStroke.a;
                float halfStroke = strokeWidth / 2.0f;
                // The side comes from the high 32 bits of drawScope.e(), read as a float. It is
                // used for both axes, so the shape is width by width.
                float width = Float.intBitsToFloat((int) (drawScope.e() >> 32));
                boolean sameColor = n1.s_2.c(fillColor, outlineColor);
                p1.g_2 fill = p1.g_2.a;
                // two floats are packed into one long: high bits first value, low bits second
                if (sameColor) {
                    p1.d_2.X(drawScope, fillColor, 0L,
                            (long) Float.floatToRawIntBits(width) << 32 | Float.floatToRawIntBits(width) & 0xffffffffL,
                            (long) Float.floatToRawIntBits(cornerRadius) << 32 | Float.floatToRawIntBits(cornerRadius) & 0xffffffffL,
                            fill, 226);
                } else {
                    // With different colors, a fill is drawn inset by the stroke width, and then
                    // an outline with outlineStroke at half the stroke width in. For example, side
                    // 100, stroke 4 and corner 12 give a fill at (4,4), size 92, corner 8, and an
                    // outline at (2,2), size 96, corner 10.
                    long strokeWidthBits = Float.floatToRawIntBits(strokeWidth);
                    float innerSize = width - 2 * strokeWidth;
                    long innerSizePacked = (long) Float.floatToRawIntBits(innerSize) << 32 | Float.floatToRawIntBits(innerSize) & 0xffffffffL;
                    // Clamped at zero, so a stroke wider than the corner radius cannot give a
                    // negative inner corner.
                    float innerRadius = Math.max(0.0f, cornerRadius - strokeWidth);
                    p1.d_2.X(drawScope, fillColor, strokeWidthBits << 32 | strokeWidthBits & 0xffffffffL, innerSizePacked,
                            (long) Float.floatToRawIntBits(innerRadius) << 32 | Float.floatToRawIntBits(innerRadius) & 0xffffffffL,
                            fill, 224);
                    long halfStrokePacked = (long) Float.floatToRawIntBits(halfStroke) << 32 | Float.floatToRawIntBits(halfStroke) & 0xffffffffL;
                    float outlineSize = width - strokeWidth;
                    long outlineSizePacked = (long) Float.floatToRawIntBits(outlineSize) << 32 | Float.floatToRawIntBits(outlineSize) & 0xffffffffL;
                    float outlineRadius = cornerRadius - halfStroke;
                    p1.d_2.X(drawScope, outlineColor, halfStrokePacked, outlineSizePacked,
                            (long) Float.floatToRawIntBits(outlineRadius) << 32 | Float.floatToRawIntBits(outlineRadius) & 0xffffffffL,
                            outlineStroke, 224);
                }
                long pathColor = ((n1.s_2) pathColorState.getValue()).a;
                float progress = ((Number) progressState.getValue()).floatValue();
                float flatten = ((Number) flattenState.getValue()).floatValue();
                float pathWidth = Float.intBitsToFloat((int) (drawScope.e() >> 32));
                // The middle point and the two end heights each come from a.a_2.A applied to a
                // fixed value, 0.5 and flatten. The start x and end x stay at 0.2 and 0.8.
                float middleX = a.a_2.A(0.4f, 0.5f, flatten);
                float middleY = a.a_2.A(0.7f, 0.5f, flatten);
                float startY = a.a_2.A(0.5f, 0.5f, flatten);
                float endY = a.a_2.A(0.3f, 0.5f, flatten);
                // pathHolder supplies the same path, measure and segment objects on every call,
                // and g() is called on path and on segment before each is refilled.
                pathHolder.a.g();
                n1.i_2 path = pathHolder.a;
                // The x values are 0.2, a value computed from flatten, and 0.8 of the width.
                // The y values are also scaled by the width, not the height.
                path.a.moveTo(0.2f * pathWidth, startY * pathWidth);
                path.d(middleX * pathWidth, middleY * pathWidth);
                path.d(0.8f * pathWidth, pathWidth * endY);
                n1.j_2 pathMeasure = pathHolder.b;
                // The second argument, false, has the measure treat the path as open, so the
                // length covers only its two line segments.
                pathMeasure.a.setPath(path != null ? path.a : null, false);
                n1.i_2 segment = pathHolder.c;
                segment.g();
                // only the part of the path given by the progress value is drawn
                pathMeasure.a(0.0f, pathMeasure.a.getLength() * progress, segment);
                // Draws segment, not the full path, in pathColor with pathStroke.
                p1.d_2.c0(drawScope, pathHolder.c, pathColor, pathStroke, 52);
                return n4.o_2.a;
        }
    }
}
