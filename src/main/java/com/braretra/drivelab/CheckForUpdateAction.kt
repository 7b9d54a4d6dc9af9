/*
 * Wraps the view model's checkForUpdate call as a no-argument function object.
 */
package com.braretra.drivelab

internal class CheckForUpdateAction(
    private val viewModel: DriveLabViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.checkForUpdate()
    }
}
