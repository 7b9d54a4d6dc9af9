/*
 * Tears down a text-to-speech engine when its Compose DisposableEffect leaves composition or
 * restarts, and resets the shared engine and readiness states.
 */
package com.braretra.drivelab

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

class AutoCoDriverCardDisposable(
    private val engine: Ref.ObjectRef<TextToSpeech?>,
    private val textToSpeech: MutableState<TextToSpeech?>,
    private val ttsReady: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Stop comes first so any queued speech halts while the engine is still usable, before
        // shutdown releases it.
        engine.element?.stop()
        engine.element?.shutdown()
        // Clearing both states keeps composables that read them from using the released engine.
        textToSpeech.value = null
        ttsReady.value = false
    }
}
