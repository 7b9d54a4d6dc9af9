/*
 * Renders one achievement card in a lazy list. The index picks an AchievementDefinition from
 * items, and the shared DriverProgress decides whether its id is unlocked. Unlocked cards get a
 * green tint, a green border and an "UNLOCKED" chip. A secret definition that is not yet unlocked
 * is drawn hidden: its title, category and description are replaced by placeholder text, and it
 * gets no progress meter.
 */
package com.braretra.drivelab

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * items and progress are captured once, and invoke runs for each visible index, so an index
 * outside items throws.
 */
internal class AchievementsItemContent (private val items: List<AchievementDefinition>, private val progress: DriverProgress, ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val definition = items[index]
            val unlocked = definition.id in progress.achievements
            // A secret achievement stays hidden only until its id appears in
            // progress.achievements; non-secret ones are never hidden.
            val hidden = definition.secret && !unlocked
            // Unlocked cards use DriveGreen at alpha 0.08 for the fill and 0.28 for the border;
            // locked ones use DrivePanel with a faint white border.
            androidx.compose.foundation.layout.Column(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .background(
                        if (unlocked) DriveGreen.copy(alpha = 0.08f) else DrivePanel,
                        androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
                    )
                    .border(
                        1.dp,
                        if (unlocked) DriveGreen.copy(alpha = 0.28f) else Color.White.copy(alpha = 0.06f),
                        androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
                    )
                    .padding(13.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                    7.dp,
                ),
            ) {
                androidx.compose.foundation.layout.Row(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column all the width the chip leaves over, so the
                    // chip sits at the end of the row.
                    androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier.weight(1f),
                        horizontalAlignment = androidx.compose.ui.Alignment.Start,
                    ) {
                        Text(
                            text = if (hidden) "SECRET CHALLENGE" else definition.title,
                            color = if (unlocked) Color.White else DriveMuted,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Hidden cards show an amber "HIDDEN" label in place of the category, so
                        // the category is concealed as well.
                        Text(
                            text = if (hidden) "HIDDEN" else definition.category.label.uppercase(),
                            color = if (hidden) DriveAmber else DriveCyan,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // The chip shows the rarity label until the achievement is unlocked, and
                    // "UNLOCKED" after; the boolean selects the unlocked styling.
                    StatusChip(if (unlocked) "UNLOCKED" else definition.rarity.label, unlocked)
                }
                Text(
                    text = if (hidden)
                        "Complete an unusual driving feat to reveal this challenge."
                    else
                        definition.description,
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Hidden cards get neither the meter nor the progress text, because both are
                // computed from the definition and the driver's progress.
                if (!hidden) {
                    // The fill comes from progressFraction(progress); it is green once unlocked
                    // and amber while pending.
                    ProgressMeter(
                        definition.progressFraction(progress),
                        if (unlocked) DriveGreen else DriveAmber,
                    )
                    Text(
                        text = definition.progressText(progress),
                        color = if (unlocked) DriveGreen else DriveMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
    }
}
