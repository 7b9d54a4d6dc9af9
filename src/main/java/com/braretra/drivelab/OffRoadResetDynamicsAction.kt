package com.braretra.drivelab

/**
 * Invokes the same view model reset that ResetDynamicsAction invokes.
 */
private class OffRoadResetDynamicsAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetDynamics()
    }
}
