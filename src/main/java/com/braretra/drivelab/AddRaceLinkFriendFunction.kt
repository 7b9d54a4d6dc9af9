/*
 * Forwards a friend id given as a String to the view model's add-friend call.
 */
package com.braretra.drivelab

internal class AddRaceLinkFriendFunction(
    private val viewModel: DriveLabViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.addRaceLinkFriend(id)
    }
}
