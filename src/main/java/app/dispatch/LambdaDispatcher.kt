/*
 * Packs many small zero-argument callbacks into one function object: each instance captures three
 * values and an integer kind, and invoke casts the values to the types that kind expects before
 * running that kind's body. Kinds 1 to 6 pass the values to top-level functions, while the other
 * kinds work inline on an atomic counter, a queue of pending requests, composer fields, item lists
 * and a key-to-index map. Each call to invoke reruns the chosen body on the same captured objects.
 */
package app.dispatch

import app.dispatch.a_2
import app.dispatch.c_2
import app.dispatch.d_2
import ui.pointer.e_2
import android.content.Context
import android.content.SharedPreferences
import com.braretra.drivelab.AppSettings
import com.braretra.drivelab.CompletedDriveSession
import com.braretra.drivelab.DriveLabViewModel
import com.braretra.drivelab.SessionSummary
import com.braretra.drivelab.handleCompletedSession
import com.braretra.drivelab.handleSessionSummary
import com.braretra.drivelab.onLicenseAction
import com.braretra.drivelab.onSettingsAction
import com.braretra.drivelab.refreshUpdateStates
import com.braretra.drivelab.updateDriveLabStates
import e1.y_2
import g2.j1_2
import j.c0_2
import j.o0_2
import q.d3_2
import q0.f0_2
import q0.s0_2
import q0.w_2
import q0.z0_2
import u0.k0_2
import w.z_2

/**
 * Runs one of several merged zero-argument callbacks, selected by [kind], on the three captured values.
 */
class LambdaDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : () -> Any? {

