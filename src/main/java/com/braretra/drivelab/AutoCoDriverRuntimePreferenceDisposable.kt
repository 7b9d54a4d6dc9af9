/*
 * Unregisters a shared-preference change listener when the effect that registered it is disposed,
 * so preference changes no longer reach it afterwards.
 */
package com.braretra.drivelab

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

class AutoCoDriverRuntimePreferenceDisposable(
    private val preferences: android.content.SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        // Must receive the same listener instance that was registered, or it stays attached.
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
