/*
 * Forwards an Int to the view model, which uses it as the new room's capacity.
 */
package com.braretra.drivelab

internal class CreateRaceLinkRoomFunction(
    private val viewModel: DriveLabViewModel,
) : (Int) -> Unit {
    override fun invoke(capacity: Int) {
        viewModel.createRaceLinkRoom(capacity)
    }
}
