/*
 * Invokes the view model's restartListeners, exactly as RestartListenersAction does.
 */
package com.braretra.drivelab

internal class RestartListenersOnSetupAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.restartListeners()
    }
}
