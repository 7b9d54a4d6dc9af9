/*
 * Forwards a ready flag to the view model, passing true and false straight through.
 */
package com.braretra.drivelab

internal class SetRaceLinkReadyFunction(
    private val viewModel: DriveLabViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setRaceLinkReady(value)
    }
}
