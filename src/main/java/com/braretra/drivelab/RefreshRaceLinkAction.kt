/*
 * No-argument callback that asks the view model to refresh RaceLink data.
 */
package com.braretra.drivelab

internal class RefreshRaceLinkAction(
    private val viewModel: DriveLabViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshRaceLink()
    }
}
