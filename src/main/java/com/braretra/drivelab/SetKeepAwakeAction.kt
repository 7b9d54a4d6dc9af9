package com.braretra.drivelab

/**
 * Forwards the enabled flag unchanged to the view model's setKeepAwake method.
 */
internal class SetKeepAwakeAction(
    private val viewModel: DriveLabViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        viewModel.setKeepAwake(enabled)
    }
}
