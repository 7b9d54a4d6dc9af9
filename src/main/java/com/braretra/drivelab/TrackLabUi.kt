/*
 * Builds the TrackLab screen in Compose: TrackLabScreen collects the track state, course list and
 * license state from the view model and fills a lazy column with cards. Which cards appear depends
 * on the run mode, whether a course is selected and whether full features are unlocked. The cards
 * hold no run state of their own; every action goes back up as a view-model callback (record,
 * save, discard, arm, stop, select, delete), and the new state flows back down on the next
 * recomposition. TrackCourseMap scales the recorded points into its canvas with one shared mapping
 * function, so the route, markers, ghost and runner line up. Private helpers at the end turn
 * seconds and meters into display text, and the upgrade buttons open an external view intent.
 */
package com.braretra.drivelab

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Replaces a locked lab with a notice and an upgrade button, and is shown when a feature needs the
 * Full edition.
 */
@Composable
fun RaceLabLockedPanel(featureName: String) {
    // The context is read here during composition because LocalContext.current can only be read in
    // composable code, not inside the onClick lambda.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        TrackLabNotice(
            "$featureName REQUIRES FULL",
            "TrackLab remains available in Free Edition. Drag, Brake, Drift, and Off-road Labs are included with DriveLab Full.",
            DriveAmber
        )
        Button(
            onClick = { openTrackLabUpgrade(context) },
            modifier = Modifier.fillMaxWidth()
        ) {
            getFullEditionButtonContent()
        }
    }
}

/**
 * Recomposes whenever any of the three collected flows emits, so every card below always reflects
 * the latest view-model state.
 */
@Composable
fun TrackLabScreen(
    settings: AppSettings,
    connection: ConnectionState,
    viewModel: DriveLabViewModel
) {
    val trackState by viewModel.trackLabState.collectAsState()
    val courses by viewModel.trackCourses.collectAsState()
    val access by viewModel.licenseState.collectAsState()
    val fullFeaturesUnlocked = access.fullFeaturesUnlocked
    // Resolves the selected course by id; it is null when no id is set or when no course in the
    // list has that id, for example after the selected course was deleted.
    val selectedCourse = courses.firstOrNull { it.id == trackState.selectedCourseId }
    val mapNotes = selectedCourse.rememberAutoCoDriverMapNotes()
    // rememberSaveable keeps the typed name across configuration changes; the date-based default
    // is computed only when no saved value exists.
    var courseName by rememberSaveable { mutableStateOf(defaultTrackCourseName()) }
    // Demo mode counts as active motion, so arming and recording also work without live position
    // data.
    val motionActive = connection.motionActive || connection.demoMode

    // Composed at screen level rather than as a list item, so it stays in composition no matter
    // which LazyColumn items are scrolled into view.
    AutoCoDriverRuntimeHost(selectedCourse, trackState, settings.units, fullFeaturesUnlocked)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            TrackLabHeader(
                trackState = trackState,
                selectedCourse = selectedCourse,
                fullUnlocked = fullFeaturesUnlocked
            )
        }
        if (!motionActive) {
            item(content = motionSimNoticeContent)
        }
        // While a course is being recorded, the recording card replaces the creator, so the user
        // cannot start a second recording.
        if (trackState.mode == TrackLabMode.RECORDING_COURSE) {
            item {
                TrackLabRecordingCard(
                    state = trackState,
                    onStop = { viewModel.stopTrackCourseRecording() },
                    onDiscard = viewModel::cancelTrackCourseRecording
                )
            }
        } else {
            item {
                TrackLabCourseCreator(
                    name = courseName,
                    onNameChange = { courseName = it.take(60) },
                    recordingEnabled = motionActive && (fullFeaturesUnlocked || courses.isEmpty()),
                    courseLimitReached = !fullFeaturesUnlocked && courses.isNotEmpty(),
                    onStartRecording = { viewModel.startTrackCourseRecording(courseName) }
                )
            }
        }
        // The preview card only fills the space when no course is selected and no recording is in
        // progress.
        if (selectedCourse == null && trackState.mode != TrackLabMode.RECORDING_COURSE) {
            item { AutoCoDriverPreviewCard(trackState, settings.units, fullFeaturesUnlocked) }
        }
        if (selectedCourse != null) {
            // The non-null selected course is captured by each item lambda below.
            val course = selectedCourse
            item {
                TrackLabTimingHero(
                    state = trackState,
                    course = course,
                    fullUnlocked = fullFeaturesUnlocked,
                    units = settings.units
                )
            }
            // The trial notice appears only for the Free edition after its timing trial has run
            // out.
            if (!fullFeaturesUnlocked && trackState.freeTrialExpired) {
                item(content = trialCompleteNoticeContent)
            }
            item {
                TrackCourseMap(
                    course = course,
                    runner = trackState.currentPosition,
                    ghost = if (fullFeaturesUnlocked) trackState.ghostPosition else null,
                    progressMeters = trackState.currentProgressMeters,
                    coDriverNotes = mapNotes,
                    fullUnlocked = fullFeaturesUnlocked,
                    modifier = Modifier.fillMaxWidth().height(330.dp)
                )
            }
            item {
                AutoCoDriverCard(course, trackState, settings.units, fullFeaturesUnlocked)
            }
            item {
                TrackLabControls(
                    state = trackState,
                    motionActive = motionActive,
                    onStart = viewModel::armTrackCourse,
                    onCancel = viewModel::stopTrackRun
                )
            }
            // Guarded here as well as inside the card, which also returns early when lastLap is
            // null.
            if (trackState.lastLap != null) {
                item {
                    TrackLabLastLapCard(
                        state = trackState,
                        course = course,
                        fullUnlocked = fullFeaturesUnlocked
                    )
                }
            }
            // For the Free edition the upgrade card sits under the selected course's cards.
            if (!fullFeaturesUnlocked) {
                item(content = upgradeCardItemContent)
            }
        }
        // The library is always shown, including during recording and when no course is selected.
        item {
            TrackLabCourseLibrary(
                courses = courses,
                selectedCourseId = trackState.selectedCourseId,
                units = settings.units,
                onSelect = viewModel::selectTrackCourse,
                onDelete = viewModel::deleteTrackCourse
            )
        }
        item(content = howItWorksItemContent)
    }
}

