/*
 * Releases the preview card's text-to-speech engine on disposal: it stops speech, shuts the engine
 * down, then clears the engine state and marks speech not ready.
 */
package com.braretra.drivelab

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

class AutoCoDriverPreviewCardDisposable(
    private val engine: Ref.ObjectRef<TextToSpeech?>,
    private val textToSpeech: MutableState<TextToSpeech?>,
    private val ttsReady: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Calling stop before shutdown matters because a shut-down engine can no longer stop
        // speech.
        engine.element?.stop()
        engine.element?.shutdown()
        textToSpeech.value = null
        ttsReady.value = false
    }
}
