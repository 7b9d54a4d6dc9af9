/*
 * Forwards a friend id to the view model so that friend is sent an invite.
 */
package com.braretra.drivelab

internal class InviteRaceLinkFriendFunction(
    private val viewModel: DriveLabViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.inviteRaceLinkFriend(id)
    }
}
