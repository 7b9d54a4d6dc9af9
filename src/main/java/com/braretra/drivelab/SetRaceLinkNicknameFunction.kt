/*
 * Passes the nickname text unchanged to the view model to set it.
 */
package com.braretra.drivelab

internal class SetRaceLinkNicknameFunction(
    private val viewModel: DriveLabViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setRaceLinkNickname(value)
    }
}