/**
 * Header with the course name, a mode chip and the status line.
 */
@Composable
private fun TrackLabHeader(
    trackState: TrackLabState,
    selectedCourse: TrackCourse?,
    fullUnlocked: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(22.dp))
            .border(1.dp, DriveCyan.copy(alpha = 0.28f), RoundedCornerShape(22.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text("TRACKLAB 2.0", color = DriveCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                Text(
                    selectedCourse?.name ?: "Record any BeamNG route",
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            StatusChip(
                when (trackState.mode) {
                    // In IDLE the chip shows the edition instead of a run state.
                    TrackLabMode.IDLE -> if (fullUnlocked) "FULL" else "FREE"
                    TrackLabMode.RECORDING_COURSE -> "RECORDING"
                    TrackLabMode.ARMED -> "ARMED"
                    TrackLabMode.RUNNING -> "LIVE"
                },
                trackState.mode == TrackLabMode.RUNNING || trackState.mode == TrackLabMode.RECORDING_COURSE,
                trackState.offCourse || trackState.motionRequired
            )
        }
        Text(
            trackState.statusMessage,
            color = when {
                // Off-course takes precedence over motion-required when both flags are set.
                trackState.offCourse -> DriveRed
                trackState.motionRequired -> DriveAmber
                else -> DriveMuted
            },
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Static instructions shown at the bottom of the TrackLab list.
 */
@Composable
internal fun TrackLabHowItWorks() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel2, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("HOW TRACKLAB WORKS", color = DriveCyan, fontWeight = FontWeight.Bold)
        Text(
            "1. Record a route once using MotionSim position data.\n" +
                "2. Select it and tap Arm Course.\n" +
                "3. Drive through the recorded start point.\n" +
                "4. TrackLab times the run, projects the car onto the route, records sectors, and compares the lap locally on the Android device.",
            color = DriveMuted
        )
        Text(
            "No BeamNG mod, PC helper, cloud telemetry relay, or account is required.",
            color = DriveGreen,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Generic tinted notice: the given color at 10% alpha for the fill and 35% for the border, with
 * the title in full color.
 */
@Composable
internal fun TrackLabNotice(title: String, message: String, color: Color) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.1f), RoundedCornerShape(18.dp))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(title, color = color, fontWeight = FontWeight.Bold)
        Text(message, color = Color.White.copy(alpha = 0.88f))
    }
}

/**
 * Stateless creator; the name and the enabled and limit flags are all hoisted to TrackLabScreen.
 */
@Composable
private fun TrackLabCourseCreator(
    name: String,
    onNameChange: (String) -> Unit,
    recordingEnabled: Boolean,
    courseLimitReached: Boolean,
    onStartRecording: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("CREATE A COURSE", color = DriveCyan, fontWeight = FontWeight.Bold)
        Text(
            "Name the route, start recording, drive it once, then save. TrackLab automatically decides whether it is a circuit or point-to-point course.",
            color = DriveMuted,
            style = MaterialTheme.typography.bodySmall
        )
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            label = courseNameFieldContent,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The button is disabled rather than hidden when recording is not allowed, so the card
        // layout stays the same.
        Button(
            onClick = onStartRecording,
            enabled = recordingEnabled,
            modifier = Modifier.fillMaxWidth()
        ) {
            recordNewCourseButtonContent()
        }
        // The Free limit warning is shown below the disabled button.
        if (courseLimitReached) {
            Text(
                "Free Edition supports one saved course. Delete it to create another, or unlock Full for an expanded course library.",
                color = DriveAmber,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Shows live recording progress and offers Save or Discard.
 */
@Composable
private fun TrackLabRecordingCard(
    state: TrackLabState,
    onStop: () -> Unit,
    onDiscard: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DriveRed.copy(alpha = 0.12f), RoundedCornerShape(20.dp))
            .border(1.dp, DriveRed.copy(alpha = 0.38f), RoundedCornerShape(20.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("COURSE RECORDING", color = DriveRed, fontWeight = FontWeight.Bold)
                Text(
                    "${state.recordingPointCount} route points",
                    color = DriveMuted
                )
            }
            // The distance is truncated to whole meters, so 152.9 shows as 152 m.
            Text(
                "${state.recordingDistanceMeters.toInt()} m",
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            "Drive the complete route. For a circuit, return close to the place where recording started. For a stage, stop at the desired finish.",
            color = Color.White.copy(alpha = 0.88f)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A saved course needs at least 30 recorded route points.
            Button(
                onClick = onStop,
                enabled = state.recordingPointCount >= 30,
                modifier = Modifier.weight(1f)
            ) {
                saveCourseButtonContent()
            }
            // Discard stays enabled at any point count.
            OutlinedButton(
                onClick = onDiscard,
                modifier = Modifier.weight(1f)
            ) {
                cancelButtonContent()
            }
        }
    }
}

/**
 * Main timing panel for the selected course.
 */
@Composable
private fun TrackLabTimingHero(
    state: TrackLabState,
    course: TrackCourse,
    fullUnlocked: Boolean,
    units: UnitSystem
) {
    // The delta color is muted when there is no delta, green when ahead or level (-0.4 or 0.0),
    // and red when behind (+0.2).
    val color = when {
        state.deltaSeconds == null -> DriveMuted
        state.deltaSeconds <= 0.0 -> DriveGreen
        else -> DriveRed
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(24.dp))
            .border(
                1.dp,
                if (state.mode == TrackLabMode.RUNNING) DriveCyan.copy(alpha = 0.45f) else Color.White.copy(alpha = 0.06f),
                RoundedCornerShape(24.dp)
            )
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        // Armed and running have their own labels; every other mode shows the course type.
        val stateLabel = when (state.mode) {
            TrackLabMode.ARMED -> "WAITING FOR START"
            TrackLabMode.RUNNING -> "CURRENT LAP"
            else -> if (course.type == TrackCourseType.CIRCUIT) "CIRCUIT READY" else "STAGE READY"
        }
        Text(
            stateLabel,
            color = DriveCyan,
            fontWeight = FontWeight.Bold
        )
        Text(
            formatTrackTime(state.currentLapElapsedSeconds),
            color = Color.White,
            fontSize = 62.sp,
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            TrackMiniMetric(
                label = "BEST",
                value = state.bestLapSeconds?.let { formatTrackTime(it) } ?: "—",
                color = DriveGreen,
                modifier = Modifier.weight(1f)
            )
            TrackMiniMetric(
                label = if (fullUnlocked) "LIVE DELTA" else "DELTA",
                value = if (fullUnlocked) state.deltaSeconds?.let { formatTrackDelta(it) } ?: "—" else "FULL",
                color = color,
                modifier = Modifier.weight(1f)
            )
            TrackMiniMetric(
                label = if (fullUnlocked) "SECTOR" else "FREE TRIAL",
                value = if (fullUnlocked) {
                    state.currentSector.toString()
                } else {
                    "${ceil(state.freeTrialRemainingSeconds ?: 60.0).toInt()}s"
                },
                color = if (!fullUnlocked && state.freeTrialExpired) DriveRed else DriveAmber,
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                trackDistanceText(course.lengthMeters, units),
                color = DriveMuted,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                "${(state.currentProgressFraction * 100.0).toInt()}%",
                color = if (state.offCourse) DriveRed else DriveCyan,
                fontWeight = FontWeight.SemiBold
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(state.currentProgressFraction.toFloat().coerceIn(0f, 1f))
                    .height(10.dp)
                    .background(if (state.offCourse) DriveRed else DriveCyan, RoundedCornerShape(20.dp))
            )
        }
    }
}

/**
 * Draws the recorded route fitted into the canvas, with co-driver, progress, start, finish,
 * sector, ghost and runner markers.
 */
@Composable
private fun TrackCourseMap(
    course: TrackCourse,
    runner: TrackMapPoint?,
    ghost: TrackMapPoint?,
    progressMeters: Double,
    coDriverNotes: List<AutoCoDriverNote>,
    fullUnlocked: Boolean,
    modifier: Modifier = Modifier
) {
    val points = course.points
    // The bounding box of the recorded points; an empty list falls back to 0..1 on both axes.
    val minX = points.minOfOrNull { it.x } ?: 0.0
    val maxX = points.maxOfOrNull { it.x } ?: 1.0
    val minY = points.minOfOrNull { it.y } ?: 0.0
    val maxY = points.maxOfOrNull { it.y } ?: 1.0
    // A span of at least 1 avoids dividing by zero below; a route with every x equal to 5 gets
    // width 1, not 0.
    val width = (maxX - minX).coerceAtLeast(1.0)
    val height = (maxY - minY).coerceAtLeast(1.0)
    // Sector markers sit at one and two thirds of the course length (300 m and 600 m for a 900 m
    // course). They are recomputed only when the id or length changes, and distances that
    // pointAtDistance maps to null are dropped.
    val sectorMarkers = remember(course.id, course.lengthMeters) {
        listOf(course.lengthMeters / 3.0, course.lengthMeters * 2.0 / 3.0).mapNotNull {
            TrackLabMath.pointAtDistance(course, it)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(22.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("LIVE COURSE MAP", color = DriveCyan, fontWeight = FontWeight.Bold)
            Text(courseTypeLabel(course.type), color = DriveMuted, fontWeight = FontWeight.SemiBold)
        }
        Canvas(
            modifier = modifier
                .background(DriveBackground, RoundedCornerShape(16.dp))
                .padding(8.dp)
        ) {
            // A 22 dp inner margin keeps markers drawn at the route edge inside the canvas; the
            // usable area never drops below 1 px.
            val padding = 22.dp.toPx()
            val usableWidth = (size.width - padding * 2f).coerceAtLeast(1f)
            val usableHeight = (size.height - padding * 2f).coerceAtLeast(1f)
            // A single scale for both axes keeps the route's shape. Example: a 400 by 100 route in
            // a 300 by 300 usable area gives min(0.75, 3.0) = 0.75, so it is drawn at 300 by 75.
            val scale = minOf(usableWidth / width.toFloat(), usableHeight / height.toFloat())
            val drawHeight = height.toFloat() * scale
            // Both offsets center the scaled route within the full canvas, so leftover space is
            // split evenly on both sides.
            val offsetX = (size.width - width.toFloat() * scale) / 2f
            val offsetY = (size.height - drawHeight) / 2f
            // Course coordinates grow upwards, canvas coordinates grow downwards.
            fun map(point: TrackMapPoint): Offset = Offset(
                (point.x - minX).toFloat() * scale + offsetX,
                offsetY + drawHeight - (point.y - minY).toFloat() * scale
            )

            val path = Path()
            // The polyline follows the recorded order: the first point starts the path and each
            // later point extends it.
            points.forEachIndexed { index, point ->
                val offset = map(point.mapPoint)
                if (index == 0) {
                    path.moveTo(offset.x, offset.y)
                } else {
                    path.lineTo(offset.x, offset.y)
                }
            }
            // A wide faint stroke under a thin cyan one gives the route a soft outline.
            drawPath(path, Color.White.copy(alpha = 0.12f), style = Stroke(width = 10.dp.toPx()))
            drawPath(path, DriveCyan, style = Stroke(width = 3.dp.toPx()))

            // Numbered labels are drawn with a native Paint on the native canvas; the Paint is
            // rebuilt on each draw pass.
            val labelPaint = Paint().apply {
                color = android.graphics.Color.BLACK
                textAlign = Paint.Align.CENTER
                textSize = 9.dp.toPx()
                isFakeBoldText = true
                isAntiAlias = true
            }
            // Ascent is negative and descent positive, so this moves the baseline to center the
            // text vertically on the marker. With ascent -8 and descent 2 the offset is +3 px.
            val textOffset = -(labelPaint.ascent() + labelPaint.descent()) / 2f
            // At most 99 notes are drawn, numbered 1 to 99 by list position. A note whose distance
            // maps to no point is skipped, but the following labels keep their list numbers.
            coDriverNotes.take(99).forEachIndexed { index, note ->
                val point = TrackLabMath.pointAtDistance(course, note.distanceMeters)
                if (point != null) {
                    val center = map(point)
                    drawCircle(Color.Black, radius = 11.dp.toPx(), center = center)
                    drawCircle(DriveAmber, radius = 9.dp.toPx(), center = center)
                    drawContext.canvas.nativeCanvas.drawText(
                        (index + 1).toString(),
                        center.x,
                        center.y + textOffset,
                        labelPaint
                    )
                }
            }

            // The halo follows progress along the route, not the raw car position.
            TrackLabMath.pointAtDistance(course, progressMeters)?.let {
                drawCircle(DriveCyan.copy(alpha = 0.18f), radius = 14.dp.toPx(), center = map(it))
            }

            // The start marker is always drawn at the first recorded point.
            val start = map(course.points.first().mapPoint)
            drawCircle(DriveGreen, radius = 8.dp.toPx(), center = start)
            drawCircle(Color.Black, radius = 3.dp.toPx(), center = start)
            // Only point-to-point courses get a separate finish marker; a circuit ends at its
            // start.
            if (course.type == TrackCourseType.POINT_TO_POINT) {
                val finish = map(course.points.last().mapPoint)
                drawCircle(DriveRed, radius = 8.dp.toPx(), center = finish)
                drawCircle(Color.Black, radius = 3.dp.toPx(), center = finish)
            }

            // Sector markers are drawn only for Full: amber for the first third and green for the
            // second.
            if (fullUnlocked) {
                sectorMarkers.forEachIndexed { index, point ->
                    drawCircle(
                        if (index == 0) DriveAmber else DriveGreen,
                        radius = 6.dp.toPx(),
                        center = map(point)
                    )
                }
            }

            // The ghost is drawn after the course markings so it sits on top: halo, a 32 dp
            // crosshair, a black ring, then an amber disc with a white center.
            ghost?.let {
                val center = map(it)
                val haloRadius = 21.dp.toPx()
                val ringRadius = 11.dp.toPx()
                drawCircle(DriveAmber.copy(alpha = 0.22f), radius = haloRadius, center = center)
                drawLine(
                    DriveAmber.copy(alpha = 0.92f),
                    start = Offset(center.x - 16.dp.toPx(), center.y),
                    end = Offset(center.x + 16.dp.toPx(), center.y),
                    strokeWidth = 2.dp.toPx()
                )
                drawLine(
                    DriveAmber.copy(alpha = 0.92f),
                    start = Offset(center.x, center.y - 16.dp.toPx()),
                    end = Offset(center.x, center.y + 16.dp.toPx()),
                    strokeWidth = 2.dp.toPx()
                )
                drawCircle(Color.Black, radius = ringRadius, center = center)
                drawCircle(DriveAmber, radius = 8.dp.toPx(), center = center)
                drawCircle(Color.White, radius = 3.dp.toPx(), center = center)
            }

            // The runner is drawn last so it stays above every other marker; a non-finite mapped
            // position skips the marker for that frame.
            runner?.let {
                val mapped = map(it)
                if (mapped.x.isFinite() && mapped.y.isFinite()) {
                    // Keep the runner marker inside the canvas even when it leaves the route bounds.
                    val edge = 13.dp.toPx()
                    // coerceAtLeast keeps the upper bound from falling below edge on a canvas
                    // narrower than two edges, where coerceIn would throw.
                    val center = Offset(
                        mapped.x.coerceIn(edge, (size.width - edge).coerceAtLeast(edge)),
                        mapped.y.coerceIn(edge, (size.height - edge).coerceAtLeast(edge))
                    )
                    drawCircle(Color.White.copy(alpha = 0.26f), radius = edge, center = center)
                    drawCircle(Color.White, radius = 6.dp.toPx(), center = center)
                }
            }
        }
        // The legend scrolls sideways when it is wider than the screen. The co-driver entry
        // appears only when notes exist, and the ghost and start entries only for Full.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TrackMapLegend(Color.White, "YOU")
            if (coDriverNotes.isNotEmpty()) {
                TrackCoDriverLegend()
            }
            if (fullUnlocked) {
                TrackMapLegend(DriveAmber, "BEST GHOST")
                TrackMapLegend(DriveGreen, "START")
            }
        }
    }
}

/**
 * A legend sample that copies the amber numbered co-driver marker.
 */
@Composable
private fun TrackCoDriverLegend() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Box(
            modifier = Modifier.size(16.dp).background(DriveAmber, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text("1", color = Color.Black, fontSize = 9.sp, fontWeight = FontWeight.Bold)
        }
        Text("CO-DRIVER CALLS", color = DriveMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * One full-width control per mode.
 */
@Composable
private fun TrackLabControls(
    state: TrackLabState,
    motionActive: Boolean,
    onStart: () -> Unit,
    onCancel: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        when (state.mode) {
            // Arming needs active motion or demo mode.
            TrackLabMode.IDLE -> Button(
                onClick = onStart,
                enabled = motionActive,
                modifier = Modifier.fillMaxWidth()
            ) {
                armCourseButtonContent()
            }

            // While recording, the recording card provides its own controls, so only a 1 dp
            // placeholder is drawn here.
            TrackLabMode.RECORDING_COURSE -> Spacer(Modifier.height(1.dp))

            // Armed and running both call onCancel; they differ only in color and label.
            TrackLabMode.ARMED -> Button(
                onClick = onCancel,
                colors = ButtonDefaults.buttonColors(containerColor = DriveAmber),
                modifier = Modifier.fillMaxWidth()
            ) {
                cancelArmedRunButtonContent()
            }

            TrackLabMode.RUNNING -> Button(
                onClick = onCancel,
                colors = ButtonDefaults.buttonColors(containerColor = DriveRed),
                modifier = Modifier.fillMaxWidth()
            ) {
                stopTrackLabButtonContent()
            }
        }
    }
}

/**
 * Summary of the most recent run; nothing is drawn when there is no last lap.
 */
@Composable
private fun TrackLabLastLapCard(
    state: TrackLabState,
    course: TrackCourse,
    fullUnlocked: Boolean
) {
    val last = state.lastLap ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(20.dp))
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text("LAST RESULT", color = DriveCyan, fontWeight = FontWeight.Bold)
                // The run start time uses the device's short time format.
                Text(
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(last.startedAtMs)),
                    color = DriveMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(
                formatTrackTime(last.durationSeconds),
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Speeds are always shown in MPH and truncated, whatever the unit setting.
            TrackMiniMetric("MAX SPEED", "${last.maxSpeedMph.toInt()} MPH", DriveCyan, Modifier.weight(1f))
            TrackMiniMetric("AVERAGE", "${last.averageSpeedMph.toInt()} MPH", DriveGreen, Modifier.weight(1f))
            // The lap count is the course's stored laps, not something on the last lap.
            TrackMiniMetric("LAPS", "${course.laps.size}", DriveAmber, Modifier.weight(1f))
        }
        if (fullUnlocked) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Sector numbers are 1-based to match lastLapBestSector and lastLapWeakestSector.
                last.sectorTimes.forEachIndexed { index, sector ->
                    val sectorNumber = index + 1
                    val color = when (sectorNumber) {
                        // When the same sector is both best and weakest, green wins because it is
                        // checked first.
                        state.lastLapBestSector -> DriveGreen
                        state.lastLapWeakestSector -> DriveRed
                        else -> DriveCyan
                    }
                    TrackMiniMetric("SECTOR $sectorNumber", formatTrackTime(sector), color, Modifier.width(132.dp))
                }
            }
            state.optimalLapSeconds?.let { optimal ->
                Text(
                    "Optimal lap from your best sectors: ${formatTrackTime(optimal)}",
                    color = DriveAmber,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The message prefers an improvement (negative delta), then the weakest sector, then
            // the plain difference. At exactly 0.0 there is no improvement text, but the color is
            // still green.
            state.lastLapDeltaSeconds?.let { deltaSeconds ->
                val improvement = deltaSeconds < 0.0
                val text =
                    when {
                        improvement -> "Personal-best improvement: ${formatTrackDelta(deltaSeconds)}"
                        state.lastLapWeakestSector != null -> "Largest opportunity: Sector ${state.lastLapWeakestSector}"
                        else -> "Difference to reference: ${formatTrackDelta(deltaSeconds)}"
                    }
                Text(
                    text,
                    color = if (deltaSeconds <= 0.0) DriveGreen else DriveAmber,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Upgrade prompt shown below a selected course in the Free edition.
 */
@Composable
internal fun TrackLabUpgradeCard() {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DriveAmber.copy(alpha = 0.1f), RoundedCornerShape(18.dp))
            .border(1.dp, DriveAmber.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("TRACKLAB FULL", color = DriveAmber, fontWeight = FontWeight.Bold)
        Text(
            "Free Edition includes one saved course and a 60-second TrackLab timing trial each time DriveLab starts. Full unlocks unlimited run time, the brighter ghost marker, live delta, automatic sectors, optimal lap, deeper comparisons, more laps, and a larger course library.",
            color = Color.White.copy(alpha = 0.88f),
            style = MaterialTheme.typography.bodySmall
        )
        Button(
            onClick = { openTrackLabUpgrade(context) },
            modifier = Modifier.fillMaxWidth()
        ) {
            unlockFullButtonContent()
        }
    }
}

/**
 * Lists every saved course with select and delete actions.
 */
@Composable
private fun TrackLabCourseLibrary(
    courses: List<TrackCourse>,
    selectedCourseId: String?,
    units: UnitSystem,
    onSelect: (String) -> Unit,
    onDelete: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrivePanel, RoundedCornerShape(20.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("COURSE LIBRARY", color = DriveCyan, fontWeight = FontWeight.Bold)
        if (courses.isEmpty()) {
            Text("No TrackLab courses have been saved.", color = DriveMuted)
        }
        // The selected row is tinted and bordered in cyan; the others use the plain panel.
        courses.forEach { course ->
            val selected = course.id == selectedCourseId
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (selected) DriveCyan.copy(alpha = 0.08f) else DrivePanel2,
                        RoundedCornerShape(16.dp)
                    )
                    .border(
                        1.dp,
                        if (selected) DriveCyan.copy(alpha = 0.38f) else Color.White.copy(alpha = 0.05f),
                        RoundedCornerShape(16.dp)
                    )
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(course.name, color = Color.White, fontWeight = FontWeight.SemiBold)
                        Text(
                            "${courseTypeLabel(course.type)} • ${trackDistanceText(course.lengthMeters, units)} • ${course.laps.size} laps",
                            color = DriveMuted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    if (selected) {
                        StatusChip("SELECTED", true)
                    }
                }
                // The best and optimal line appears only once the course has a best lap; a missing
                // optimal shows a dash.
                course.bestLap?.let { best ->
                    val optimal = course.optimalLapSeconds?.let(::formatTrackTime) ?: "—"
                    Text(
                        "Best ${formatTrackTime(best.durationSeconds)} • Optimal ${optimal}",
                        color = DriveGreen,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Selecting is offered even on the active course and calls onSelect again.
                    OutlinedButton(
                        onClick = { onSelect(course.id) },
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(if (selected) "ACTIVE" else "SELECT")
                    }
                    // Delete calls onDelete at once, with no confirmation step.
                    TextButton(
                        onClick = { onDelete(course.id) }
                    ) {
                        deleteButtonContent()
                    }
                }
            }
        }
    }
}

/**
 * A colored dot with a small muted label.
 */
@Composable
private fun TrackMapLegend(color: Color, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Text(text, color = DriveMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Label and value are limited to one line each so metrics in a row keep the same height.
 */
@Composable
private fun TrackMiniMetric(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(DrivePanel2, RoundedCornerShape(14.dp))
            .padding(horizontal = 10.dp, vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(label, color = DriveMuted, maxLines = 1, style = MaterialTheme.typography.labelSmall)
        Text(
            value,
            color = color,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * The default course name uses the current date and time in the device locale's short format.
 */
private fun defaultTrackCourseName(): String {
    val formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
    return "TrackLab ${formatter.format(Date())}"
}

internal fun courseTypeLabel(type: TrackCourseType): String = when (type) {
    TrackCourseType.CIRCUIT -> "CIRCUIT"
    TrackCourseType.POINT_TO_POINT -> "POINT TO POINT"
}

/**
 * Non-finite or non-positive times show as 0:00.000.
 */
private fun formatTrackTime(seconds: Double): String {
    if (!seconds.isFinite() || seconds <= 0.0) {
        return "0:00.000"
    }
    val minutes = (seconds / 60.0).toInt()
    val remainingSeconds = seconds - minutes * 60.0
    // Whole minutes, then seconds padded to six characters: 75.4321 gives 1:15.432 and 5.2 gives
    // 0:05.200.
    return String.format(Locale.US, "%d:%06.3f", minutes, remainingSeconds)
}

/**
 * The sign is always shown: -0.4 gives -0.400 and 1.25 gives +1.250.
 */
private fun formatTrackDelta(seconds: Double): String =
    String.format(Locale.US, "%+.3f", seconds)

/**
 * Formats a distance in the chosen units; null units fall back to MPH.
 */
private fun trackDistanceText(
    meters: Double,
    units: UnitSystem?
): String {
    val activeUnits = units ?: UnitSystem.MPH
    if (activeUnits == UnitSystem.MPH) {
        val miles = meters / 1_609.344
        // Below a quarter mile (about 402 m) the distance is shown in whole feet, so 300 m gives
        // 984 ft; 1000 m gives 0.62 mi.
        return if (miles >= 0.25) {
            String.format(Locale.US, "%.2f mi", miles)
        } else {
            "${(meters * 3.28084).toInt()} ft"
        }
    }
    // Any non-MPH unit is shown in metric: kilometers to two decimals from 1000 m up, whole
    // truncated meters below that.
    return if (meters >= 1_000.0) {
        String.format(Locale.US, "%.2f km", meters / 1_000.0)
    } else {
        "${meters.toInt()} m"
    }
}

/**
 * Opens the payment address with an ACTION_VIEW intent in whichever app handles it.
 */
private fun openTrackLabUpgrade(context: Context) {
    val paymentUrl = "https://www.paypal.com/ncp/payment/YOUR_PAYMENT_LINK_ID"
    val url = if (paymentUrl.isBlank()) "https://store.example/go/buy" else paymentUrl
    // runCatching swallows a failed launch, such as ActivityNotFoundException when no app can open
    // the address, so the tap does nothing instead of crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
