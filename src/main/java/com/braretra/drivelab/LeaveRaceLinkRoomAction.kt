/*
 * No-argument callback that tells the view model to leave the RaceLink room.
 */
package com.braretra.drivelab

internal class LeaveRaceLinkRoomAction(
    private val viewModel: DriveLabViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.leaveRaceLinkRoom()
    }
}
