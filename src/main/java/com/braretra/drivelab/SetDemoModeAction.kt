package com.braretra.drivelab

/**
 * Forwards the enabled flag unchanged to the view model's setDemoMode.
 */
internal class SetDemoModeAction(
    private val viewModel: DriveLabViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setDemoMode(enabled)
    }
}
