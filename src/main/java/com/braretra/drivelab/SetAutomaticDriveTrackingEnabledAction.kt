package com.braretra.drivelab

/**
 * Forwards the switch's enabled flag to setAutomaticDriveTrackingEnabled on the view model.
 */
internal class SetAutomaticDriveTrackingEnabledAction(
    private val viewModel: DriveLabViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutomaticDriveTrackingEnabled(enabled)
    }
}
