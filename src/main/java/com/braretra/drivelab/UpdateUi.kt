/*
 * Shows a Compose settings card for app updates and release notes. The caller owns all update
 * logic: it passes an UpdateState and two callbacks. The card only reads that state and calls the
 * callbacks. From the state it picks an accent colour, shows feed details when an update object
 * exists, shows a progress bar while downloading, and enables the buttons according to busy and
 * updateAvailable. A "NEW" badge is backed by a SharedPreferences flag. The flag is read once into
 * saveable state and written the first time the release history is opened. The private helpers
 * format epoch milliseconds, epoch seconds and byte counts for display.
 */
package com.braretra.drivelab

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Release notes ordered newest first. The card treats the entry at index 0 as the current release
 * and colours its label green, whatever its label text says. A new release therefore has to be
 * inserted at the front, or the highlight lands on the wrong entry.
 */
private val ReleaseHistory = listOf(
    ReleaseEntry(
        "2.4.0", "CURRENT RELEASE", listOf(
            "Added Drive Intelligence with live stunt, maneuver, recovery, jump, roll, drift-transition, burnout, donut, J-turn, and high-speed-save detection.",
            "Added confidence scoring, cooldowns, repeat-event XP reduction, optional event cards, optional spoken maneuver names, Driver DNA, and locally generated Drive Stories.",
            "Kept Cockpit, Link, and Analyze visible in Free Edition and added dimmed Full Version previews with direct upgrade and license-entry actions.",
            "Added signed lifecycle intelligence for app launches, active days, version history, Free-to-Full changes, crash-free sessions, and BeamNG connection outcomes.",
            "Lifecycle, reliability, feature-use, and completed-session intelligence now runs automatically with no settings switches; raw telemetry, GPS, routes, chat, license keys, screenshots, and phone files remain excluded.",
            "Added a user-triggered sanitized diagnostic report for support without uploading raw telemetry, GPS, routes, chat, license keys, screenshots, or phone files.",
            "Preserved licenses, Drive Intelligence data, TrackLab courses, RaceLink profiles, settings, achievements, sessions, crashes, and Android signing compatibility."
        )
    ),
    ReleaseEntry(
        "2.3.0", "PREVIOUS RELEASE", listOf(
            "Rebuilt the Achievement Vault with 1,001 distinct driving challenges, including secret and high-difficulty goals.",
            "Preserved original tier-based unlocks as a Legacy Vault record while keeping XP, levels, records, courses, and sessions.",
            "Changed the Achievement Vault into one continuous scrolling page for full phone-screen access.",
            "Retuned Auto Co-Driver generation and playback so spoken calls remain active throughout TrackLab runs.",
            "Loosened corner and braking detection while retaining route-noise suppression and adaptive call timing.",
            "Added Jump, Big Jump, and Quick Dip pace notes generated from the recorded reconnaissance route.",
            "Added numbered Auto Co-Driver callout markers, map legend entries, and matching pace-note review numbers.",
            "Contained the live TrackLab car marker inside the course map after resets, teleports, and vehicle reloads.",
            "Repaired dashboard symbols and preserved strict UTF-8 text handling.",
            "Preserved licenses, Auto Co-Driver settings, TrackLab courses and laps, RaceLink data, progression, achievements, sessions, and signing compatibility."
        )
    ),
    ReleaseEntry(
        "2.2.1", "PREVIOUS RELEASE", listOf(
            "Auto Co-Driver setup and voice preview now appear before a TrackLab course has been created.",
            "Free Edition can use live Auto Co-Driver during TrackLab's existing 60-second per-session trial; Full Edition remains unlimited.",
            "Retuned corner analysis using heading change, estimated corner radius, sustained route shape, and recorded reconnaissance speed.",
            "Added better long-corner and tightening-corner calls with stronger noise suppression.",
            "Improved braking-zone detection and merges nearby braking instructions into the following corner call.",
            "Call timing now adapts to the speed recorded on the course while preserving Early, Normal, and Late modes.",
            "Preserved licenses, TrackLab courses and laps, Auto Co-Driver settings and note edits, RaceLink data, progression, achievements, sessions, and signing compatibility."
        )
    ),
    ReleaseEntry(
        "2.2.0", "PREVIOUS RELEASE", listOf(
            "Added Auto Co-Driver for TrackLab courses.",
            "DriveLab now analyzes a recorded route and automatically generates spoken left, right, corner-severity, braking, crest, dip, and finish calls.",
            "Added Early, Normal, and Late call timing plus Minimal, Normal, and Detailed note generation.",
            "Added Calm, Normal, and Fast Android text-to-speech speeds with an in-app voice test.",
            "Added a generated-note review screen with individual enable and disable controls saved per TrackLab course.",
            "Auto Co-Driver runs locally and requires no BeamNG mod, PC helper, account, or cloud route analysis.",
            "Preserved licenses, TrackLab courses and laps, RaceLink data, settings, progression, achievements, sessions, crashes, and Android signing compatibility."
        )
    ),
    ReleaseEntry(
        "2.1.0", "PREVIOUS RELEASE", listOf(
            "Added RaceLink Beta as a dedicated Full Edition section.",
            "Added in-app friend codes, friend requests, private room codes, and direct race invitations.",
            "Added built-in room chat, synchronized eight-second starts, live course markers, standings, and final results.",
            "Added circuit racing, point-to-point racing, and timed best-lap battles using shared TrackLab courses.",
            "RaceLink is fully handled by DriveLab and does not require Discord, BeamMP, a PC helper, or a game-server plugin.",
            "Updated privacy information for opt-in RaceLink room, chat, progress, and result data.",
            "Preserved licenses, TrackLab courses and laps, settings, progression, achievements, sessions, crashes, and Android signing compatibility."
        )
    ),
    ReleaseEntry(
        "2.0.1", "PREVIOUS RELEASE", listOf(
            "Added a 60-second Free Edition TrackLab timing trial per app session.",
            "Full Edition TrackLab remains unlimited and keeps live delta, sectors, optimal lap, and ghost features.",
            "Made the ghost marker larger, brighter, outlined, and crosshaired for easier visibility on tablets.",
            "Added TrackLab 2 details and Free-versus-Full information to the official product website.",
            "Preserved licenses, courses, laps, settings, progression, achievements, sessions, crashes, and signing compatibility."
        )
    ),
    ReleaseEntry(
        "2.0.0", "PREVIOUS RELEASE", listOf(
            "Added TrackLab: record any BeamNG circuit, road, hill climb, or point-to-point stage.",
            "Added automatic start and finish detection, live timing, a course map, best lap, and saved lap history.",
            "Added Full Edition live delta, ghost position, three automatic sectors, optimal lap, and sector coaching.",
            "Kept TrackLab local to the Android device with no BeamNG mod, PC helper, account, or cloud telemetry relay."
        )
    ),
    ReleaseEntry(
        "1.10.2", "PREVIOUS RELEASE", listOf(
            "Made tablet landscape mode use the full screen width instead of a centered 960 dp window.",
            "Kept the improved centered tablet portrait layout from 1.10.1.",
            "Added an immediate startup device-status report so the owner console receives the installed app version.",
            "Preserved licensing, settings, progression, achievements, sessions, crashes, and signing compatibility."
        )
    ),
    ReleaseEntry(
        "1.10.1", "PREVIOUS RELEASE", listOf(
            "Improved panel sizing on tablets in portrait orientation.",
            "Added a wider but capped landscape layout for large displays.",
            "Centered app pages on tablets so cards no longer stretch edge to edge.",
            "Preserved the existing full-width phone layout, dashboard order, licensing, and saved data."
        )
    ),
    ReleaseEntry(
        "1.10.0", "PREVIOUS RELEASE", listOf(
            "Enforced the intended Free and Full Edition feature boundaries.",
            "Added a Full-only Automatic Drive Tracking switch in Setup.",
            "Stopped Free and Demo modes from saving XP, achievements, automatic sessions, and crash history.",
            "Added privacy-conscious Free and Full installation reporting for the licensing server."
        )
    ),
    ReleaseEntry(
        "1.9.9", "PREVIOUS RELEASE", listOf(
            "Added a small Free Edition or Full Edition indicator to the main live screen.",
            "Added a visible upgrade action that opens the Settings license section.",
            "Restored normal Full license-key entry and activation inside Settings.",
            "Corrected repeated and stale entries in the in-app release history."
        )
    ),
    ReleaseEntry(
        "1.9.8", "PREVIOUS RELEASE", listOf(
            "Fixed Free Edition becoming trapped on the old full-screen license page.",
            "Changed Free Edition to open directly into DriveLab.",
            "Removed the duplicate first-start license check.",
            "Limited automatic online refreshes to devices with stored Full activations."
        )
    ),
    ReleaseEntry(
        "1.9.7", "PREVIOUS RELEASE", listOf(
            "Introduced permanent Free and Full Editions in one application.",
            "Made Free Edition work without an account, email address, subscription, or activation.",
            "Preserved existing paid keys as Full Edition licenses.",
            "Added Full Edition restrictions for advanced dashboards, labs, analysis, sessions, progression, and crash recording."
        )
    )
)

