/*
 * Callable that forwards to the view model's resetBrake when invoked.
 */
package com.braretra.drivelab

internal class ResetBrakeAction (private val viewModel: DriveLabViewModel, ) : () -> Unit {
    override fun invoke() {
        viewModel.resetBrake()
    }
}
