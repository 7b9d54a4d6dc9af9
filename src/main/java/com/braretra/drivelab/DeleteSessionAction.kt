/*
 * Callback that deletes the captured session from the view model by its id.
 */
package com.braretra.drivelab

internal class DeleteSessionAction(
    private val viewModel: DriveLabViewModel,
    private val session: SessionSummary
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteSession(session.id)
    }
}
