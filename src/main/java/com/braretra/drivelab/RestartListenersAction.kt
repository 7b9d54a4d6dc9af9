/*
 * Wraps the view model's restartListeners call as a no-argument function object.
 */
package com.braretra.drivelab

internal class RestartListenersAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.restartListeners()
    }
}
