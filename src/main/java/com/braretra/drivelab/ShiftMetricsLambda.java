/*
 * Binds a ShiftMetrics value to one of three DriveLabUiKt functions through the three-argument
 * z4.f_2 interface. Each branch casts scopeArg to v.c_2, composerArg to q0.k_2 and changedArg to
 * int in the same way, and they differ only in the function called: driverCoachScreen,
 * driverCoachScreenItem, or driverCoachCard for any mode other than 0 and 1.
 */
package com.braretra.drivelab;

public final class ShiftMetricsLambda implements z4.f_2 {
    public final ShiftMetrics metrics;
    public final int mode;

    public ShiftMetricsLambda(ShiftMetrics shiftMetrics, int mode) {
        this.mode = mode;
        this.metrics = shiftMetrics;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        int intValue;
        v.c_2 lazyItemScope;
        q0.k_2 composer;
        switch (mode) {
            case 0:
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                intValue = (Integer) changedArg;
                return DriveLabUiKt.driverCoachScreen(this.metrics, lazyItemScope, composer, intValue);
            case 1:
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                intValue = (Integer) changedArg;
                return DriveLabUiKt.driverCoachScreenItem(this.metrics, lazyItemScope, composer, intValue);
            default:
                lazyItemScope = (v.c_2) scopeArg;
                composer = (q0.k_2) composerArg;
                intValue = (Integer) changedArg;
                return DriveLabUiKt.driverCoachCard(this.metrics, lazyItemScope, composer, intValue);
        }
    }
}
