/*
 * Wraps the view model's clearLastXpAward call as a zero-argument callback.
 */
package com.braretra.drivelab

internal class ClearLastXpAwardAction(private val viewModel: DriveLabViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearLastXpAward()
    }
}
