/*
 * A single-argument function object that holds six untyped values and casts them only when it is
 * invoked. Kind 0 builds the telemetry panel from connection state, settings, a label and three
 * telemetry objects, with the receiver as the last argument. Any other kind places child layouts
 * one by one and returns Unit.
 */
package com.braretra.drivelab

class DriveLabLambda(val state: Any?, val settings: Any?, val label: Any?, val outGaugeData: Any?, val motionData: Any?, val motionDerivedData: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        return when (kind) {
            0 -> telemetryPanelContent(
                state as ConnectionState,
                settings as com.braretra.drivelab.AppSettings,
                label as String,
                outGaugeData as com.braretra.drivelab.OutGaugeData,
                motionData as com.braretra.drivelab.MotionData,
                motionDerivedData as com.braretra.drivelab.MotionDerivedData,
                receiver as v.o_2,
            )
            else -> {
                val placeables = state as Array<e2.e1_2?>
                val measurables = settings as List<*>
                val scope: e2.p_2 = label as e2.t0_2
                // The d and a fields of these holders are read on each invocation, so changes made
                // to them after construction are seen.
                val boxWidth = outGaugeData as kotlin.jvm.internal.u_2
                val boxHeight = motionData as kotlin.jvm.internal.u_2
                val alignmentHolder = motionDerivedData as t.p_2
                val placementScope = receiver as e2.d1_2
                // Place each child using the measurable at the same index.
                var index = 0
                // Placeables and measurables are paired by position, so measurables must be at
                // least as long as placeables, and a null placeable fails the cast to e2.e1_2.
                for (placeable in placeables) {
                    t.n_2.b(
                        placementScope,
                        placeable as e2.e1_2,
                        measurables[index] as e2.q0_2,
                        scope.layoutDirection,
                        boxWidth.d,
                        boxHeight.d,
                        alignmentHolder.a,
                    )
                    index++
                }
                Unit
            }
        }
    }
}
