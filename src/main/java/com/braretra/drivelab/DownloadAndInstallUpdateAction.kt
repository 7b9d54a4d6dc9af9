/*
 * Wraps the view model's downloadAndInstallUpdate call as a no-argument function object.
 */
package com.braretra.drivelab

internal class DownloadAndInstallUpdateAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.downloadAndInstallUpdate()
    }
}
