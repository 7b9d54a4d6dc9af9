/*
 * Zero-argument callback that forwards to the view model's resetShiftCoach.
 */
package com.braretra.drivelab

internal class ResetShiftCoachAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetShiftCoach()
    }
}
