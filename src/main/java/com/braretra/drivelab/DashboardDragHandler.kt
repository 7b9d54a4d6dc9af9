/*
 * Handles drag gestures that reorder one dashboard section, identified by id, inside a shared
 * SnapshotStateList. Vertical movement builds up in dragOffset. Once the offset passes a
 * threshold, the section swaps with its neighbour and the offset is rebased by one section height.
 * onOrderChanged receives the order only when a drag ends; a cancel just clears the flag and the
 * offset and leaves localOrder as it is.
 */
package com.braretra.drivelab

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DashboardDragHandler (private val dragging: androidx.compose.runtime.MutableState<Boolean>, private val onOrderChanged: (List<String>) -> Unit, private val localOrder: SnapshotStateList<String>, private val dragOffset: androidx.compose.runtime.MutableState<Float>, private val id: String, private val heightPx: androidx.compose.runtime.MutableFloatState, ) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { dragging.value = true },
            onDragEnd = {
                dragging.value = false
                dragOffset.value = 0f
                onOrderChanged(localOrder.toList())
            },
            onDragCancel = { dragging.value = false; dragOffset.value = 0f },
            onDrag = { change, dragAmount ->
                change.consume()
                dragOffset.value += dragAmount.y
                val current = localOrder.indexOf(id)
                // Move the section once it has been dragged past 42% of its height.
                val threshold = heightPx.floatValue * 0.42f
                if (dragOffset.value > threshold && current in 0 until localOrder.lastIndex) {
                    // Example: heightPx 100 gives a threshold of 42, and an offset of 45 moves the
                    // section down one slot and leaves the offset at -55, measured from the new
                    // slot.
                    localOrder.add(current + 1, localOrder.removeAt(current))
                    dragOffset.value -= heightPx.floatValue
                } else if (dragOffset.value < -threshold && current > 0) {
                    // The last section cannot move down and the first cannot move up, because of
                    // the bounds on current.
                    localOrder.add(current - 1, localOrder.removeAt(current))
                    dragOffset.value += heightPx.floatValue
                }
            }
        )
    }
}
