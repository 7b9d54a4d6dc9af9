/*
 * Callback that calls resetDynamics on the view model, as ResetDynamicsAction does.
 */
package com.braretra.drivelab

internal class OffRoadResetDynamicsAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetDynamics()
    }
}
