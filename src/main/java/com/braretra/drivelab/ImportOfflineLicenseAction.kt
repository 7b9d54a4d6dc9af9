/*
 * Passes an offline license code string unchanged to the view model's importOfflineLicense.
 */
package com.braretra.drivelab

internal class ImportOfflineLicenseAction(
    private val viewModel: DriveLabViewModel
) : Function1<String, Unit> {
    override fun invoke(code: String) {
        viewModel.importOfflineLicense(code)
    }
}
