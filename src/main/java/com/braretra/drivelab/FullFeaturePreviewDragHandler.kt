/*
 * Tracks one pointer per gesture in the initial pass, so it sees events before descendant handlers
 * do, and on release consumes the up only for short taps.
 */
package com.braretra.drivelab

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

// Watches each gesture in the initial pass and consumes the release of a tap
// whose total movement stayed below the touch slop.
internal object FullFeaturePreviewDragHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Starts tracking even if the down was already consumed.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            var distance = 0f
            while (true) {
                val event = awaitPointerEvent(pass = PointerEventPass.Initial)
                // If the tracked pointer is gone, the gesture ends with nothing consumed.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val positionChange = change.positionChange()
                // Sums per-event moves as |x|+|y|, so moves (3,-4) then (-2,1) total 10.
                distance += abs(positionChange.y) + abs(positionChange.x)
                if (change.pressed) continue
                if (distance < viewConfiguration.touchSlop) change.consume()
                break
            }
        }
    }
}
