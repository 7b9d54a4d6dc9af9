package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver limits these labels to row content, such as a Material Button's content
 * slot.
 */
@Composable
private fun RowScope.cancelButtonContent() {
    Text("CANCEL")
}

@Composable
private fun RowScope.saveCallButtonContent() {
    Text("SAVE CALL")
}

@Composable
private fun RowScope.previewCoDriverVoiceContent() {
    Text("PREVIEW CO-DRIVER VOICE")
}

@Composable
private fun editCoDriverCallContent() {
    Text("EDIT CO-DRIVER CALL")
}

@Composable
private fun spokenInstructionContent() {
    Text("Spoken instruction")
}

@Composable
private fun RowScope.testCoDriverVoiceContent() {
    Text("TEST CO-DRIVER VOICE")
}
