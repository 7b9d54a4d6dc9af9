/*
 * Runs a ten-second live check of the two UDP telemetry feeds, OutGauge and MotionSim, and reports
 * what arrived. ConnectionTestCard starts a coroutine that samples the latest ConnectionState once
 * a second, accumulates seen flags, peak and summed per-second rates and the sender address into
 * locals, and copies them into saveable state so the card updates while the test runs. At the end
 * it builds a BeamNgConnectionTestResult, from which the card shows advice from connectionTestHelp
 * and can copy a text report from buildConnectionTestReport. Demo mode keeps a test from starting,
 * and samples taken in demo mode are ignored.
 */
package com.braretra.drivelab

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import kotlin.math.max
import kotlinx.coroutines.delay

@Composable
private fun RowScope.copyTestReportButtonContent() {
    Text("COPY TEST REPORT")
}

/**
 * Length of one test in one-second samples; it also drives the countdown and the progress bar.
 */
private const val TEST_SECONDS = 10

/**
 * One feed's row: LIVE once any sample showed the feed active, otherwise WAIT, with its peak rate
 * and, when above 0, the approximate packet total.
 */
@Composable
private fun ConnectionProtocolResult(
    name: String,
    port: Int,
    seen: Boolean,
    maxRate: Int,
    packets: Int
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(DrivePanel2, RoundedCornerShape(12.dp))
            .padding(11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ConnectionTestBadge(if (seen) "LIVE" else "WAIT", if (seen) DriveGreen else DriveAmber)
        Column(Modifier.weight(1f)) {
            Text("$name • UDP $port", color = Color.White, fontWeight = FontWeight.SemiBold)
            Text(
                "$maxRate packets/s" + if (packets > 0) " • about $packets packets tested" else "",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun ConnectionTestBadge(text: String, color: Color) {
    Box(
        Modifier
            .background(color.copy(alpha = 0.18f), RoundedCornerShape(20.dp))
            .padding(horizontal = 9.dp, vertical = 5.dp)
    ) {
        Text(text, color = color, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun ConnectionTestCard(
    settings: AppSettings,
    connection: ConnectionState,
    phoneAddress: String,
    onRestartListeners: () -> Unit
) {
    val context = LocalContext.current
    // Lets the running loop read the newest connection each second without restarting the effect
    // when the connection changes.
    val currentConnection = rememberUpdatedState(connection)
    // The progress values are saveable, so they survive configuration changes.
    var isRunning by rememberSaveable { mutableStateOf(false) }
    var secondsRemaining by rememberSaveable { mutableIntStateOf(TEST_SECONDS) }
    var outGaugeSeen by rememberSaveable { mutableStateOf(false) }
    var motionSeen by rememberSaveable { mutableStateOf(false) }
    var outGaugeMaxRate by rememberSaveable { mutableIntStateOf(0) }
    var motionMaxRate by rememberSaveable { mutableIntStateOf(0) }
    var outGaugePackets by rememberSaveable { mutableIntStateOf(0) }
    var motionPackets by rememberSaveable { mutableIntStateOf(0) }
    var detectedPc by rememberSaveable { mutableStateOf("") }
    var report by remember { mutableStateOf<BeamNgConnectionTestResult?>(null) }

    // Keyed on isRunning: setting it true starts a test, and setting it false at the end
    // relaunches the effect, which then returns at once.
    LaunchedEffect(isRunning) {
        if (!isRunning) return@LaunchedEffect

        // Each test accumulates into fresh locals, so earlier results never leak into it.
        var sampledOutGaugeSeen = false
        var sampledMotionSeen = false
        var sampledOutGaugeMaxRate = 0
        var sampledMotionMaxRate = 0
        var sampledOutGaugePackets = 0
        var sampledMotionPackets = 0
        var sampledPc = ""
        var sampledRejectedMotion = 0L
        var sampledError = ""

        // Sample the latest connection state once per second.
        repeat(TEST_SECONDS) { index ->
            delay(1_000)
            // The value at this second, not an average.
            val sample = currentConnection.value

            // Demo samples are skipped, but the countdown still runs.
            if (!sample.demoMode) {
                // The seen flags stick: one active sample is enough.
                sampledOutGaugeSeen = sampledOutGaugeSeen || sample.outGaugeActive
                sampledMotionSeen = sampledMotionSeen || sample.motionActive
                // Negative rates count as 0.
                sampledOutGaugeMaxRate = max(sampledOutGaugeMaxRate, sample.outGaugePacketsPerSecond.coerceAtLeast(0))
                sampledMotionMaxRate = max(sampledMotionMaxRate, sample.motionPacketsPerSecond.coerceAtLeast(0))
                // Packets are estimated as the sum of the per-second rates: 60 packets/s in each
                // of the 10 samples gives 600.
                sampledOutGaugePackets += sample.outGaugePacketsPerSecond.coerceAtLeast(0)
                sampledMotionPackets += sample.motionPacketsPerSecond.coerceAtLeast(0)
                // The last non-blank sender address is kept, so a sample without one does not
                // erase it.
                if (sample.sourceAddress.isNotBlank()) {
                    sampledPc = sample.sourceAddress
                }
                // The rejected count and the error come from the latest non-demo sample rather
                // than being summed.
                sampledRejectedMotion = sample.rejectedMotionPackets
                sampledError = sample.error
            }

            // Published every second so the rows and the badge update during the test.
            outGaugeSeen = sampledOutGaugeSeen
            motionSeen = sampledMotionSeen
            outGaugeMaxRate = sampledOutGaugeMaxRate
            motionMaxRate = sampledMotionMaxRate
            outGaugePackets = sampledOutGaugePackets
            motionPackets = sampledMotionPackets
            detectedPc = sampledPc
            // 9 after the first sample, 0 after the tenth.
            secondsRemaining = TEST_SECONDS - index - 1
        }

        // Built from the locals, the same values last published to the card.
        report = BeamNgConnectionTestResult(
            completedAtMs = System.currentTimeMillis(),
            outGaugeSeen = sampledOutGaugeSeen,
            motionSeen = sampledMotionSeen,
            outGaugeMaxRate = sampledOutGaugeMaxRate,
            motionMaxRate = sampledMotionMaxRate,
            outGaugePackets = sampledOutGaugePackets,
            motionPackets = sampledMotionPackets,
            sourceAddress = sampledPc,
            rejectedMotionPackets = sampledRejectedMotion,
            listenerError = sampledError
        )
        isRunning = false
    }

    Column(
        Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("BEAMNG CONNECTION TEST", color = DriveCyan, fontWeight = FontWeight.Bold)
                Text(
                    "Runs a 10-second live test of OutGauge and MotionSim.",
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Badge priority: demo mode, then the countdown, then the last result, else READY.
            val statusText = when {
                connection.demoMode -> "DEMO ON"
                isRunning -> "${secondsRemaining}s"
                report != null -> report!!.title
                else -> "READY"
            }
            val statusColor = when {
                connection.demoMode -> DriveAmber
                isRunning -> DriveCyan
                report != null -> report!!.color
                else -> DriveMuted
            }
            ConnectionTestBadge(statusText, statusColor)
        }

        Text("Phone IP: $phoneAddress", color = Color.White, fontWeight = FontWeight.SemiBold)
        // Prefers the address seen during the test, then the live connection's, then Waiting.
        val detectedAddress = detectedPc.ifBlank { connection.sourceAddress }.ifBlank { "Waiting" }
        Text("Detected BeamNG PC: $detectedAddress", color = DriveMuted, style = MaterialTheme.typography.bodySmall)

        if (connection.demoMode) {
            Text("Turn Demo Mode off before running a real connection test.", color = DriveAmber, fontWeight = FontWeight.Bold)
        }
        if (isRunning) {
            // Fraction done: with 7 s left it is 0.3.
            LinearProgressIndicator(
                progress = { (TEST_SECONDS - secondsRemaining) / TEST_SECONDS.toFloat() },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                "Keep BeamNG running. Drive, rev, or move the vehicle while DriveLab listens.",
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The ports come from the settings, so the rows name the ports the feeds are expected on.
        ConnectionProtocolResult("OutGauge", settings.outGaugePort, outGaugeSeen, outGaugeMaxRate, outGaugePackets)
        ConnectionProtocolResult("MotionSim", settings.motionPort, motionSeen, motionMaxRate, motionPackets)

        // The result block appears only after a finished test.
        report?.let { result ->
            HorizontalDivider(color = Color.White.copy(alpha = 0.09f))
            Text(result.title, color = result.color, fontWeight = FontWeight.ExtraBold)
            Text(result.description, color = Color.White, style = MaterialTheme.typography.bodySmall)
            Text(
                connectionTestHelp(result, phoneAddress, settings.outGaugePort, settings.motionPort),
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
            if (result.rejectedMotionPackets > 0) {
                Text(
                    "Rejected MotionSim packets: ${result.rejectedMotionPackets}",
                    color = DriveAmber,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (result.listenerError.isNotBlank()) {
                Text("Listener error: ${result.listenerError}", color = DriveRed, style = MaterialTheme.typography.bodySmall)
            }
            // Copies the report text to the clipboard and confirms with a short toast.
            OutlinedButton(
                onClick = {
                    val text = buildConnectionTestReport(result, phoneAddress, settings.outGaugePort, settings.motionPort)
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("DriveLab connection test", text))
                    Toast.makeText(context, "Connection test report copied.", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth()
            ) { copyTestReportButtonContent() }
        }

        // Clears the previous result and counters before asking the listeners to restart, then
        // starts the test; the button is disabled in demo mode and while a test runs.
        Button(
            onClick = {
                report = null
                secondsRemaining = TEST_SECONDS
                outGaugeSeen = false
                motionSeen = false
                outGaugeMaxRate = 0
                motionMaxRate = 0
                outGaugePackets = 0
                motionPackets = 0
                detectedPc = ""
                onRestartListeners()
                isRunning = true
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !connection.demoMode && !isRunning
        ) {
            // The label changes to a retest once a result exists.
            Text(if (report == null) "RUN CONNECTION TEST" else "RETEST CONNECTION")
        }
    }
}

/**
 * Plain-text report: result, addresses, each feed's status, peak rate and approximate packets,
 * rejected MotionSim packets and any listener error.
 */
private fun buildConnectionTestReport(
    result: BeamNgConnectionTestResult,
    phoneAddress: String,
    outGaugePort: Int,
    motionPort: Int
): String = buildString {
    appendLine("DriveLab Telem 2.4.0 (37)")
    appendLine("BeamNG connection test")
    // The completion time is formatted in the device locale, with a medium date and a short time.
    appendLine("Completed: ${DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(result.completedAtMs))}")
    appendLine()
    appendLine("Result: ${result.title}")
    appendLine("Phone IP: $phoneAddress")
    appendLine("Detected PC: ${result.sourceAddress.ifBlank { "Not detected" }}")
    appendLine()
    appendLine("OutGauge UDP $outGaugePort: ${if (result.outGaugeSeen) "LIVE" else "NOT DETECTED"}")
    appendLine("OutGauge maximum rate: ${result.outGaugeMaxRate} packets/s")
    appendLine("OutGauge approximate packets: ${result.outGaugePackets}")
    appendLine()
    appendLine("MotionSim UDP $motionPort: ${if (result.motionSeen) "LIVE" else "NOT DETECTED"}")
    appendLine("MotionSim maximum rate: ${result.motionMaxRate} packets/s")
    appendLine("MotionSim approximate packets: ${result.motionPackets}")
    appendLine("Rejected MotionSim packets: ${result.rejectedMotionPackets}")
    appendLine("Listener error: ${result.listenerError.ifBlank { "None" }}")
}

/**
 * Advice chosen by which feeds arrived: none needed when both did, the missing feed's settings
 * when one did, and network and firewall checks when neither did.
 */
private fun connectionTestHelp(
    result: BeamNgConnectionTestResult,
    phoneAddress: String,
    outGaugePort: Int,
    motionPort: Int
): String = when {
    result.outGaugeSeen && result.motionSeen ->
        "Both BeamNG protocols are configured correctly. No changes are needed."
    result.outGaugeSeen ->
        "Open BeamNG Options > Other > Protocols. Enable MotionSim and use IP $phoneAddress with UDP port $motionPort."
    result.motionSeen ->
        "Open BeamNG Options > Other > Protocols. Enable OutGauge and use IP $phoneAddress with UDP port $outGaugePort."
    else ->
        "Confirm the phone and PC are on the same network. Send OutGauge to $phoneAddress:$outGaugePort and MotionSim to $phoneAddress:$motionPort. Also allow BeamNG through Windows Firewall."
}
