/*
 * Packs a fixed caseId and two captured values into one single-argument function whose invoke runs
 * the branch that caseId selects. Several branches draw into a draw scope (0, 8, 9, 15). Several
 * register something and return a DisposeCallback over the same pair (1, 5, 26, 28). Others fold a
 * hit into a shared Ref.BooleanRef (10, 11), write computed values into state holders (6, 13), or
 * place a measured child (24, 25). Case 14 builds a case 15 instance itself, so one call can yield
 * another SwitchLambda. Captures are cast back per branch and must be supplied in the order that
 * branch reads them.
 */
package app.compose

import android.view.View
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import n0.k3_2
import n0.l4_2
import n0.n4_2
import q.d3_2

class SwitchLambda(
    @JvmField val caseId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {

    constructor(owner: n4_2, first: m.q0_2, second: q0.z0_2) : this(13, first, second)

    override fun invoke(arg: Any?): Any? {
        when (caseId) {
            0 -> {
                val textState = first as EditorState
                val brush = second as n1.o_2
                val drawScope = arg as g2.i0_2
                drawScope.a()
                // The fill is drawn when either highlight flag is true and skipped when both are
                // false; the flags are read at draw time.
                if (textState.primaryHighlight.value as Boolean || textState.secondaryHighlight.value as Boolean) {
                    p1.d_2.S(drawScope, brush, 0L, 0L, 0.0f, null, 126)
                }
                return Unit
            }
            1 -> {
                val state = first as q0.z0_2
                val interactionSource = second as r.j_2
                // No registration happens here; the branch only returns a DisposeCallback with
                // code 0 over the same state and interaction source.
                return DisposeCallback(0, state, interactionSource)
            }
            2 -> {
                val handlerContext = first as i5.d_2
                val callback = second as b.o_2
                handlerContext.f.removeCallbacks(callback)
                return Unit
            }
            3 -> {
                val onDismiss = first as () -> Any?
                val shouldClose = second as (() -> Any?)?
                val dialog = arg as d0.g_2
                onDismiss.invoke()
                // onDismiss always runs first. The dialog then closes when no shouldClose check
                // was given or when that check returns true, and the check's result must be a
                // Boolean.
                if (shouldClose == null || shouldClose.invoke() as Boolean) {
                    dialog.close()
                }
                return Unit
            }
            4 -> {
                val scope = first as h5.v_2
                val holder = second as m.u0_2
                h5.y_2.p(scope, null, m.s0_2(holder, null), 1)
                return m.t0_2()
            }
            5 -> {
                val holder = first as m.u0_2
                val item = second as m.q0_2
                // The item is added before the DisposeCallback with code 1 is built over the same
                // holder and item, so each addition comes paired with its own disposer.
                holder.g.add(item)
                return DisposeCallback(1, holder, item)
            }
            6 -> {
                val stateHolder = first as o0.j_2
                val previous = second as t.r1_2
                val current = arg as t.r1_2
                // Each call replaces the stored value with a t.b0_2 that pairs the captured
                // previous value with the new one in arg.
                stateHolder.a.value = t.b0_2(previous, current)
                return Unit
            }
            7 -> {
                val interactionSource = first as r.j_2
                val interaction = second as r.k_2
                interactionSource.c(interaction)
                return Unit
            }
            8 -> {
                val modifier = first as n1.i_2
                val brush = second as n1.o_2
                val drawScope = arg as g2.i0_2
                drawScope.a()
                p1.d_2.K(drawScope, modifier, brush, 0.0f, null, 60)
                return Unit
            }
            9 -> {
                val holder = first as n1.e0_2
                val brush = second as n1.o_2
                val drawScope = arg as g2.i0_2
                drawScope.a()
                // This is the same drawing call as case 8, except that the first value is read
                // from holder.f at draw time.
                p1.d_2.K(drawScope, holder.f, brush, 0.0f, null, 60)
                return Unit
            }
            10 -> {
                val target = first as x1.b_2
                val flag = second as Ref.BooleanRef
                val found = (arg as o.j0_2).y0(target)
                // The flag is sticky: once any call finds a hit it stays true, and that call and
                // every later one return false. For found values false, false, true, false the
                // returns are true, true, false, false. Case 11 follows the same logic using L
                // instead of y0.
                val result = flag.element || found
                flag.element = result
                return !result
            }
            11 -> {
                val target = first as a2.z_2
                val flag = second as Ref.BooleanRef
                val found = (arg as o.j0_2).L(target)
                val result = flag.element || found
                flag.element = result
                return !result
            }
            12 -> {
                val interactionSource = first as r.j_2
                val interaction = second as r.h_2
                interactionSource.c(interaction)
                return Unit
            }
            13 -> {
                val scaleState = first as q0.o2_2
                val target = second as q0.z0_2
                val offset = arg as m1.e_2
                val scale = (scaleState.value as Number).toFloat()
                // x comes from the upper 32 bits and y from the lower 32, each multiplied by
                // scale; offset (10, 4) with scale 1.5 gives (15, 6), repacked in the same layout.
                val x = Float.fromBits((offset.a_3 shr 32).toInt()) * scale
                val y = Float.fromBits((offset.a_3 and 0xffffffffL).toInt()) * scale
                // Only write the state when the scaled offset actually changed.
                if (Float.fromBits(((target.value as m1.e_2).a_3 shr 32).toInt()) != x
                    || Float.fromBits(((target.value as m1.e_2).a_3 and 0xffffffffL).toInt()) != y
                ) {
                    val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
                    target.value = m1.e_2(packed)
                }
                return Unit
            }
            14 -> {
                val shape = first as n1.l0_2
                val colorSource = second as l4_2
                val cacheScope = arg as k1.c_2
                // The outline is computed once here, from the size, layout direction and
                // cacheScope. It is captured by the case 15 instance handed to cacheScope.a, so
                // drawing never calls shape.a again.
                val outline = shape.a(cacheScope.d.e(), cacheScope.d.layoutDirection, cacheScope)
                val drawLambda = SwitchLambda(15, outline, colorSource)
                return cacheScope.a(a2.p0_2(15, drawLambda))
            }
            15 -> {
                val outline = first as n1.y_2
                val colorSource = second as l4_2
                // The outline stays fixed, but colorSource.a() is read on each call, so colour
                // changes take effect without rebuilding the outline.
                n1.y_2.k(arg as p1.d_2, outline, colorSource.a())
                return Unit
            }
            16 -> {
                val owner = first as q.a_2
                val listener = second as q.g_2
                owner.a.j(listener)
                return Unit
            }
            17 -> {
                val target = first as k3_2
                val node = second as q.r0_2
                val delta = (arg as q.u_2).a
                val scaled: Long
                // node.R selects -1 or 1 as the first argument to m1.b_2.f. The orientation then
                // decides which half of the result is read: the lower 32 bits for Vertical and the
                // upper 32 bits otherwise.
                if (node.R) {
                    scaled = m1.b_2.f(-1.0f, delta)
                } else {
                    scaled = m1.b_2.f(1.0f, delta)
                }
                val orientation = node.N
                val axisValue = Float.fromBits(
                    (if (orientation == q.n1_2.Vertical) scaled and 0xffffffffL else scaled shr 32).toInt()
                )
                target.a.a(axisValue)
                return Unit
            }
            18 -> {
                val handler = first as q.l2_2
                val logic = second as q.n2_2
                val sample = arg as q.u_2
                // sample.b picks the sign. The delta goes through m1.b_2.a with 1 for Horizontal
                // and 2 for any other orientation, and m1.b_2.f then combines it with the sign.
                val sign = if (sample.b) -1.0f else 1.0f
                val delta = sample.a
                handler.a(
                    1,
                    m1.b_2.f(
                        sign,
                        if (logic.d == q.n1_2.Horizontal) m1.b_2.a(delta, 0.0f, 1) else m1.b_2.a(delta, 0.0f, 2)
                    )
                )
                return Unit
            }
            19 -> {
                val holder = first as d3_2
                val consumer = second as (Any?) -> Any?
                val pending = holder.e
                // holder.e is reset before the consumer is invoked, so each pending amount is
                // handed over once, and any value stored into holder.e during the consumer call is
                // kept.
                holder.e = 0.0f
                consumer.invoke(pending)
                return Unit
            }
            20 -> {
                val tracker = first as q0.w0_2
                val scope = second as j5.r_2
                tracker.c.add(q0.t0_2(arg, scope))
                return Unit
            }
            21 -> {
                val keys = first as Set<*>
                val tracker = second as q0.w0_2
                // Args not in keys are ignored. A found value is either a single j5.r_2, handled
                // directly, or a j.l0_2 whose slots are scanned below.
                if (keys.contains(arg)) {
                    val map = tracker.b
                    val target = tracker.d
                    val value = map.g(arg)
                    if (value != null) {
                        if (value is j.l0_2) {
                            val elements = value.b
                            val metadata = value.a
                            val lastIndex = metadata.size - 2
                            if (lastIndex >= 0) {
                                var groupIndex = 0
                                // Walk the packed metadata words and visit every occupied slot.
                                while (true) {
                                    var slots = metadata[groupIndex]
                                    if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                                        // slotCount is 8 for every group before lastIndex and 7 at
                                        // lastIndex. With lastIndex 2 at group 0, (0 - 2).inv() is
                                        // 1, which shifts to 0. At group 2, 0.inv() is -1, which
                                        // shifts to 1.
                                        val slotCount = 8 - ((groupIndex - lastIndex).inv() ushr 31)
                                        for (slotIndex in 0 until slotCount) {
                                            // When a slot's low byte is below 128, its element at
                                            // index groupIndex * 8 + slotIndex goes to target.a.
                                            // The word then shifts right by one byte for the next
                                            // slot.
                                            if ((slots and 0xffL) < 128L) {
                                                target.a(elements[(groupIndex shl 3) + slotIndex] as j5.r_2)
                                            }
                                            slots = slots shr 8
                                        }
                                        if (slotCount != 8) {
                                            break
                                        }
                                    }
                                    // Groups that fail the test above are skipped whole, and this
                                    // check ends the loop at lastIndex; a short group ends it
                                    // earlier through the break above.
                                    if (groupIndex == lastIndex) {
                                        break
                                    }
                                    groupIndex++
                                }
                            }
                        } else {
                            target.a(value as j5.r_2)
                        }
                    }
                }
                return Unit
            }
            22 -> {
                val receiver = first as q0.p_2
                val observed = second as j.l0_2?
                receiver.z(arg)
                if (observed != null) {
                    observed.a(arg)
                }
                return Unit
            }
            23 -> {
                val recomposer = first as q0.y1_2
                val cause = second as Throwable?
                val error = arg as Throwable?
                synchronized(recomposer.c) {
                    // Under the lock on recomposer.c, error is attached to cause as suppressed
                    // only when both exist and error is not a CancellationException. The stored
                    // cause and the ShutDown transition are then set together.
                    if (cause != null && error != null && error !is CancellationException) {
                        cause.addSuppressed(error)
                    }
                    recomposer.e = cause
                    recomposer.u.i(null, q0.v1_2.ShutDown)
                }
                return Unit
            }
            24 -> {
                val node = first as t.v0_2
                val placeable = second as e2.e1_2
                val placementScope = arg as e2.d1_2
                // node.r is evaluated against the placement scope on each call. Its packed result
                // gives x from the upper 32 bits and y from the lower 32 as Ints, and node.s picks
                // which placement call uses them.
                val offset = (node.r.invoke(placementScope) as d3.j_2).a
                if (node.s) {
                    e2.d1_2.n(placementScope, placeable, (offset shr 32).toInt(), (offset and 0xffffffffL).toInt())
                } else {
                    e2.d1_2.p(placementScope, placeable, (offset shr 32).toInt(), (offset and 0xffffffffL).toInt(), null, 12)
                }
                return Unit
            }
            25 -> {
                val node = first as t.x0_2
                val placeable = second as e2.e1_2
                val placementScope = arg as e2.d1_2
                // node.v chooses the placement call, and in both cases node.r and node.s are
                // converted through placementScope.U.
                if (node.v) {
                    e2.d1_2.l(placementScope, placeable, placementScope.U(node.r), placementScope.U(node.s))
                } else {
                    e2.d1_2.i(placementScope, placeable, placementScope.U(node.r), placementScope.U(node.s))
                }
                return Unit
            }
            26 -> {
                val holder = first as t.s1_2
                val view = second as View
                holder.a(view)
                return DisposeCallback(2, holder, view)
            }
            27 -> {
                val node = first as w.d_2
                val request = second as w.e_2
                val handle = node.r
                // The handle is released and cleared, and the continuation is resumed with Unit
                // and cleared, so a repeated call finds both null and does nothing.
                if (handle != null) {
                    handle.b()
                }
                node.r = null
                val continuation = request.b
                if (continuation != null) {
                    continuation.O(Unit)
                }
                request.b = null
                return Unit
            }
            28 -> {
                val holder = first as w.m0_2
                val key = second
                holder.f.i(key)
                return DisposeCallback(3, holder, key)
            }
            else -> {
                val registry = first as d1.f_2
                val entry = second as d1.e_2
                // The default branch, reached by any caseId outside 0 to 28, builds a new w.m0_2
                // from the captured registry and entry plus the Map in arg; any other arg type
                // throws ClassCastException.
                return w.m0_2(registry, arg as Map<*, *>, entry)
            }
        }
    }
}
