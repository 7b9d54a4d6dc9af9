/*
 * Wraps the view model's leaveLicenseDemo call as a no-argument function object.
 */
package com.braretra.drivelab

internal class LeaveLicenseDemoAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.leaveLicenseDemo()
    }
}
