/*
 * Routes a single argument to LifecycleTelemetryKt.onStringEvent or onIntEvent, choosing by kind
 * and adding the stored value.
 */
package com.braretra.drivelab;

public final class LifecycleTelemetryLambda implements z4.c_2 {
    public final int kind;
    public final Object value;

    public LifecycleTelemetryLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                return LifecycleTelemetryKt.onStringEvent(this.value, (String) argument);
            default:
                // Here the argument comes first and the stored value second, the reverse of the
                // String branch.
                return LifecycleTelemetryKt.onIntEvent((Integer) argument, this.value);
        }
    }
}
