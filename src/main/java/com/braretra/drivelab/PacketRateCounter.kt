/*
 * Counts timestamps within the last second. Both add and rate drop entries more than 1000 ms older
 * than the given time, under a shared lock.
 */
package com.braretra.drivelab

import java.util.ArrayDeque

internal class PacketRateCounter {
    private val timestamps = ArrayDeque<Long>()

    @Synchronized
    fun add(timestampMs: Long) {
        timestamps.addLast(timestampMs)
        prune(timestampMs)
    }

    @Synchronized
    fun rate(nowMs: Long): Int {
        prune(nowMs)
        return timestamps.size
    }

    private fun prune(nowMs: Long) {
        // An entry exactly 1000 ms old is kept. Removal stops at the first newer entry.
        while (timestamps.isNotEmpty() && nowMs - timestamps.first() > 1_000L) {
            timestamps.removeFirst()
        }
    }
}
