/*
 * Picks the share button label from whether the intelligence record has a story.
 */
package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ShareButtonContent(private val intelligence: DriveIntelligenceRecord?) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null record and a null story both give the card label.
        Text(if (intelligence?.story != null) "SHARE STORY" else "SHARE CARD")
    }
}
