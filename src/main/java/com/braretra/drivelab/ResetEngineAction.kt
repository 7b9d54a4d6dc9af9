/*
 * Callable that forwards to the view model's resetEngine when invoked.
 */
package com.braretra.drivelab

internal class ResetEngineAction (private val viewModel: DriveLabViewModel, ) : () -> Unit {
    override fun invoke() {
        viewModel.resetEngine()
    }
}
