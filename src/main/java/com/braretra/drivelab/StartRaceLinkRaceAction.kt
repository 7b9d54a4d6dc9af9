/*
 * No-argument callback that asks the view model to start the race.
 */
package com.braretra.drivelab

internal class StartRaceLinkRaceAction(
    private val viewModel: DriveLabViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.startRaceLinkRace()
    }
}
