/*
 * Wraps the view model's resetDashboardLayouts call as a no-argument function object.
 */
package com.braretra.drivelab

internal class ResetDashboardLayoutsAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.resetDashboardLayouts()
    }
}
