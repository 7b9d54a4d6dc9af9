/*
 * Shows the drive-intelligence results: a live maneuver popup, the Driver DNA scores after a
 * drive, and a per-drive record of maneuvers or a story with bonus XP. DriveIntelligenceCard
 * chooses between the popup and the DNA panel from the settings and the current state, and
 * DriveRecordCard renders one saved record, as the completed-drive card does. The smaller
 * composables are shared title, switch and button pieces.
 */
package com.braretra.drivelab

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

@Composable
internal fun RowScope.resetDriverDnaButtonContent() {
    Text("RESET DRIVER DNA")
}

/**
 * The live event popup while an event is waiting and popups are on; otherwise, after a drive, the
 * Driver DNA it produced when DNA is on and set to show after a drive. Shows nothing else.
 */
@Composable
fun DriveIntelligenceCard(settings: AppSettings, state: DriveIntelligenceState) {
    // A waiting event wins, and the return below keeps the DNA panel hidden while the popup shows;
    // with popups off the event is ignored and the DNA panel may show instead.
    val event = state.currentEvent
    if (event != null && settings.stuntPopupsEnabled) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(DrivePanel, RoundedCornerShape(20.dp))
                .border(1.dp, DriveCyan.copy(alpha = 0.38f), RoundedCornerShape(20.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("DRIVE INTELLIGENCE", color = DriveCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                // Demo events earn nothing, so they show the tag instead of XP.
                StatusChip(if (event.isDemo) "DEMO" else "+${event.xp} XP", active = !event.isDemo)
            }
            Text(event.type.label, color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            Text(event.detail, color = Color.White.copy(alpha = 0.88f))
            // Confidence is a fraction shown as a percentage: 0.874 reads 87%.
            Text("Confidence ${(event.confidence * 100).roundToInt()}%", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        }
        return
    }
    val dna = state.lastRecord?.dna
    // DNA appears only when both DNA switches are on and the last record carries DNA.
    if (settings.driverDnaEnabled && settings.driverDnaShowAfterDrive && dna != null) {
        DriverDnaPanel(dna)
    }
}

/**
 * Each trait score is divided by 100 before it goes to PedalBar, so a score of 65 is passed as
 * 0.65. The subtitle names the dominant trait and the drive count, with drive or drives to match.
 */
@Composable
private fun DriverDnaPanel(dna: DriverDna) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel2, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        IntelligenceTitle("DRIVER DNA", "${dna.dominantTrait} leads after ${dna.drives} ${if (dna.drives == 1) "drive" else "drives"}")
        PedalBar("Speed", dna.speed / 100.0, DriveCyan)
        PedalBar("Drift", dna.drift / 100.0, DriveAmber)
        PedalBar("Control", dna.control / 100.0, DriveGreen)
        PedalBar("Stunts", dna.stunts / 100.0, DriveRed)
    }
}

/**
 * The intelligence part of a session row: the story when there is one, else the maneuvers
 * caught, with the bonus XP the drive earned.
 */
@Composable
fun DriveRecordCard(session: SessionSummary, record: DriveIntelligenceRecord) {
    val story = record.story
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel2, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a story, its upper-cased title replaces the default heading.
            Text(story?.title?.uppercase() ?: "DRIVE INTELLIGENCE", color = DriveCyan, fontWeight = FontWeight.Bold)
            // The XP chip only appears when the record has an award.
            record.award?.let { StatusChip("+${it.totalXp} XP", active = true) }
        }
        if (story != null) {
            story.moments.forEach { Text("• $it", color = Color.White) }
            story.dnaLine?.let { Text(it, color = DriveGreen, style = MaterialTheme.typography.bodySmall) }
        } else {
            // Events are grouped by type in first-seen order: a type seen three times shows its
            // label with ×3, a type seen once just its label.
            val maneuvers = record.events.groupBy { it.type }.map { (type, list) -> if (list.size > 1) "${type.label} ×${list.size}" else type.label }
            // With no events the drive's duration is shown instead.
            Text(
                if (maneuvers.isEmpty()) "No maneuvers in ${session.durationSeconds.format1()} s" else maneuvers.joinToString(" • "),
                color = Color.White
            )
        }
    }
}

@Composable
internal fun IntelligenceTitle(title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = DriveCyan, fontWeight = FontWeight.Bold)
        Text(subtitle, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The title is muted while the switch is disabled.
 */
@Composable
internal fun DriveIntelligenceSwitchRow(title: String, subtitle: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = if (enabled) Color.White else DriveMuted, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/**
 * Upper-cases the label at 12 sp for compact buttons.
 */
@Composable
internal fun RowScope.intelligenceButtonContent(label: String) {
    Text(label.uppercase(), fontSize = 12.sp)
}
