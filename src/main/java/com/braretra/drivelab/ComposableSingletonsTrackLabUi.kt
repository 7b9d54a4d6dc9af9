/*
 * Holds the fixed pieces of the TrackLab screen: two notices, an upgrade card and a how-it-works
 * block for lazy list items, plus a course name label and several RowScope labels. Each piece is a
 * private composable wrapped in an internal top-level lambda, so callers pass ready-made content
 * to a slot. No state is held here; each function only renders its text or delegates to
 * TrackLabNotice, TrackLabUpgradeCard or TrackLabHowItWorks.
 */
package com.braretra.drivelab

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color

/**
 * The LazyItemScope receiver is unused; it only lets this call stand as the content of a lazy list
 * item.
 */
@Composable private fun LazyItemScope.upgradeCardItem() { TrackLabUpgradeCard() }

@Composable private fun LazyItemScope.motionSimNotice() {
    // Uses the same DriveAmber accent as the trial-complete notice, so both warnings look alike.
    TrackLabNotice("MOTIONSIM POSITION REQUIRED", "TrackLab uses BeamNG MotionSim position data to record a route, map the car, detect the start and finish, calculate sectors, and build the ghost lap.", DriveAmber)
}

@Composable private fun LazyItemScope.howItWorksItem() { TrackLabHowItWorks() }

/**
 * The 60-second limit appears only inside this fixed string and is read from no value, so the text
 * must be kept in step with the real limit by hand.
 */
@Composable private fun LazyItemScope.trialCompleteNotice() {
    TrackLabNotice("FREE TRACKLAB TRIAL COMPLETE", "The 60-second timing preview has ended for this app session. Full Edition removes the time limit and unlocks live delta, sectors, optimal lap, and the ghost marker.", DriveAmber)
}

@Composable private fun RowScope.getFullEditionButton() { Text("GET DRIVELAB FULL") }

@Composable private fun courseNameField() { Text("Course name") }

@Composable private fun RowScope.armCourseButton() { Text("ARM COURSE") }

@Composable private fun RowScope.stopTrackLabButton() { Text("STOP TRACKLAB") }

/**
 * This label is black on the amber button, and DELETE uses DriveRed. The other labels keep the
 * slot's default content colour.
 */
@Composable private fun RowScope.cancelArmedRunButton() { Text("CANCEL ARMED RUN", color = Color.Black) }

@Composable private fun RowScope.recordNewCourseButton() { Text("RECORD NEW COURSE") }

@Composable private fun RowScope.unlockFullButton() { Text("UNLOCK TRACKLAB FULL") }

@Composable private fun RowScope.saveCourseButton() { Text("SAVE COURSE") }

@Composable private fun RowScope.cancelButton() { Text("CANCEL") }

@Composable private fun RowScope.deleteButton() { Text("DELETE", color = DriveRed) }

/**
 * Each top-level val is set once, so every recomposition gets the same lambda instance. The
 * receiver type of each val must match the slot it is passed to.
 */
internal val upgradeCardItemContent: @Composable LazyItemScope.() -> Unit = { upgradeCardItem() }
internal val motionSimNoticeContent: @Composable LazyItemScope.() -> Unit = { motionSimNotice() }
internal val howItWorksItemContent: @Composable LazyItemScope.() -> Unit = { howItWorksItem() }
internal val trialCompleteNoticeContent: @Composable LazyItemScope.() -> Unit = { trialCompleteNotice() }
internal val getFullEditionButtonContent: @Composable RowScope.() -> Unit = { getFullEditionButton() }
internal val courseNameFieldContent: @Composable () -> Unit = { courseNameField() }
internal val armCourseButtonContent: @Composable RowScope.() -> Unit = { armCourseButton() }
internal val stopTrackLabButtonContent: @Composable RowScope.() -> Unit = { stopTrackLabButton() }
internal val cancelArmedRunButtonContent: @Composable RowScope.() -> Unit = { cancelArmedRunButton() }
internal val recordNewCourseButtonContent: @Composable RowScope.() -> Unit = { recordNewCourseButton() }
internal val unlockFullButtonContent: @Composable RowScope.() -> Unit = { unlockFullButton() }
internal val saveCourseButtonContent: @Composable RowScope.() -> Unit = { saveCourseButton() }
internal val cancelButtonContent: @Composable RowScope.() -> Unit = { cancelButton() }
internal val deleteButtonContent: @Composable RowScope.() -> Unit = { deleteButton() }
