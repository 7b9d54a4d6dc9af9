/*
 * Compose widgets for a driving telemetry dashboard: a shared colour palette, gauges, bars, charts
 * and text formatters. Every composable is stateless and takes plain values from its caller. Each
 * one clamps its input into a fraction, picks a colour from a threshold band, then draws either on
 * a Canvas or as a track Box with a fill Box whose fillMaxWidth is that fraction. PhoneLiveCluster
 * embeds ShiftLightBar. The two trace charts shrink long sample lists before drawing. The Double
 * and Long extensions at the end build the numeric text shown throughout.
 */
package com.braretra.drivelab

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Palette used by every composable in this file; each literal is ARGB with full alpha, and
 * translucent variants are made at the call site with copy(alpha = ...).
 */
val DriveCyan = Color(0xFF00D8FF)
val DriveGreen = Color(0xFF48E08B)
val DriveAmber = Color(0xFFFFC857)
val DriveRed = Color(0xFFFF5C72)
val DrivePanel = Color(0xFF111722)
val DrivePanel2 = Color(0xFF171F2C)
val DriveBackground = Color(0xFF080C14)
val DriveMuted = Color(0xFF9CAAC0)
val DriveIceWhite = Color(0xFFE6F4FF)

/**
 * The percent is clamped to 0..100 before both the text and the bar use it, so 130 shows "100%"
 * with a full bar and -5 shows "0%" with an empty one. Colour bands: 80 and up green, 55–79 cyan,
 * 30–54 amber, below 30 red; for example 54 falls in amber.
 */
