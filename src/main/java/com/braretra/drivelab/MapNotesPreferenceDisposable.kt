/*
 * Detaches the map-notes preference listener when its effect ends, so changes stop reaching that
 * listener.
 */
package com.braretra.drivelab

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

class MapNotesPreferenceDisposable(
    private val preferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        // Needs the exact registered listener object to detach it.
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
