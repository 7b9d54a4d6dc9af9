/*
 * Renders the crash incident at a list index as a CrashDetailCard, marked as the latest when its
 * id matches latest's id.
 */
package com.braretra.drivelab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DamageItemContent (private val items: List<CrashIncident>, private val latest: CrashIncident?, private val viewModel: DriveLabViewModel, ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val incident = items[index]
        // remember, keyed on viewModel and incident, keeps one DeleteCrashAction per incident
        // across recompositions.
        CrashDetailCard(
            incident,
            incident.id == latest?.id,
            androidx.compose.runtime.remember(viewModel, incident) { DeleteCrashAction(viewModel, incident) },
        )
    }
}
