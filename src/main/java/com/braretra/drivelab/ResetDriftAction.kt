/*
 * Callable that forwards to the view model's resetDrift when invoked.
 */
package com.braretra.drivelab

internal class ResetDriftAction (private val viewModel: DriveLabViewModel, ) : () -> Unit {
    override fun invoke() {
        viewModel.resetDrift()
    }
}
