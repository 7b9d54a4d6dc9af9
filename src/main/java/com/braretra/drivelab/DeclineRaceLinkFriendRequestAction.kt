/*
 * Binds one friend request to a no-argument callback that declines it, passing its id with false.
 */
package com.braretra.drivelab

internal class DeclineRaceLinkFriendRequestAction(
    private val viewModel: DriveLabViewModel,
    private val request: RaceLinkFriendRequest,
) : () -> Unit {
    override fun invoke() {
        viewModel.respondRaceLinkFriendRequest(request.id, false)
    }
}
