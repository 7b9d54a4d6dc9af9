/*
 * Wraps the view model's deactivateLicense call as a no-argument function object.
 */
package com.braretra.drivelab

internal class DeactivateLicenseAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.deactivateLicense()
    }
}