    /**
     * Fixes kind 8, so invoke treats the three stored values as composer, scope and group; extra
     * is not stored.
     */
    constructor(composer: f0_2, scope: u0.a_2, group: t0.g_2, extra: s0_2) : this(composer, scope, group, 8)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val task = first as c_2
            val holder = second as d_2
            val expected = third as kotlin.jvm.internal.u_2
            // task.a() runs before the counter update, so the decrement happens only after that
            // call returns normally.
            task.a()
            // With expectedTag 3 and current (3 shl 27) + 5, bits 27..30 give 3, so 402653189
            // becomes 402653188; with tag 2 the same value is written back unchanged. A failed
            // compareAndSet means another thread changed the counter, so the loop rereads and
            // retries.
            val counter = holder.f as a_2
            val expectedTag = expected.d
            var current: Int
            // Decrement only while the tag stored in bits 27..30 still matches the expected one.
            do {
                current = counter.get()
            } while (!counter.compareAndSet(current, if ((current ushr 27 and 0xf) == expectedTag) current - 1 else current))
            Unit
        }
        // Kinds 1 to 6 only cast the captured values in the order each function takes them; values
        // of other types fail with ClassCastException.
        1 -> handleCompletedSession(first as CompletedDriveSession, second as AppSettings, third as Context)
        2 -> handleSessionSummary(first as CompletedDriveSession, second as Context, third as SessionSummary)
        3 -> onSettingsAction(first as Context, second as String, third as AppSettings)
        4 -> updateDriveLabStates(first as DriveLabViewModel, second as z0_2, third as z0_2)
        5 -> onLicenseAction(first as (Any?) -> Unit, second as z0_2, third as z0_2)
        6 -> refreshUpdateStates(first as SharedPreferences, second as z0_2, third as z0_2)
        7 -> {
            val node = first as q.i_2
            val target = second as d3_2
            val request = third as q.d_2
            val requests = node.v
            // Pops requests from the end of the vector while their bounds are null or N0 accepts
            // them. It stops at an empty vector or at the first request whose non-null bounds N0
            // rejects, leaving that request queued.
            while (true) {
                val vector = requests.a
                var size = vector.f
                if (size == 0) {
                    break
                }
                if (size == 0) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                size--
                val bounds = (vector.d[size] as q.g_2).a.invoke() as m1.c_2?
                if (if (bounds == null) false else !q.i_2.N0(node, bounds, 0L, 0L, 3)) {
                    break
                }
                val pending = requests.a
                (pending.k(pending.f - 1) as q.g_2).b.resumeWith(Result.success(Unit))
            }
            // The flag is cleared only when node.u yields non-null bounds that N0 accepts;
            // otherwise it stays set for a later call.
            if (node.w) {
                val bounds = node.u.invoke() as m1.c_2?
                if (bounds != null && q.i_2.N0(node, bounds, 0L, 0L, 3)) {
                    node.w = false
                }
            }
            target.e = q.i_2.L0(node, request, 0L)
            Unit
        }
        8 -> {
            val composer = first as f0_2
            val scope = second as u0.a_2
            val group = third as t0.g_2
            // Five values are saved before being overwritten: tracker.b, composer.G, composer.o,
            // composer.v and tracker.e. The nested finally blocks put them back innermost first,
            // so every exit restores them.
            val tracker = composer.M
            val previousScope = tracker.b
            try {
                tracker.b = scope
                val previousGroup = composer.G
                val previousOffsets = composer.o
                val previousMap = composer.v
                // o and v are cleared for the duration of the group switch and restored with G.
                composer.o = null
                composer.v = null
                try {
                    composer.G = group
                    val previousFlag = tracker.e
                    try {
                        tracker.e = false
                        // Always fails here; the finally blocks restore the saved state.
                        throw NullPointerException()
                    } finally {
                        tracker.e = previousFlag
                    }
                } finally {
                    composer.G = previousGroup
                    composer.o = previousOffsets
                    composer.v = previousMap
                }
            } finally {
                tracker.b = previousScope
            }
        }
        9 -> {
            val anchor = first as t0.b_2?
            val layout = second as t0.k_2
            val provider = third as k0_2
            if (anchor != null) {
                // Runs only with a non-null anchor; offset is then read after this call, so it
                // reflects any change it made.
                layout.a(layout.c(anchor) - layout.t)
            }
            val offset = layout.t
            var key: Int? = null
            val items = b5.a_2.o(layout, null, offset, null)
            val firstItem = o4.l_2.p0(items) as f1.c_2?
            if (firstItem != null) {
                key = firstItem.c
            }
            // key stays null when the item list is empty, and provider.d is still called with
            // null.
            var extraItems = provider.d(key)
            if (key != null && !extraItems.isEmpty()) {
                // Only with a key and a non-empty list is the last extra item rebuilt with its a
                // and b fields plus key, then joined via t0 with the result of f0.
                val lastItem = o4.l_2.i0(extraItems) as f1.c_2
                val rest = o4.l_2.f0(extraItems)
                extraItems = o4.l_2.t0(n2.i_2.F(f1.c_2(lastItem.a, lastItem.b, key)), rest)
            }
            val merged = o4.l_2.t0(items, extraItems)
            val flag = provider.k()
            f1.a_2(merged, flag)
        }
        10 -> {
            val providerState = first as w_2
            val state = second as v.s_2
            val prefetch = third as v.d_2
            val provider = providerState.getValue() as v.h_2
            val range = (state.e.e as z_2).getValue() as c5.d_2
            val keyIndexMap = y_2()
            val intervals = provider.a
            val rangeFirst = range.d
            if (rangeFirst < 0) {
                s.b_2.c("negative nearestRange.first")
            }
            // The upper bound is clamped to the last interval index; with range 5..20 and 12 items
            // it becomes 11, giving seven slots that start at offset 5.
            val rangeLast = Math.min(range.e, intervals.a - 1)
            if (rangeLast < rangeFirst) {
                // An empty range leaves a zero-length key array, offset 0 and the o0_2.a map.
                keyIndexMap.b_3 = o0_2.a
                keyIndexMap.c = arrayOfNulls<Any>(0)
                keyIndexMap.a = 0
            } else {
                val size = rangeLast - rangeFirst + 1
                keyIndexMap.c = arrayOfNulls<Any>(size)
                keyIndexMap.a = rangeFirst
                val map = c0_2(size)
                val vector = intervals.b_3 as r0.b_2
                if (rangeFirst < 0 || rangeFirst >= intervals.a) {
                    s.b_2.e("Index $rangeFirst, size ${intervals.a}")
                }
                if (rangeLast < 0 || rangeLast >= intervals.a) {
                    s.b_2.e("Index $rangeLast, size ${intervals.a}")
                }
                if (rangeLast < rangeFirst) {
                    s.b_2.a("toIndex ($rangeLast) should be not smaller than fromIndex ($rangeFirst)")
                }
                var intervalIndex = w.l_2.e(rangeFirst, vector)
                var intervalStart = (vector.d[intervalIndex] as w.i_2).a
                // Walks intervals from the one containing rangeFirst until one starts past
                // rangeLast. An interval starting at 8 with length 10 clamps to 8..11 in the
                // example, and its key factory receives local indices 0..3.
                while (intervalStart <= rangeLast) {
                    val interval = vector.d[intervalIndex] as w.i_2
                    val keyFactory = interval.c.a as ((Int) -> Any?)?
                    val start = interval.a
                    var index = Math.max(rangeFirst, start)
                    val end = Math.min(rangeLast, interval.b + start - 1)
                    if (index <= end) {
                        while (true) {
                            // Without a key factory, w.g_2 builds the key from the absolute index.
                            val itemKey = keyFactory?.invoke(index - start) ?: w.g_2(index)
                            map.g(index, itemKey)
                            (keyIndexMap.c as Array<Any?>)[index - keyIndexMap.a] = itemKey
                            if (index == end) {
                                break
                            }
                            index++
                        }
                    }
                    intervalStart += interval.b
                    intervalIndex++
                }
                keyIndexMap.b_3 = map
            }
            v.j_2(state, provider, prefetch, keyIndexMap)
        }
        else -> {
            // Handles every kind not listed above; a null rect from L0 makes the callback return
            // null.
            val node = first as x.h_2
            val rect = x.h_2.L0(node, second as j1_2, third as e_2)
            val result: m1.c_2?
            if (rect != null) {
                val responder = node.r
                // A message is reported when responder.x equals q.j_2.a.
                if (d3.l_2.a(responder.x, q.j_2.a)) {
                    s.b_2.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                // Flipping both sign bits negates the two packed float components.
                result = rect.i(responder.P0(rect, responder.M0(), 0L) xor 0x8000000080000000uL.toLong())
            } else {
                result = null
            }
            result
        }
    }
}
