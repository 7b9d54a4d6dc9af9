/*
 * Binds one friend request to a no-argument callback that accepts it, passing its id with true.
 */
package com.braretra.drivelab

internal class AcceptRaceLinkFriendRequestAction(
    private val viewModel: DriveLabViewModel,
    private val request: RaceLinkFriendRequest,
) : () -> Unit {
    override fun invoke() {
        viewModel.respondRaceLinkFriendRequest(request.id, true)
    }
}
