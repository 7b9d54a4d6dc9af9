/*
 * Pairs a DriveLabViewModel with one z0_2 value and on invoke calls driveLabSettingsPage,
 * setupScreenPage or startRecordingAction, chosen by mode.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class DriveLabSupplierLambda implements z4.a_2 {
    public final DriveLabViewModel model;
    public final z0_2 state;
    public final int mode;

    public DriveLabSupplierLambda(DriveLabViewModel driveLabViewModel, z0_2 mutableValue, int mode) {
        this.mode = mode;
        this.model = driveLabViewModel;
        this.state = mutableValue;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return DriveLabUiKt.driveLabSettingsPage(model, state);
            case 1:
                return DriveLabUiKt.setupScreenPage(model, state);
            // Modes other than 0 and 1 all call TrackLabUiKt.startRecordingAction.
            default:
                return TrackLabUiKt.startRecordingAction(model, state);
        }
    }
}
