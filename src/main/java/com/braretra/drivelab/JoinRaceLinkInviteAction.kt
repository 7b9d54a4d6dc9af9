/*
 * Binds one invite to a no-argument callback that joins the room named by the invite's room code.
 */
package com.braretra.drivelab

internal class JoinRaceLinkInviteAction(
    private val viewModel: DriveLabViewModel,
    private val invite: RaceLinkInvite,
) : () -> Unit {
    override fun invoke() {
        viewModel.joinRaceLinkRoom(invite.roomCode)
    }
}
