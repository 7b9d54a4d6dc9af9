/*
 * Adapts the view model's clearLiveHistory into a plain zero-argument callback.
 */
package com.braretra.drivelab

internal class ClearLiveHistoryAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearLiveHistory()
    }
}
