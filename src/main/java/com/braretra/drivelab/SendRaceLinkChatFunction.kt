/*
 * Passes chat text unchanged to the view model's send call.
 */
package com.braretra.drivelab

internal class SendRaceLinkChatFunction(
    private val viewModel: DriveLabViewModel,
) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.sendRaceLinkChat(text)
    }
}
