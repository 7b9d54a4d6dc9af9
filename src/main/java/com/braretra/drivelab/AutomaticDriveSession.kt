/*
 * Turns a saved drive into figures, compares them with the drive before, and shows the result card
 * after a drive ends. driveMetrics derives the average speed from distance and duration,
 * compareDriveMetrics turns each pair of figures into display strings and a better or worse flag,
 * and CompletedDriveSessionCard lays these out through AutomaticDriveSessionStatus and
 * ComparisonRows. The same figures, in the chosen units, also feed the plain-text summary placed
 * on the clipboard.
 */
package com.braretra.drivelab

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.abs

@Composable
private fun RowScope.doneButtonContent() {
    Text("DONE")
}

@Composable
private fun RowScope.copySummaryButtonContent() {
    Text("COPY SUMMARY")
}

/**
 * The figures of one drive that the completed-drive card and the session comparison show. Speeds
 * are in mph as the session stores them.
 */
data class DriveSessionMetrics(
    val durationSeconds: Double,
    val distanceMeters: Double,
    val averageSpeedMph: Double,
    val maxSpeedMph: Double,
    val zeroTo60: Double?,
    val quarterMile: Double?,
    val peakG: Double,
    val driftScore: Int,
    val shiftScore: Int,
    val abuseScore: Int,
    val crashCount: Int,
)

/**
 * The average speed is distance over duration; a drive of no duration averages 0.
 */
fun SessionSummary.driveMetrics(): DriveSessionMetrics = DriveSessionMetrics(
    durationSeconds = durationSeconds,
    distanceMeters = distanceMeters,
    averageSpeedMph = if (durationSeconds > 0.0) distanceMeters / durationSeconds * 2.2369362921 else 0.0,
    maxSpeedMph = maxSpeedMph,
    zeroTo60 = zeroTo60,
    quarterMile = quarterMile,
    peakG = peakG,
    driftScore = driftScore,
    shiftScore = shiftScore,
    abuseScore = abuseScore,
    crashCount = crashCount,
)

/**
 * One compared figure. improved is true when this drive did better, false when worse, and null
 * when the figure has no better side, did not change, or is missing from one of the drives.
 */
data class MetricComparison(
    val label: String,
    val current: String,
    val previous: String,
    val delta: String,
    val improved: Boolean?,
)

/**
 * Converts a stored mph value for display: unchanged for MPH, times 1.609344 otherwise, so 60 mph
 * shows as 96.6 KM/H.
 */
fun Double.speedIn(units: UnitSystem): Double = if (units == UnitSystem.MPH) this else this * 1.609344

fun speedUnitLabel(units: UnitSystem): String = if (units == UnitSystem.MPH) "MPH" else "KM/H"

/**
 * This drive against the one before: speeds in the chosen units, times lower-is-better, scores
 * higher-is-better except engine abuse and crashes.
 */
fun compareDriveMetrics(current: DriveSessionMetrics, previous: DriveSessionMetrics, units: UnitSystem): List<MetricComparison> {
    val speedUnit = speedUnitLabel(units)
    // better: 1 when higher is better, -1 when lower is better, 0 when neither.
    fun row(label: String, now: Double?, before: Double?, better: Int, text: (Double) -> String): MetricComparison {
        // A figure missing from either drive gives no delta.
        val delta = if (now != null && before != null) now - before else null
        // Improved when the sign of the delta matches the better direction: top speed 92.4 against
        // 88.0 with better 1 is true, 2 crashes against 1 with better -1 is false. No delta, an
        // exact tie or better 0 give null.
        val improved = if (delta == null || delta == 0.0 || better == 0) null else (delta > 0) == (better > 0)
        // The delta is formatted from its absolute value with the sign in front, giving +4.4 MPH
        // or -0.35 s.
        val deltaText = when {
            delta == null -> "—"
            delta == 0.0 -> "="
            else -> (if (delta > 0) "+" else "-") + text(abs(delta))
        }
        // A missing figure shows as a dash on its own side only.
        return MetricComparison(label, now?.let(text) ?: "—", before?.let(text) ?: "—", deltaText, improved)
    }
    // Speeds are converted before comparing, so the deltas are in display units; duration and peak
    // G are shown but not judged. Counts and scores are compared as doubles and printed back as
    // whole numbers.
    return listOf(
        row("Distance", current.distanceMeters, previous.distanceMeters, 1) { it.formatDistanceMeters() },
        row("Duration", current.durationSeconds, previous.durationSeconds, 0) { "${it.format1()} s" },
        row("Average speed", current.averageSpeedMph.speedIn(units), previous.averageSpeedMph.speedIn(units), 1) { "${it.format1()} $speedUnit" },
        row("Top speed", current.maxSpeedMph.speedIn(units), previous.maxSpeedMph.speedIn(units), 1) { "${it.format1()} $speedUnit" },
        row("0–60", current.zeroTo60, previous.zeroTo60, -1) { "${it.format2()} s" },
        row("¼ mile", current.quarterMile, previous.quarterMile, -1) { "${it.format2()} s" },
        row("Peak G", current.peakG, previous.peakG, 0) { "${it.format2()} G" },
        row("Drift score", current.driftScore.toDouble(), previous.driftScore.toDouble(), 1) { it.toInt().toString() },
        row("Shift score", current.shiftScore.toDouble(), previous.shiftScore.toDouble(), 1) { it.toInt().toString() },
        row("Engine abuse", current.abuseScore.toDouble(), previous.abuseScore.toDouble(), -1) { it.toInt().toString() },
        row("Crashes", current.crashCount.toDouble(), previous.crashCount.toDouble(), -1) { it.toInt().toString() },
    )
}

