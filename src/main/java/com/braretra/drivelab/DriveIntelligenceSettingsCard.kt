/*
 * Shows the Drive Intelligence settings as one Compose card in three groups: stunt detection,
 * Driver DNA and Drive Stories. The card holds no state of its own. It reads AppSettings and
 * DriveIntelligenceState, and every change goes through a DriveLabViewModel setter, so the card
 * only updates once new settings are passed in. The enabled flag gates every control. Each
 * sub-option also depends on its group's main switch.
 */
package com.braretra.drivelab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Drive Intelligence settings. enabled is false in the free edition: the card then shows the
 * settings without letting them change.
 */
@Composable
fun DriveIntelligenceSettingsCard(settings: AppSettings, enabled: Boolean, state: DriveIntelligenceState, viewModel: DriveLabViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // All three groups stack in a single column, spaced 10 dp apart.
        IntelligenceTitle("DRIVE INTELLIGENCE", "Live maneuver detection, Driver DNA and Drive Stories, all worked out on this phone.")
        DriveIntelligenceSwitchRow("Stunt detection", "Donuts, drifts, jumps, rolls, flips and saves", settings.stuntDetectionEnabled, enabled, viewModel::setStuntDetectionEnabled)
        // Popups, speech and sensitivity follow the stunt-detection switch. When that switch is
        // off they are disabled but still show their stored values.
        DriveIntelligenceSwitchRow("Event popups", "Show a card for each maneuver", settings.stuntPopupsEnabled, enabled && settings.stuntDetectionEnabled, viewModel::setStuntPopupsEnabled)
        DriveIntelligenceSwitchRow("Speak maneuvers", "Say each maneuver's name aloud", settings.stuntSpeechEnabled, enabled && settings.stuntDetectionEnabled, viewModel::setStuntSpeechEnabled)
        Text("Sensitivity: ${settings.stuntSensitivity.label}", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Shows one button per sensitivity in enum order; weight(1f) gives each an equal share
            // of the row.
            DriveIntelligenceSensitivity.entries.forEach { sensitivity ->
                IntelligenceChoice(sensitivity.label, sensitivity == settings.stuntSensitivity, enabled && settings.stuntDetectionEnabled, Modifier.weight(1f)) {
                    viewModel.setStuntSensitivity(sensitivity)
                }
            }
        }

        DriveIntelligenceSwitchRow("Driver DNA", "Build a profile of your driving style", settings.driverDnaEnabled, enabled, viewModel::setDriverDnaEnabled)
        // Available only while Driver DNA is on and the edition allows changes.
        DriveIntelligenceSwitchRow("Show DNA after a drive", "Show the profile when a drive ends", settings.driverDnaShowAfterDrive, enabled && settings.driverDnaEnabled, viewModel::setDriverDnaShowAfterDrive)
        // Shows the profile's summary string from the state, or a placeholder before any drive has
        // been blended.
        Text(state.dna?.summary ?: "No Driver DNA yet", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        // Reset is disabled while there is no profile, as well as in the free edition.
        OutlinedButton(onClick = viewModel::resetDriverDna, enabled = enabled && state.dna != null, modifier = Modifier.fillMaxWidth()) {
            resetDriverDnaButtonContent()
        }

        DriveIntelligenceSwitchRow("Drive Stories", "Write a short story of each saved drive", settings.driveStoriesEnabled, enabled, viewModel::setDriveStoriesEnabled)
        // Both story options follow the Drive Stories switch, like the stunt sub-options above.
        DriveIntelligenceSwitchRow("Include negative moments", "Crashes, hard landings and engine abuse", settings.driveStoriesIncludeNegative, enabled && settings.driveStoriesEnabled, viewModel::setDriveStoriesIncludeNegative)
        DriveIntelligenceSwitchRow("Include Driver DNA", "End each story with your DNA", settings.driveStoriesIncludeDna, enabled && settings.driveStoriesEnabled, viewModel::setDriveStoriesIncludeDna)
        // The label repeats the cap that buildDriveStory applies to the told moments.
        Text("Story detail: ${settings.driveStoryDetail.label} (up to ${settings.driveStoryDetail.maximumMoments} moments)", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One button per detail level, in enum order and with equal widths.
            DriveStoryDetail.entries.forEach { detail ->
                IntelligenceChoice(detail.label, detail == settings.driveStoryDetail, enabled && settings.driveStoriesEnabled, Modifier.weight(1f)) {
                    viewModel.setDriveStoryDetail(detail)
                }
            }
        }
    }
}

/**
 * The selected choice is shown as a filled Button and the others as outlined ones. Both kinds call
 * onClick, so tapping the current choice sets the same value again.
 */
@Composable
private fun IntelligenceChoice(label: String, selected: Boolean, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    if (selected) {
        Button(onClick = onClick, enabled = enabled, modifier = modifier) { intelligenceButtonContent(label) }
    } else {
        OutlinedButton(onClick = onClick, enabled = enabled, modifier = modifier) { intelligenceButtonContent(label) }
    }
}
