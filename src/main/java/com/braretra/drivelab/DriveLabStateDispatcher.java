package com.braretra.drivelab;

import q0.k_2;
import z4.f_2;

// Composable lambda bound to telemetry data and connection state, chosen by branch.
public final class DriveLabStateDispatcher
        implements f_2 {

    public final OutGaugeData data;
    public final ConnectionState state;
    /**
     * Branches 0 to 3 select items 1 to 4, and any other value selects item 5.
     */
    public final int branch;

    public DriveLabStateDispatcher(OutGaugeData data, ConnectionState state, int branch) {
        this.branch = branch;
        this.data = data;
        this.state = state;
    }

    /**
     * Every branch gets the data and state captured at construction. The fields are final, so
     * pointing at other data or state needs a new instance. The call only supplies the v.c_2, the
     * k_2 and the Integer.
     */
    @Override public Object invoke(Object p0, Object p1, Object p2) {
        switch (branch) {
            case 0 -> {
                return DriveLabUiKt.gaugeTelemetryItem1((OutGaugeData) data, (ConnectionState) state, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 1 -> {
                return DriveLabUiKt.gaugeTelemetryItem2((OutGaugeData) data, (ConnectionState) state, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 2 -> {
                return DriveLabUiKt.gaugeTelemetryItem3((OutGaugeData) data, (ConnectionState) state, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            case 3 -> {
                return DriveLabUiKt.gaugeTelemetryItem4((OutGaugeData) data, (ConnectionState) state, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
            default -> {
                return DriveLabUiKt.gaugeTelemetryItem5((OutGaugeData) data, (ConnectionState) state, (v.c_2) p0, (k_2) p1, (Integer) p2);
            }
        }
    }
}
