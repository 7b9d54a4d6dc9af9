/*
 * Forwards a license key string unchanged to the view model's activateLicense.
 */
package com.braretra.drivelab

internal class ActivateLicenseAction(
    private val viewModel: DriveLabViewModel
) : Function1<String, Unit> {
    override fun invoke(key: String) {
        viewModel.activateLicense(key)
    }
}
