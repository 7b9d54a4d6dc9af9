/*
 * Forwards a typed room code to the same view model join call that invites use.
 */
package com.braretra.drivelab

internal class JoinRaceLinkRoomFunction(
    private val viewModel: DriveLabViewModel,
) : (String) -> Unit {
    override fun invoke(roomCode: String) {
        viewModel.joinRaceLinkRoom(roomCode)
    }
}
