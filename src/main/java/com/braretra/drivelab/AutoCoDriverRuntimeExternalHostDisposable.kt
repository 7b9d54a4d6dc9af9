/*
 * Clears the registry's external-host flag whenever the owning effect leaves composition.
 */
package com.braretra.drivelab

import androidx.compose.runtime.DisposableEffectResult

class AutoCoDriverRuntimeExternalHostDisposable : DisposableEffectResult {
    override fun dispose() {
        AutoCoDriverRuntimeRegistry.INSTANCE.setExternalHostActive(false)
    }
}
