/*
 * Releases the given sound controller when Compose disposes the effect that returned this result.
 */
package com.braretra.drivelab

import androidx.compose.runtime.DisposableEffectResult

class SoundEffectsHostDisposable(
    private val controller: AppSoundController
) : DisposableEffectResult {
    override fun dispose() {
        controller.release()
    }
}
