/*
 * Captures one DynamicsMetrics so invoke(scope, composer, changed) can draw the dynamics panel for
 * variant 0 or the summary for any other value. The arguments are cast once, before the switch,
 * because both branches pass the same four values. A wrong argument type therefore fails before
 * either target runs.
 */
package com.braretra.drivelab;

public final class DynamicsSectionLambda implements z4.f_2 {
    // Selects which composable invoke() forwards to.
    public final int variant;
    public final DynamicsMetrics metrics;

    public DynamicsSectionLambda(DynamicsMetrics dynamicsMetrics, int variant) {
        this.variant = variant;
        this.metrics = dynamicsMetrics;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        DynamicsMetrics dynamicsMetrics = this.metrics;
        v.c_2 itemScope = (v.c_2) scope;
        q0.k_2 currentComposer = (q0.k_2) composer;
        int changedValue = (Integer) changed;
        switch (this.variant) {
            case 0:
                return DriveLabUiKt.dynamicsScreenPanel(dynamicsMetrics, itemScope, currentComposer, changedValue);
            default:
                return DriveLabUiKt.dynamicsScreenSummary(dynamicsMetrics, itemScope, currentComposer, changedValue);
        }
    }
}
