/*
 * Binds one DriveLabViewModel to five DriveLabUiKt item functions (connection, recording,
 * telemetry, session and vehicle), selected by kind. Each invoke casts scope to v.c_2, forwards
 * the view model, scope, composer and changed, and returns the called function's result.
 */
package com.braretra.drivelab;

public final class DriveLabViewModelLambda implements z4.f_2 {
    public final int kind;
    public final DriveLabViewModel viewModel;

    public DriveLabViewModelLambda(DriveLabViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return DriveLabUiKt.connectionItem(this.viewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 1:
                return DriveLabUiKt.recordingItem(this.viewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 2:
                return DriveLabUiKt.telemetryItem(this.viewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            case 3:
                return DriveLabUiKt.sessionItem(this.viewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
            // Kind 4 and every unmatched value fall through to vehicleItem.
            default:
                return DriveLabUiKt.vehicleItem(this.viewModel, (v.c_2) scope, (q0.k_2) composer, (Integer) changed);
        }
    }
}