/** The text COPY SUMMARY puts on the clipboard. */
fun completedDriveSummaryText(completed: CompletedDriveSession, settings: AppSettings): String = buildString {
    val metrics = completed.session.driveMetrics()
    val speedUnit = speedUnitLabel(settings.units)
    // Seven lines, the last without a trailing newline; speeds follow the settings' units while
    // distance goes through formatDistanceMeters.
    appendLine("DriveLab Telem drive • ${completed.session.startedAtMs.formatTimestamp()}")
    appendLine("Distance: ${metrics.distanceMeters.formatDistanceMeters()} in ${metrics.durationSeconds.format1()} s")
    appendLine("Average speed: ${metrics.averageSpeedMph.speedIn(settings.units).format1()} $speedUnit")
    appendLine("Top speed: ${metrics.maxSpeedMph.speedIn(settings.units).format1()} $speedUnit")
    appendLine("0–60: ${metrics.zeroTo60.formatSeconds()} • ¼ mile: ${metrics.quarterMile.formatSeconds()}")
    // The abuse score is printed out of 100.
    appendLine("Peak G: ${metrics.peakG.format2()} • Drift ${metrics.driftScore} • Shift ${metrics.shiftScore} • Abuse ${metrics.abuseScore}/100")
    append("XP earned: ${completed.xpEarned}")
}

/**
 * Replaces the clipboard's primary clip with the summary as plain text under a fixed label.
 */
private fun copyCompletedDriveSummary(completed: CompletedDriveSession, settings: AppSettings, context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("DriveLab drive", completedDriveSummaryText(completed, settings)))
}

/**
 * The result of a finished drive: its figures, the comparison with the drive before, the Drive
 * Intelligence record when there is one, and the done, copy and share actions.
 */
@Composable
fun CompletedDriveSessionCard(completed: CompletedDriveSession, settings: AppSettings, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val session = completed.session
    // Null for the first saved drive.
    val previous = completed.previousSession
    Column(
        Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .border(1.dp, DriveGreen.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                // An automatic save adds the auto-saved note to the heading.
                Text(if (completed.automatic) "DRIVE COMPLETE • AUTO SAVED" else "DRIVE COMPLETE", color = DriveGreen, fontWeight = FontWeight.Black)
                Text(session.startedAtMs.formatTimestamp(), color = DriveMuted, style = MaterialTheme.typography.bodySmall)
            }
            // The XP chip is active only when some XP was earned.
            StatusChip("+${completed.xpEarned} XP", completed.xpEarned > 0)
        }
        // Previous metrics are only computed when there is a previous drive.
        AutomaticDriveSessionStatus(
            session = session,
            settings = settings,
            metrics = session.driveMetrics(),
            previous = previous,
            previousMetrics = previous?.driveMetrics(),
        )
        // The intelligence record card only appears when the drive has one.
        completed.intelligence?.let { record -> DriveRecordCard(session, record) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onDismiss, modifier = Modifier.weight(1f)) { doneButtonContent() }
            OutlinedButton(onClick = { copyCompletedDriveSummary(completed, settings, context) }, modifier = Modifier.weight(1f)) {
                copySummaryButtonContent()
            }
        }
        // ShareSessionAction's result is the click handler, and ShareButtonContent's result is
        // invoked with this row scope as the button content; both receive the intelligence record,
        // which may be null.
        OutlinedButton(onClick = ShareSessionAction(completed.intelligence, context, session), modifier = Modifier.fillMaxWidth()) {
            ShareButtonContent(completed.intelligence)(this)
        }
    }
}

/**
 * A drive's figures, each beside the drive before it when there was one.
 */
@Composable
fun AutomaticDriveSessionStatus(
    session: SessionSummary,
    settings: AppSettings,
    metrics: DriveSessionMetrics,
    previous: SessionSummary?,
    previousMetrics: DriveSessionMetrics?,
) {
    val speedUnit = speedUnitLabel(settings.units)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MetricCard("Distance", metrics.distanceMeters.formatDistanceMeters(), Modifier.weight(1f))
        // The average comes from driveMetrics: 1609 m in 120 s is 13.4 m/s, about 30.0 MPH or 48.3
        // KM/H.
        MetricCard("Avg", "${metrics.averageSpeedMph.speedIn(settings.units).format1()} $speedUnit", Modifier.weight(1f), color = DriveGreen)
        MetricCard("Top", "${metrics.maxSpeedMph.speedIn(settings.units).format1()} $speedUnit", Modifier.weight(1f), color = DriveAmber)
    }
    // Without a previous drive only the headline row and a note are shown.
    if (previous == null || previousMetrics == null) {
        Text("First saved drive: the next one is compared with it.", color = DriveMuted, style = MaterialTheme.typography.bodySmall)
        return
    }
    Text("VS PREVIOUS DRIVE • ${previous.startedAtMs.formatTimestamp()}", color = DriveCyan, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    ComparisonRows(compareDriveMetrics(metrics, previousMetrics, settings.units))
}

/**
 * One row per comparison: label, this drive, the previous drive and the delta, the delta green
 * when improved, red when worse and muted when not judged.
 */
@Composable
fun ComparisonRows(rows: List<MetricComparison>) {
    rows.forEach { row ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(row.label, color = DriveMuted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1.2f))
            Text(row.current, color = Color.White, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            Text(row.previous, color = DriveMuted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            Text(
                row.delta,
                color = when (row.improved) { true -> DriveGreen; false -> DriveRed; null -> DriveMuted },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
