/*
 * Forwards a text-to-speech engine's init status to one of three top-level handlers chosen by
 * kind, along with the stored reference, the two z0_2 values and the voice-rate value.
 */
package com.braretra.drivelab

import android.speech.tts.TextToSpeech
import q0.z0_2

class AutoCoDriverInitListener(val kind: Int, val ref: kotlin.jvm.internal.w_2, val first: z0_2, val second: z0_2, val voiceRate: Any?) : TextToSpeech.OnInitListener {
    constructor(ref: kotlin.jvm.internal.w_2, first: z0_2, second: z0_2, voiceRate: z0_2, kind: Int) : this(kind, ref, first, second, voiceRate)
    /**
     * Always sets kind to 2, so onInit takes the else branch and casts voiceRate back to
     * AutoCoDriverVoiceRate.
     */
    constructor(ref: kotlin.jvm.internal.w_2, voiceRate: com.braretra.drivelab.AutoCoDriverVoiceRate, first: z0_2, second: z0_2) : this(2, ref, first, second, voiceRate)

    override fun onInit(status: Int) {
        when (kind) {
            // Kinds 0 and 1 need voiceRate to be a z0_2; any other type throws ClassCastException
            // here.
            0 -> updateCardSpeech(
                ref,
                first,
                second,
                voiceRate as z0_2,
                status,
            )
            1 -> previewSpeechEffect(
                ref,
                first,
                second,
                voiceRate as z0_2,
                status,
            )
            else -> applySpeechSetup(
                ref,
                voiceRate as com.braretra.drivelab.AutoCoDriverVoiceRate,
                first,
                second,
                status,
            )
        }
    }
}
