/*
 * Binds a DriveLabViewModel and an int index to one of two screen functions in DriveLabUiKt,
 * picked by mode, and forwards the two invoke arguments as q0.k_2 and int.
 */
package com.braretra.drivelab;

public final class DriveLabModelLambda implements z4.e_2 {
    public final DriveLabViewModel model;
    public final int index;
    public final int mode;

    public DriveLabModelLambda(DriveLabViewModel driveLabViewModel, int index, int mode) {
        this.mode = mode;
        this.model = driveLabViewModel;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int intValue;
        q0.k_2 composer;
        switch (mode) {
            case 0:
                composer = (q0.k_2) composerArg;
                intValue = (Integer) changedArg;
                return DriveLabUiKt.driveLabScreen(model, this.index, composer, intValue);
            // Every mode except 0 calls driveLabScreenContent, not driveLabScreen.
            default:
                composer = (q0.k_2) composerArg;
                intValue = (Integer) changedArg;
                return DriveLabUiKt.driveLabScreenContent(model, this.index, composer, intValue);
        }
    }
}
