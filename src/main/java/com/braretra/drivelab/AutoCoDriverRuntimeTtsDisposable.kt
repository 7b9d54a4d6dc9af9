/*
 * Shuts down the runtime's text-to-speech engine on disposal and resets the shared engine and
 * readiness states observed elsewhere.
 */
package com.braretra.drivelab

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

class AutoCoDriverRuntimeTtsDisposable(
    private val engine: Ref.ObjectRef<TextToSpeech?>,
    private val textToSpeech: MutableState<TextToSpeech?>,
    private val ttsReady: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Null-safe calls skip teardown when no engine was ever created.
        engine.element?.stop()
        engine.element?.shutdown()
        // Resetting readiness to false ensures a later effect run waits for a new engine.
        textToSpeech.value = null
        ttsReady.value = false
    }
}
