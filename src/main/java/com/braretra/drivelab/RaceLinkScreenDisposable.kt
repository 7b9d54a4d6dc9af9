/*
 * When the owning effect is disposed, tells the view model that the RaceLink screen is no longer
 * visible.
 */
package com.braretra.drivelab

import androidx.compose.runtime.DisposableEffectResult

class RaceLinkScreenDisposable(
    private val viewModel: DriveLabViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setRaceLinkVisible(false)
    }
}
