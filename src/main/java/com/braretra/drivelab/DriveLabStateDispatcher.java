/*
 * Captures telemetry data and a connection state at construction and, on invoke, hands both with
 * the cast scope, composer and changed arguments to one of five gauge telemetry items; every route
 * casts the scope to v.c_2.
 */
package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Composable lambda bound to telemetry data and connection state, chosen by branch.
public final class DriveLabStateDispatcher
        implements f_2 {

    public final OutGaugeData data;
    public final ConnectionState state;
    /**
     * Items map as branch plus 1 for 0 to 3, so branch 2 calls gaugeTelemetryItem3, while 4 and
     * any other value reach gaugeTelemetryItem5.
     */
    public final int branch;

    public DriveLabStateDispatcher(OutGaugeData data, ConnectionState state, int branch) {
        this.branch = branch;
        this.data = data;
        this.state = state;
    }

    @Override public Object invoke(Object scope, Object composer, Object changed) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.gaugeTelemetryItem1(data, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 1 -> {
                return DriveLabUiKt.gaugeTelemetryItem2(data, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 2 -> {
                return DriveLabUiKt.gaugeTelemetryItem3(data, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            case 3 -> {
                return DriveLabUiKt.gaugeTelemetryItem4(data, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
            default -> {
                return DriveLabUiKt.gaugeTelemetryItem5(data, state, (v.c_2) scope, (k_2) composer, (Integer) changed);
            }
        }
    }
}