/**
 * Stateless with respect to updates: it never checks or downloads anything itself. Pressing a
 * button only invokes onCheck or onInstall, and the card changes only when the caller recomposes
 * it with a new UpdateState. The only state it owns is whether the history is expanded and whether
 * the current release has been seen.
 */
@Composable
fun UpdateSettingsCard(
    state: UpdateState,
    onCheck: () -> Unit,
    onInstall: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the context so the preferences lookup is not repeated on every recomposition; it
    // reruns only if a different context is supplied.
    val preferences = remember(context) {
        context.getSharedPreferences("drivelab_release_notes", Context.MODE_PRIVATE)
    }
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The preference is read only when no saved value exists, so after a configuration change the
    // saveable copy wins. The key is fixed, so once it is set true the badge stays hidden; only a
    // different key string makes the badge appear again.
    var seenCurrentRelease by rememberSaveable {
        mutableStateOf(preferences.getBoolean("seen_release_37_automatic_intelligence_final", false))
    }
    // Copied into a local so that the null checks below smart-cast it to non-null inside their
    // blocks.
    val update = state.update
    // A required update turns the status red and an optional one amber; `== true` treats a null
    // update as not required. Conditions not listed fall to cyan. For example, AVAILABLE with
    // required = false gives amber, and DOWNLOADING gives cyan.
    val accent = when (state.condition) {
        UpdateCondition.CURRENT -> DriveGreen
        UpdateCondition.AVAILABLE -> if (update?.required == true) {
            DriveRed
        } else {
            DriveAmber
        }

        UpdateCondition.ERROR -> DriveRed
        UpdateCondition.INSTALL_PERMISSION_REQUIRED -> DriveAmber
        else -> DriveCyan
    }

    // Outer card. spacedBy(9.dp) puts uniform gaps between every child, so conditional rows below
    // add or remove space cleanly without extra spacers.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "APP UPDATE",
                color = DriveCyan,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = state.statusLabel,
                color = accent,
                fontWeight = FontWeight.Bold
            )
        }
        // Hardcoded text, not read from the package manager. It must agree with the "2.4.0"
        // history heading and the "37" in the preference key.
        Text(
            text = "Installed: 2.4.0 (37)",
            color = Color.White,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = state.message,
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
        // A zero or negative timestamp is shown as "Never" rather than as a date near the epoch.
        Text(
            text = "Last checked: ${formatUpdateCheckTime(state.lastCheckedAtMs)}",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )

        // Feed details appear whenever an update object is present, even when updateAvailable is
        // false. The highlighted panel further down needs both.
        if (update != null) {
            // Example: versionName "2.4.1", versionCode 38, channel "stable", apkSize 5,242,880
            // gives "Signed feed: 2.4.1 (38) - STABLE - 5.0 MB". Locale.US keeps uppercasing
            // independent of the device language.
            Text(
                text = "Signed feed: ${update.versionName} (${update.versionCode}) - ${update.channel.uppercase(Locale.US)} - ${
                    formatUpdateSize(update.apkSize)
                }",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )

            // publishedAt is in seconds; zero or less means the feed gave no date, so the row is
            // hidden instead of showing the epoch.
            if (update.publishedAt > 0L) {
                Text(
                    text = "Feed published: ${formatUpdateDate(update.publishedAt)}",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // The bar only appears in the DOWNLOADING condition, so stale progress values are not
        // shown otherwise.
        if (state.condition == UpdateCondition.DOWNLOADING) {
            // The lambda clamps before converting to a fraction. For example, 45 gives 0.45 and
            // 130 gives 1.0. The percentage text below shows the raw, unclamped number.
            LinearProgressIndicator(
                progress = { state.progressPercent.coerceIn(0, 100) / 100f },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                text = "${state.progressPercent}%",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The highlighted box needs both a feed entry and the caller's verdict that it is
        // installable, so a feed listing the installed version produces no box.
        if (update != null && state.updateAvailable) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        DrivePanel2,
                        RoundedCornerShape(12.dp)
                    )
                    .padding(11.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Required updates are shown in red and optional ones in amber, matching the
                // accent colours chosen above.
                Text(
                    text = "AVAILABLE: ${update.versionName} (${update.versionCode})",
                    color = if (update.required) DriveRed else DriveAmber,
                    fontWeight = FontWeight.Bold
                )
                // Blank notes are skipped entirely. Long notes are cut off at twelve lines so the
                // card keeps a bounded height.
                if (update.notes.isNotBlank()) {
                    Text(
                        text = update.notes,
                        color = Color.White,
                        maxLines = 12,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                if (update.required) {
                    Text(
                        text = "This release is marked as required by the publisher.",
                        color = DriveRed,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Checking is blocked while busy so a second check cannot start during a check or
            // download.
            OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = onCheck,
                enabled = !state.busy,
            ) {
                Text(text = "CHECK NOW")
            }
            // The same onInstall callback serves both labels. When Android install permission is
            // pending, the caller's handler is expected to resume from that condition, and the
            // text changes to CONTINUE.
            Button(
                modifier = Modifier.weight(1f),
                onClick = onInstall,
                enabled = state.updateAvailable && !state.busy,
            ) {
                Text(
                    text = if (state.condition == UpdateCondition.INSTALL_PERMISSION_REQUIRED) {
                        "CONTINUE"
                    } else {
                        "DOWNLOAD & INSTALL"
                    }
                )
            }
        }

        // Separates the update controls from the release-notes section.
        HorizontalDivider(color = Color.White.copy(alpha = 0.09f))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    Text(
                        text = "WHAT'S NEW IN 2.4.0",
                        color = DriveCyan,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The badge shows until the flag is set, either from preferences or from a tap
                    // earlier in this saved state.
                    if (!seenCurrentRelease) {
                        Text(
                            text = "NEW",
                            modifier = Modifier
                                .background(
                                    DriveAmber,
                                    RoundedCornerShape(20.dp)
                                )
                                .padding(
                                    horizontal = 7.dp,
                                    vertical = 3.dp
                                ),
                            color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Text(
                    text = "View the current release and the previous two updates.",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The old value is captured before toggling so the seen flag is written only when the
            // panel opens, never when it closes. It is also written only once, while the flag is
            // still false.
            OutlinedButton(
                onClick = {
                    val wasExpanded = expanded
                    expanded = !wasExpanded
                    // Opening the history marks the current release as seen
                    if (!wasExpanded && !seenCurrentRelease) {
                        // apply() stores the flag asynchronously without blocking the click
                        // handler. A later launch reads it back through the initial value above.
                        preferences
                            .edit()
                            .putBoolean("seen_release_37_automatic_intelligence_final", true)
                            .apply()
                        // Needed because the saveable state does not re-read preferences; without
                        // it the badge would stay until the next fresh composition.
                        seenCurrentRelease = true
                    }
                }
            ) {
                Text(text = if (expanded) "HIDE" else "VIEW")
            }
        }

        // The history is composed only while expanded, so collapsed cards do not build the bullet
        // rows.
        if (expanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        DrivePanel2,
                        RoundedCornerShape(12.dp)
                    )
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(11.dp)
            ) {
                // A divider is drawn before every entry except the first, so none appears at the
                // top. Only index 0 is passed as current.
                for (index in ReleaseHistory.indices) {
                    if (index > 0) {
                        HorizontalDivider(color = Color.White.copy(alpha = 0.09f))
                    }
                    ReleaseSection(ReleaseHistory[index], index == 0)
                }
            }
        }

        // Static explanatory text; nothing in this card reads the verification results it
        // describes.
        Text(
            text = "Every update manifest is verified with the same public key used by licensing. Downloaded APKs must also match the signed SHA-256, package, version code, and permanent Android signing certificate before Android is asked to install them.",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Shows one release: a small label (green only for the current entry), a "DriveLab Telem" version
 * heading, and one bullet row per note. An entry with an empty notes list shows just the two
 * header lines.
 */
@Composable
private fun ReleaseSection(
    entry: ReleaseEntry,
    current: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Text(
            text = entry.label,
            color = if (current) DriveGreen else DriveMuted,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall
        )
        Text(
            text = "DriveLab Telem ${entry.version}",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        entry.notes.forEach { note ->
            ReleaseBullet(note)
        }
    }
}

/**
 * weight(1f) gives the note text all the width left after the bullet. Long notes then wrap in
 * their own column beside the bullet instead of flowing under it.
 */
@Composable
private fun ReleaseBullet(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "•",
            color = DriveCyan,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Expects epoch milliseconds. It formats with the device's default locale and time zone, using a
 * medium date and a short time.
 */
private fun formatUpdateCheckTime(value: Long): String {
    if (value <= 0L) return "Never"
    return DateFormat
        .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        .format(Date(value))
}

/**
 * Expects epoch seconds, which are multiplied by 1000 because Date takes milliseconds. Callers
 * show it only when the value is positive, so zero never reaches here.
 */
private fun formatUpdateDate(unixSeconds: Long): String {
    return DateFormat
        .getDateInstance(DateFormat.MEDIUM)
        .format(Date(unixSeconds * 1000L))
}

/**
 * Uses 1024-based units, and Locale.US fixes the decimal point regardless of device locale. Zero
 * or negative sizes show "Unknown size".
 */
private fun formatUpdateSize(bytes: Long): String {
    if (bytes <= 0L) return "Unknown size"
    // Sizes from exactly 1,048,576 bytes up are shown in MB with one decimal. For example,
    // 1,572,864 gives "1.5 MB", and 1,048,576 gives "1.0 MB".
    return if (bytes >= 1024L * 1024L) {
        String.format(
            Locale.US,
            "%.1f MB",
            bytes / (1024.0 * 1024.0)
        )
    } else {
        // Below 1 MB, %.0f rounds to whole KB. For example, 512,000 gives "500 KB", 1,023 gives "1
        // KB", and 1,048,575 gives "1024 KB" just before switching to MB.
        String.format(
            Locale.US,
            "%.0f KB",
            bytes / 1024.0
        )
    }
}
