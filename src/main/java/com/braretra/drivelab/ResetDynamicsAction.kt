/*
 * Zero-argument callback that forwards to the view model's resetDynamics.
 */
package com.braretra.drivelab

internal class ResetDynamicsAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetDynamics()
    }
}
