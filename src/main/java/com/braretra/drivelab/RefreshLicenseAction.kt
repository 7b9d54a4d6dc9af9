/*
 * Wraps the view model's refreshLicense call as a no-argument function object.
 */
package com.braretra.drivelab

internal class RefreshLicenseAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshLicense()
    }
}