@Composable
fun DamageHealthBar(label: String, percent: Int, detail: String, modifier: Modifier = Modifier) {
    val health = percent.coerceIn(0, 100)
    val color = when {
        health >= 80 -> DriveGreen
        health >= 55 -> DriveCyan
        health >= 30 -> DriveAmber
        else -> DriveRed
    }
    Column(modifier.background(DrivePanel2, RoundedCornerShape(16.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text(label, color = Color.White, fontWeight = FontWeight.Bold)
            Text("$health%", color = color, fontWeight = FontWeight.Black)
        }
        // The dim track is the outer Box at full width, and the inner Box fills health/100 of it
        // on top, so 62 fills 0.62 of the track.
        Box(Modifier.fillMaxWidth().height(10.dp).background(Color.White.copy(alpha = 0.07f), RoundedCornerShape(8.dp))) {
            Box(Modifier.fillMaxWidth(health / 100f).height(10.dp).background(color, RoundedCornerShape(8.dp)))
        }
        Text(detail, color = DriveMuted, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A round tachometer is drawn on a Canvas behind a centred column of speed, unit, gear and rpm.
 * Speed and rpm are shown truncated by toInt, so 59.9 reads "59".
 */
@Composable
fun DigitalCluster(
    speed: Double,
    unit: String,
    rpm: Double,
    redline: Int,
    gear: String,
    style: DashboardStyle,
    modifier: Modifier = Modifier,
) {
    // PhoneLiveCluster repeats this style-to-accent mapping separately, so a change here does not
    // carry over to it.
    val accent = when (style) {
        DashboardStyle.TRACK -> DriveCyan
        DashboardStyle.RETRO -> DriveAmber
        DashboardStyle.MINIMAL -> Color.White
        DashboardStyle.NEON -> Color(0xFFB6FF43)
        DashboardStyle.RALLY -> DriveRed
    }
    Box(
        modifier
            .background(DrivePanel, RoundedCornerShape(28.dp))
            .border(1.dp, accent.copy(alpha = 0.18f), RoundedCornerShape(28.dp))
            .padding(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // The inset keeps the thick rounded stroke inside the canvas; arcSize shrinks the
            // bounds by the inset on each side.
            val strokeWidth = 15.dp.toPx()
            val inset = 22.dp.toPx()
            val arcSize = Size(size.width - 2 * inset, size.height - 2 * inset)
            // The background track starts at 145° and sweeps 250° clockwise, with Compose angles
            // measured clockwise from 3 o'clock. It ends at 35°, which leaves a 110° gap centred
            // at the bottom.
            drawArc(Color.White.copy(alpha = 0.07f), 145f, 250f, false, Offset(inset, inset), arcSize, style = Stroke(strokeWidth, cap = StrokeCap.Round))
            // The redline is floored at 1 to avoid dividing by zero. The fraction may reach 1.1 so
            // readings past the redline still count toward the red threshold. With redline 7500,
            // rpm 7000 gives 0.933 and keeps the accent colour, while 7200 gives 0.96 and turns
            // red.
            val fraction = (rpm / redline.coerceAtLeast(1)).coerceIn(0.0, 1.1).toFloat()
            // Arc turns red near the redline.
            val arcColor = if (fraction >= 0.95f) DriveRed else accent
            // The sweep is capped at a full 250°, so overshoot past 1.0 changes only the colour; a
            // fraction of 0.5 draws 125°.
            drawArc(arcColor, 145f, fraction.coerceAtMost(1f) * 250f, false, Offset(inset, inset), arcSize, style = Stroke(strokeWidth, cap = StrokeCap.Round))
            // The needle length is 0.39 of the canvas's shorter side, measured from the canvas
            // centre.
            val needleLength = minOf(size.width, size.height) * 0.39f
            // The needle uses the same start angle and sweep as the coloured arc, converted to
            // radians. With y pointing down, cos/sin rotate clockwise just as drawArc does, so the
            // needle points at the arc's end.
            val angle = Math.toRadians(fraction.coerceAtMost(1f) * 250.0 + 145.0)
            val tip = Offset(cos(angle).toFloat() * needleLength + center.x, sin(angle).toFloat() * needleLength + center.y)
            drawLine(accent, center, tip, strokeWidth = 4.dp.toPx(), cap = StrokeCap.Round)
            drawCircle(accent, 6.dp.toPx(), center)
        }
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                speed.toInt().toString(),
                color = Color.White,
                fontSize = if (style == DashboardStyle.MINIMAL) 80.sp else 72.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Text(unit, color = DriveMuted, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("GEAR", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
                    Text(gear, color = accent, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
                }
                Spacer(Modifier.width(4.dp))
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("RPM", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
                    Text(rpm.toInt().toString(), color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

/**
 * A label, value and optional subtitle stacked in a bordered panel, with the value drawn in the
 * caller's colour (cyan by default).
 */
@Composable
fun MetricCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color = DriveCyan,
    subtitle: String? = null,
) {
    Column(
        modifier = modifier
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .border(1.dp, Color.White.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Uppercasing with Locale.US keeps the label the same on devices whose locale has its own
        // case rules.
        Text(label.uppercase(Locale.US), color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        Text(value, color = color, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
        // The subtitle is drawn only when it is non-null and not blank; isNullOrBlank's contract
        // lets subtitle pass as a non-null String here.
        if (!subtitle.isNullOrBlank()) Text(subtitle, color = Color.White.copy(alpha = 0.72f), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The fraction is clamped to 0..1 for both the percent text and the bar width. The percent is
 * truncated, so 0.456 shows "45%" and a bar 0.456 wide.
 */
@Composable
fun PedalBar(label: String, fraction: Double, color: Color, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text(label, color = DriveMuted, style = MaterialTheme.typography.labelMedium)
            Text("${(fraction.coerceIn(0.0, 1.0) * 100).toInt()}%", color = Color.White, style = MaterialTheme.typography.labelMedium)
        }
        Box(Modifier.fillMaxWidth().height(10.dp).background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(20.dp))) {
            Box(Modifier.fillMaxWidth(fraction.coerceIn(0.0, 1.0).toFloat()).height(10.dp).background(color, RoundedCornerShape(20.dp)))
        }
    }
}

/**
 * A compact cluster with a ShiftLightBar on top and then a row split 1.45 : 0.8 between speed and
 * the gear/G panel. That gives the speed column about 64% of the width left after spacing. A
 * footer shows rpm and redline.
 */
@Composable
fun PhoneLiveCluster(
    speed: Double,
    unit: String,
    rpm: Double,
    redline: Int,
    gear: String,
    gForce: Double,
    style: DashboardStyle,
    modifier: Modifier = Modifier,
) {
    val accent = when (style) {
        DashboardStyle.TRACK -> DriveCyan
        DashboardStyle.RETRO -> DriveAmber
        DashboardStyle.MINIMAL -> Color.White
        DashboardStyle.NEON -> Color(0xFFB6FF43)
        DashboardStyle.RALLY -> DriveRed
    }
    Column(
        modifier = modifier
            .background(DrivePanel, RoundedCornerShape(24.dp))
            .border(1.dp, accent.copy(alpha = 0.22f), RoundedCornerShape(24.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ShiftLightBar(rpm, redline, Modifier.fillMaxWidth())
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1.45f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(speed.toInt().toString(), color = Color.White, fontSize = 76.sp, fontWeight = FontWeight.Black)
                Text(unit, color = accent, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
            }
            Column(
                Modifier.weight(0.8f).background(DrivePanel2, RoundedCornerShape(18.dp)).padding(vertical = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("GEAR", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
                Text(gear, color = accent, fontSize = 58.sp, fontWeight = FontWeight.Black)
                // G is shown with two decimals and turns red above 5 G, the same threshold
                // GForceMeter uses.
                Text("${gForce.format2()} G", color = if (gForce > 5) DriveRed else Color.White, fontWeight = FontWeight.ExtraBold)
            }
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text("RPM ${rpm.toInt()}", color = Color.White, fontWeight = FontWeight.ExtraBold)
            Text("REDLINE $redline", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * A title with an optional muted subtitle; a null or blank subtitle is skipped, just as in
 * MetricCard.
 */
@Composable
fun SectionHeader(title: String, subtitle: String? = null) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        if (!subtitle.isNullOrBlank()) Text(subtitle, color = DriveMuted, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * With fewer than two samples there is no line to draw, and xFor would divide by n - 1 = 0. The
 * function shows a placeholder and returns early instead.
 */
@Composable
fun SessionTraceChart(samples: List<SessionSample>, modifier: Modifier = Modifier) {
    if (samples.size < 2) {
        Box(modifier.background(DrivePanel2, RoundedCornerShape(14.dp)).height(120.dp), contentAlignment = Alignment.Center) {
            Text("Record at least a few seconds to create telemetry traces", color = DriveMuted, textAlign = TextAlign.Center)
        }
        return
    }
    // The samples are thinned to roughly 320 points by keeping every stride-th index. For example,
    // 1001 samples give stride 3, so indices 0..999 are kept (334 points), and then the final
    // sample 1000 is appended. The trace therefore always ends on the newest sample.
    val stride = max(1, samples.size / 320)
    val data = samples.filterIndexed { index, _ -> index % stride == 0 }.let { it + if (it.last() != samples.last()) listOf(samples.last()) else emptyList() }
    // maxSpeed is floored at 1 so an all-zero speed trace does not divide by zero. maxRpm is
    // floored at 1000, so an idle-only trace peaking at 800 rpm reaches 0.8 of the height rather
    // than the top.
    val maxSpeed = max(1.0, data.maxOf { it.speedMph })
    val maxRpm = max(1000.0, data.maxOf { it.rpm.toDouble() })
    Column(modifier.background(DrivePanel2, RoundedCornerShape(14.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Text("● Speed", color = DriveCyan, style = MaterialTheme.typography.labelSmall)
            Text("● RPM", color = DriveAmber, style = MaterialTheme.typography.labelSmall)
            Text("${samples.size} samples", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
        }
        Canvas(Modifier.fillMaxWidth().height(135.dp)) {
            val w = size.width
            val h = size.height
            // Four horizontal grid lines at 0, h/3, 2h/3 and h.
            for (i in 0..3) {
                val y = i * h / 3f
                drawLine(Color.White.copy(alpha = 0.07f), Offset(0f, y), Offset(w, y), strokeWidth = 1.dp.toPx())
            }
            val n = data.size
            // The points are spread evenly in index, not in time, from x = 0 for the first to x =
            // w for the last; n is at least 2 after the early return.
            fun xFor(i: Int) = i * w / (n - 1)
            for (i in 1 until n) {
                val a = data[i - 1]; val b = data[i]
                // Each y is h minus the value's share of the series maximum, so larger values sit
                // higher. Speed and rpm each use their own maximum but share the x positions.
                drawLine(DriveCyan, Offset(xFor(i-1), h - (a.speedMph / maxSpeed * h).toFloat()), Offset(xFor(i), h - (b.speedMph / maxSpeed * h).toFloat()), strokeWidth = 2.dp.toPx())
                drawLine(DriveAmber, Offset(xFor(i-1), h - (a.rpm / maxRpm * h).toFloat()), Offset(xFor(i), h - (b.rpm / maxRpm * h).toFloat()), strokeWidth = 2.dp.toPx())
            }
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text("0 s", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
            // The time axis labels are a fixed "0 s" and the last sample's elapsedSeconds with one
            // decimal.
            Text("${samples.last().elapsedSeconds.format1()} s", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Ten equal segments; segment i lights when rpm/redline reaches (i + 1)/10. Segments 0–4 are
 * green, 5–7 amber and 8–9 red. With 6650 of 7000 rpm (0.95), nine segments light, and the last
 * one needs the full redline. The redline is floored at 1 to avoid division by zero.
 */
@Composable
fun ShiftLightBar(rpm: Double, redline: Int, modifier: Modifier = Modifier) {
    val fraction = (rpm / redline.coerceAtLeast(1)).coerceIn(0.0, 1.15)
    Row(modifier.background(DrivePanel2, RoundedCornerShape(16.dp)).padding(horizontal = 10.dp, vertical = 9.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        for (i in 0 until 10) {
            val threshold = (i + 1) / 10.0
            val litColor = when {
                i >= 8 -> DriveRed
                i >= 5 -> DriveAmber
                else -> DriveGreen
            }
            val color = if (fraction >= threshold) litColor else Color.White.copy(alpha = 0.07f)
            Box(Modifier.weight(1f).height(10.dp).background(color, RoundedCornerShape(8.dp)))
        }
    }
}

/**
 * warning is checked before active, so a chip that is both shows amber. The 100dp corner radius
 * makes a pill shape, with a 50% alpha border and an 11% alpha fill tint of the same colour.
 */
@Composable
fun StatusChip(text: String, active: Boolean, warning: Boolean = false) {
    val color = when {
        warning -> DriveAmber
        active -> DriveGreen
        else -> DriveMuted
    }
    Box(
        Modifier
            .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(100.dp))
            .background(color.copy(alpha = 0.11f), RoundedCornerShape(100.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp)
    ) {
        Text(text, color = color, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * The colour, the status text and the arc fraction are all computed from the raw value, not from
 * displayValue. normal and hot must therefore be in the same unit as value; only the centre text
 * goes through toDisplayTemperature(unit). Zero or negative values read as no data.
 */
@Composable
fun ThermalGauge(label: String, value: Double, unit: TemperatureUnit, normal: Double, hot: Double, modifier: Modifier = Modifier) {
    val displayValue = value.toDisplayTemperature(unit)
    val color = when {
        value <= 0.0 -> DriveMuted
        value < normal -> DriveGreen
        value < hot -> DriveAmber
        else -> DriveRed
    }
    // The arc fills as value/hot, with hot treated as 1 when it is below 1. For example, value 90
    // with hot 120 gives 0.75, a 187.5° sweep. Anything at or above hot draws the full 250°.
    val fraction = (value / (if (hot < 1.0) 1.0 else hot)).coerceIn(0.0, 1.15).toFloat()
    Column(
        modifier
            .background(DrivePanel, RoundedCornerShape(20.dp))
            .border(1.dp, color.copy(alpha = 0.22f), RoundedCornerShape(20.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label.uppercase(Locale.US), color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        Box(Modifier.size(124.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                val strokeWidth = 12.dp.toPx()
                val inset = 12.dp.toPx()
                val arcSize = Size(size.width - 2 * inset, size.height - 2 * inset)
                drawArc(Color.White.copy(alpha = 0.07f), 145f, 250f, false, Offset(inset, inset), arcSize, style = Stroke(strokeWidth, cap = StrokeCap.Round))
                drawArc(color, 145f, fraction.coerceAtMost(1f) * 250f, false, Offset(inset, inset), arcSize, style = Stroke(strokeWidth, cap = StrokeCap.Round))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(displayValue.format1(), color = color, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
                Text(unit.symbol(), color = DriveMuted, style = MaterialTheme.typography.labelMedium)
            }
        }
        // The status text uses the same bands as the colour. Checking <= 0 first makes a zero
        // reading show "NO DATA" rather than "NORMAL".
        Text(when {
            value <= 0.0 -> "NO DATA"
            value < normal -> "NORMAL"
            value < hot -> "HOT"
            else -> "CRITICAL"
        }, color = color, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Shows a placeholder below two samples. Otherwise it thins the samples to about 300 points
 * (always keeping the newest) and builds the series for the chosen mode. It then picks a y-range
 * for that mode and draws each series as one Path over a shared time axis.
 */
@Composable
fun LiveTraceChart(samples: List<LiveTraceSample>, mode: TraceChartMode, unit: TemperatureUnit = TemperatureUnit.CELSIUS, modifier: Modifier = Modifier) {
    if (samples.size < 2) {
        Box(modifier.background(DrivePanel2, RoundedCornerShape(16.dp)).height(170.dp), contentAlignment = Alignment.Center) {
            Text("Waiting for a few seconds of telemetry", color = DriveMuted, textAlign = TextAlign.Center)
        }
        return
    }

    val stride = max(1, samples.size / 300)
    val data = samples.filterIndexed { index, _ -> index % stride == 0 }.let { it + if (it.last() != samples.last()) listOf(samples.last()) else emptyList() }
    // Pedal inputs are multiplied by 100 to match the fixed 0..100 axis. Thermal values go through
    // toDisplayTemperature(unit) before the range below is computed, so that range is in display
    // units.
    val series = when (mode) {
        TraceChartMode.PERFORMANCE -> listOf(
            Series("Speed", DriveCyan, data.map { it.speedMph }),
            Series("RPM", DriveAmber, data.map { it.rpm }),
        )
        TraceChartMode.PEDALS -> listOf(
            Series("Throttle", DriveGreen, data.map { it.throttle * 100.0 }),
            Series("Brake", DriveRed, data.map { it.brake * 100.0 }),
            Series("Clutch", DriveAmber, data.map { it.clutch * 100.0 }),
        )
        TraceChartMode.THERMAL -> listOf(
            Series("Engine", DriveCyan, data.map { it.engineTempC.toDisplayTemperature(unit) }),
            Series("Oil", DriveAmber, data.map { it.oilTempC.toDisplayTemperature(unit) }),
        )
        TraceChartMode.ATTITUDE -> listOf(
            Series("Drift", DriveAmber, data.map { it.driftAngleDeg }),
            Series("Roll", DriveCyan, data.map { it.rollDeg }),
            Series("Pitch", DriveGreen, data.map { it.pitchDeg }),
        )
        TraceChartMode.DYNAMICS -> listOf(
            Series("Long G", DriveGreen, data.map { it.longitudinalG }),
            Series("Lat G", DriveCyan, data.map { it.lateralG }),
            Series("Vertical m/s", DriveAmber, data.map { it.verticalSpeedMps }),
        )
    }

    val (minY, maxY) = when (mode) {
        TraceChartMode.PERFORMANCE -> 0.0 to 1.0
        TraceChartMode.PEDALS -> 0.0 to 100.0
        // Zero or negative readings are left out of the range as missing. The range is padded by 8
        // on each side, with the minimum floored at 0 and the maximum at least minimum + 10.
        // Readings of 85..102 give 77..110, readings of 5..7 give 0..15, and no positive readings
        // give 0..120.
        TraceChartMode.THERMAL -> {
            val all = series.flatMap { it.values }.filter { it > 0.0 }
            val min = (all.minOrNull()?.minus(8.0) ?: 0.0).coerceAtLeast(0.0)
            val max = (all.maxOrNull()?.plus(8.0) ?: 120.0).coerceAtLeast(min + 10.0)
            min to max
        }
        // The range is symmetric around zero and spans the largest absolute angle, but never less
        // than ±20°. A peak of -33 gives ±33, while a peak of 12 gives ±20.
        TraceChartMode.ATTITUDE -> {
            val all = series.flatMap { it.values }
            val limit = (all.maxOfOrNull { kotlin.math.abs(it) } ?: 45.0).let { if (it < 20.0) 20.0 else it }
            -limit to limit
        }
        // The range is symmetric and at least ±1. The vertical speed series shares this axis with
        // both G series, so whichever has the largest magnitude sets the scale for all three.
        TraceChartMode.DYNAMICS -> {
            val all = series.flatMap { it.values }
            val limit = (all.maxOfOrNull { kotlin.math.abs(it) } ?: 2.0).let { if (it < 1.0) 1.0 else it }
            -limit to limit
        }
    }

    Column(modifier.background(DrivePanel2, RoundedCornerShape(16.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            series.forEach { s -> Text("● ${s.label}", color = s.color, style = MaterialTheme.typography.labelSmall) }
        }
        Canvas(Modifier.fillMaxWidth().height(170.dp)) {
            val w = size.width
            val h = size.height
            // Five horizontal grid lines at quarter heights.
            for (i in 0..4) {
                val y = h * i / 4f
                drawLine(Color.White.copy(alpha = 0.07f), Offset(0f, y), Offset(w, y), strokeWidth = 1.dp.toPx())
            }
            series.forEach { s ->
                val path = Path()
                // Performance series are each scaled to their own peak.
                val top = if (mode == TraceChartMode.PERFORMANCE) (s.values.maxOrNull() ?: 1.0).coerceAtLeast(1.0) else maxY
                val bottom = if (mode == TraceChartMode.PERFORMANCE) 0.0 else minY
                s.values.forEachIndexed { i, value ->
                    val x = w * i / (s.values.size - 1).coerceAtLeast(1)
                    // Values are normalised into bottom..top and clamped to 0..1, so out-of-range
                    // points pin to the top or bottom edge. The span is floored at 0.0001 to avoid
                    // dividing by zero. On a 77..110 axis, 93.5 maps to 0.5, which is mid-height.
                    val y = h - (((value - bottom) / (top - bottom).coerceAtLeast(0.0001)).coerceIn(0.0, 1.0) * h).toFloat()
                    // The first point starts the path and each later point extends it, so each
                    // series is one continuous stroke.
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                drawPath(path, s.color, style = Stroke(width = 2.3.dp.toPx(), cap = StrokeCap.Round))
            }
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            // The label is the span from the first to the last timestamp of the unthinned samples,
            // in whole seconds and at least 1, shown as a negative offset. For example, 12 500 ms
            // reads "-12 s".
            Text("-${max(1L, (samples.last().timestampMs - samples.first().timestampMs) / 1000)} s", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
            Text("LIVE", color = DriveGreen, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * One plotted line: its legend text, colour, and y values in the same order as the thinned
 * samples.
 */
private data class Series(val label: String, val color: Color, val values: List<Double>)

/**
 * Severity is peakG/12 clamped to 0..1. It is red above 0.72 (over 8.64 G), amber above 0.35 (over
 * 4.2 G) and green otherwise. A null incident gives severity 0 and draws no impact marker.
 */
@Composable
fun VehicleDamageDiagram(incident: CrashIncident?, modifier: Modifier = Modifier) {
    val severity = ((incident?.peakG ?: 0.0) / 12.0).coerceIn(0.0, 1.0).toFloat()
    val color = when {
        severity > 0.72f -> DriveRed
        severity > 0.35f -> DriveAmber
        else -> DriveGreen
    }
    Column(
        modifier.background(DrivePanel, RoundedCornerShape(20.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("IMPACT MAP", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        // The shapes are placed as fractions of the canvas: a body 50% wide and 84% tall, centred
        // horizontally, with a smaller inner rounded rectangle. A short centre line runs from the
        // top edge down to the body.
        Canvas(Modifier.fillMaxWidth().aspectRatio(1.65f)) {
            val w = size.width
            val h = size.height
            val bodyCorner = CornerRadius(28.dp.toPx(), 28.dp.toPx())
            drawRoundRect(Color.White.copy(alpha = 0.08f), topLeft = Offset(w*0.25f,h*0.08f), size = Size(w*0.5f,h*0.84f), cornerRadius = bodyCorner, style = Fill)
            drawRoundRect(Color.White.copy(alpha = 0.2f), topLeft = Offset(w*0.25f,h*0.08f), size = Size(w*0.5f,h*0.84f), cornerRadius = bodyCorner, style = Stroke(2.dp.toPx()))
            drawRoundRect(Color.White.copy(alpha = 0.1f), topLeft = Offset(w*0.34f,h*0.25f), size = Size(w*0.32f,h*0.31f), cornerRadius = CornerRadius(14.dp.toPx(), 14.dp.toPx()))
            if (incident != null) {
                // The marker is always drawn at the top centre of the body. Only its colour and
                // halo size come from the incident: the halo radius is 34dp × (severity + 0.7),
                // ranging from 23.8dp to 57.8dp.
                val impactCenter = Offset(w*0.5f, h*0.15f)
                drawCircle(color.copy(alpha = 0.3f), 34.dp.toPx() * (severity + 0.7f), impactCenter)
                drawCircle(color, 10.dp.toPx(), impactCenter)
            }
            drawLine(DriveMuted.copy(alpha = 0.4f), Offset(w*0.5f, 0f), Offset(w*0.5f, h*0.08f), strokeWidth = 2.dp.toPx())
        }
        // When an incident exists, the text shows peakG with two decimals and speedBeforeMph with
        // one, in the severity colour.
        Text(
            if (incident == null) "Black box armed — no impact captured" else "Latest: ${incident.peakG.format2()} G • ${incident.speedBeforeMph.format1()} MPH before impact",
            color = if (incident == null) DriveMuted else color,
            fontWeight = if (incident == null) FontWeight.Medium else FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The bar is full at 8 G; for example, 2 G fills a quarter. Negative g gives an empty bar. The
 * text and bar both turn red above 5 G.
 */
@Composable
fun GForceMeter(g: Double, modifier: Modifier = Modifier) {
    val fraction = (g / 8.0).coerceIn(0.0, 1.0).toFloat()
    Column(modifier.background(DrivePanel, RoundedCornerShape(18.dp)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text("G-FORCE", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
            Text("${g.format2()} G", color = if (g > 5) DriveRed else DriveCyan, fontWeight = FontWeight.ExtraBold)
        }
        Box(Modifier.fillMaxWidth().height(12.dp).background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(20.dp))) {
            Box(Modifier.fillMaxWidth(fraction).height(12.dp).background(if (g > 5) DriveRed else DriveCyan, RoundedCornerShape(20.dp)))
        }
    }
}

/**
 * Converts radians to degrees; π/2 gives 90.
 */
fun radiansToDegrees(value: Double): Double = value * 180.0 / PI

/**
 * Roll moves the dot horizontally and pitch moves it vertically. The text under the dot shows the
 * unclamped values with one decimal.
 */
@Composable
fun TiltMeter(roll: Double, pitch: Double, modifier: Modifier = Modifier) {
    Column(modifier.background(DrivePanel, RoundedCornerShape(22.dp)).padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("LIVE INCLINOMETER", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(8.dp))
        Box(Modifier.size(220.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                val radius = minOf(size.width, size.height) * 0.42f
                drawCircle(Color.White.copy(alpha = 0.06f), radius)
                drawCircle(Color.White.copy(alpha = 0.12f), radius, style = Stroke(2.dp.toPx()))
                drawLine(Color.White.copy(alpha = 0.15f), Offset(center.x - radius, center.y), Offset(center.x + radius, center.y), strokeWidth = 2.dp.toPx())
                drawLine(Color.White.copy(alpha = 0.15f), Offset(center.x, center.y - radius), Offset(center.x, center.y + radius), strokeWidth = 2.dp.toPx())
                // Each angle is clamped to ±45° and scaled to 0.78 of the radius so the 13dp dot
                // stays inside the ring. Roll 22.5 puts the dot 0.39 radius right of centre. Pitch
                // is negated because screen y grows downward, so positive pitch moves the dot up.
                val rollX = roll.coerceIn(-45.0, 45.0) / 45.0
                val pitchY = (-pitch.coerceIn(-45.0, 45.0) / 45.0 * radius * 0.78).toFloat()
                drawCircle(DriveCyan, 13.dp.toPx(), Offset(center.x + (rollX * radius * 0.78).toFloat(), center.y + pitchY))
            }
            Text("${roll.format1()}° R\n${pitch.format1()}° P", color = Color.White, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Plots the last 80 samples as fading dots plus the current reading. Sample alpha grows with the
 * sample's position in the list, from 0.1 for the oldest to 0.55 for the newest.
 */
@Composable
fun FrictionCircle(history: List<LiveTraceSample>, lateralG: Double, longitudinalG: Double, modifier: Modifier = Modifier) {
    val recent = history.takeLast(80)
    // The scale is the largest of 1 G, the recent peak on either axis, and the current lateral and
    // longitudinal magnitudes, capped at 4 G. The list is a non-empty literal, so maxOrNull cannot
    // be null here. With a 1.6 G peak, the outer ring means 1.6 G and 0.8 G lands on the inner
    // half-radius ring.
    val maxG = listOf(1.0, recent.maxOfOrNull { max(kotlin.math.abs(it.lateralG), kotlin.math.abs(it.longitudinalG)) } ?: 0.0, kotlin.math.abs(lateralG), kotlin.math.abs(longitudinalG)).maxOrNull()!!.coerceAtMost(4.0)
    Column(modifier.background(DrivePanel2, RoundedCornerShape(20.dp)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text("FRICTION CIRCLE", color = Color.White, fontWeight = FontWeight.ExtraBold)
            Text("±${maxG.format1()} G", color = DriveMuted, style = MaterialTheme.typography.labelMedium)
        }
        Canvas(Modifier.fillMaxWidth().aspectRatio(1.6f)) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            val radius = minOf(size.width, size.height) * 0.39f
            drawCircle(Color.White.copy(alpha = 0.05f), radius, Offset(cx, cy))
            drawCircle(Color.White.copy(alpha = 0.15f), radius, Offset(cx, cy), style = Stroke(1.dp.toPx()))
            drawCircle(Color.White.copy(alpha = 0.08f), 0.5f * radius, Offset(cx, cy), style = Stroke(1.dp.toPx()))
            drawLine(Color.White.copy(alpha = 0.16f), Offset(cx - radius, cy), Offset(cx + radius, cy), strokeWidth = 1.dp.toPx())
            drawLine(Color.White.copy(alpha = 0.16f), Offset(cx, cy - radius), Offset(cx, cy + radius), strokeWidth = 1.dp.toPx())
            // Older samples fade out.
            recent.forEachIndexed { index, sample ->
                val alpha = ((index + 1).toFloat() / recent.size.coerceAtLeast(1)).coerceIn(0.1f, 0.55f)
                // Lateral G maps to x (positive right) and longitudinal G to y (positive down).
                // Each axis is clamped to ±1 of the scale separately, so a point can reach past
                // the circle on a diagonal.
                val x = cx + (sample.lateralG / maxG).coerceIn(-1.0,1.0).toFloat() * radius
                val y = cy + (sample.longitudinalG / maxG).coerceIn(-1.0,1.0).toFloat() * radius
                drawCircle(DriveCyan.copy(alpha = alpha), 2.5.dp.toPx(), Offset(x,y))
            }
            // The current reading uses the same scaling and is drawn after the history dots, so it
            // sits on top as an amber dot with a white centre.
            val currentX = cx + (lateralG / maxG).coerceIn(-1.0,1.0).toFloat() * radius
            val currentY = cy + (longitudinalG / maxG).coerceIn(-1.0,1.0).toFloat() * radius
            drawCircle(DriveAmber, 7.dp.toPx(), Offset(currentX, currentY))
            drawCircle(Color.White, 2.5.dp.toPx(), Offset(currentX, currentY))
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
            Text("← LEFT / RIGHT →", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
            Text("ACCEL ↓  BRAKE ↑", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * The angle is clamped to ±90° and mapped to 0..1: 0 gives 0.5, +45 gives 0.75 and -45 gives 0.25.
 * The fill grows from the left edge, so zero drift shows half filled. Colour follows magnitude:
 * under 10 muted, under 45 green, under 65 amber, otherwise red.
 */
@Composable
fun DriftAngleMeter(degrees: Double, modifier: Modifier = Modifier) {
    val fraction = ((degrees.coerceIn(-90.0,90.0) + 90.0) / 180.0).toFloat()
    val magnitude = kotlin.math.abs(degrees)
    val color = when { magnitude < 10 -> DriveMuted; magnitude < 45 -> DriveGreen; magnitude < 65 -> DriveAmber; else -> DriveRed }
    Column(modifier.background(DrivePanel2, RoundedCornerShape(18.dp)).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) { Text("LEFT 90°", color=DriveMuted, style=MaterialTheme.typography.labelSmall); Text("${degrees.format1()}°", color=color, fontWeight=FontWeight.Black); Text("RIGHT 90°", color=DriveMuted, style=MaterialTheme.typography.labelSmall) }
        Box(Modifier.fillMaxWidth().height(20.dp).background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(10.dp))) {
            Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).height(20.dp).background(color.copy(alpha = 0.3f), RoundedCornerShape(10.dp)))
            // Centre marker for zero drift.
            Box(Modifier.fillMaxWidth(0.01f).height(20.dp).background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(2.dp)).align(Alignment.Center))
        }
    }
}

/**
 * Locale.US keeps '.' as the decimal separator on every device; format1 rounds to one decimal and
 * format2 to two.
 */
fun Double.format1(): String = String.format(Locale.US, "%.1f", this)
fun Double.format2(): String = String.format(Locale.US, "%.2f", this)
/**
 * Distances of 1000 m or more show as km with two decimals, so 1534 gives "1.53 km". Smaller
 * distances are truncated to whole metres, so 999.9 gives "999 m".
 */
fun Double.formatDistanceMeters(): String = if (this >= 1000) "${(this / 1000.0).format2()} km" else "${this.toInt()} m"
/**
 * Null renders as an em dash; any value gets two decimals and " s", so 12.3 gives "12.30 s".
 */
fun Double?.formatSeconds(): String = this?.let { "${it.format2()} s" } ?: "—"
/**
 * Epoch milliseconds are formatted with US month names and a 12-hour clock in the default time
 * zone, using a new SimpleDateFormat on each call.
 */
fun Long.formatTimestamp(): String = SimpleDateFormat("MMM d • h:mm a", Locale.US).format(Date(this))
