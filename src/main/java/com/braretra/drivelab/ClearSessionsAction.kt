/*
 * Exposes the view model's session clearing as a zero-argument callback.
 */
package com.braretra.drivelab

internal class ClearSessionsAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearSessions()
    }
}
