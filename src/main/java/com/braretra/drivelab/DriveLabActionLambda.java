/*
 * Wraps eleven no-argument actions over one DriveLabViewModel so each can be passed around as a
 * z4.a_2. Kind picks the action, and the result of the chosen static function is returned as is.
 * Nine of the actions live in DriveLabUiKt, one in DriveLabViewModel and one in TrackLabUiKt.
 */
package com.braretra.drivelab;

public final class DriveLabActionLambda implements z4.a_2 {
    public final int kind;
    public final DriveLabViewModel viewModel;

    public DriveLabActionLambda(DriveLabViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return DriveLabUiKt.onStartClick(this.viewModel);
            case 1:
                return DriveLabUiKt.onStopClick(this.viewModel);
            case 2:
                return DriveLabUiKt.onResetClick(this.viewModel);
            case 3:
                return DriveLabUiKt.onExportClick(this.viewModel);
            case 4:
                return DriveLabUiKt.onCalibrateClick(this.viewModel);
            case 5:
                return DriveLabUiKt.onConnectClick(this.viewModel);
            case 6:
                return DriveLabUiKt.onDisconnectClick(this.viewModel);
            case 7:
                return DriveLabUiKt.onClearClick(this.viewModel);
            case 8:
                return DriveLabUiKt.onRefreshClick(this.viewModel);
            case 9:
                return DriveLabViewModel.refreshAction(this.viewModel);
            // Kind 10 and any other unlisted value call onTrackSelected.
            default:
                return TrackLabUiKt.onTrackSelected(this.viewModel);
        }
    }
}
