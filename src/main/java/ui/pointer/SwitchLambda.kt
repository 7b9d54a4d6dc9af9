/*
 * A one-argument function object whose invoke casts its argument and payload to the types the body
 * for kind expects, then runs that body. There are 24 numbered bodies (0 to 23) and one fallback.
 * They share no state beyond the two fields, except branch 8's flag held on h2.t1_2. A kind whose
 * casts do not match the actual argument or payload throws ClassCastException. Most bodies return
 * Unit; branches 2 and 22 return true, and the rest return a computed value or string.
 */
package ui.pointer

import android.content.res.Resources
import android.graphics.Rect
import android.os.CancellationSignal
import kotlin.jvm.internal.Lambda

/**
 * Function object shared by several call sites: [kind] selects the body that [invoke] runs and
 * [payload] holds the value that body captured.
 */
public class SwitchLambda(@JvmField val kind: Int, @JvmField val payload: Any?) :
    Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Any kind above 23 or below 0 falls into the else branch rather than failing.
     */
    override fun invoke(arg: Any?): Any? {
        val kind = this.kind
        val unit = Unit
        val input: Any? = arg
        val captured: Any? = payload
        when (kind) {
            0 -> {
                val cause: Throwable? = input as Throwable?
                val waiter = captured as a2.o0_2
                // The cause, possibly null, goes to the stored continuation once; f is then
                // cleared, so a repeated call with the same payload reaches nothing.
                val continuation = waiter.f
                if (continuation != null) {
                    continuation.l(cause)
                }
                waiter.f = null
                return unit
            }

            1 -> {
                val owner = input as g2.a_2
                val tracker = captured as g2.h0_2
                // All work is skipped when d0 returns Int.MAX_VALUE; otherwise u runs, when a().b
                // is set, before a().i is read.
                if (owner.d0() != Int.MAX_VALUE) {
                    if (owner.a().b) owner.u()
                    for (entry in owner.a().i.entries) {
                        g2.h0_2.a(tracker, entry.key as e2.a_2, (entry.value as Number).toInt(), owner.q())
                    }
                    // Walks the t chain upward from the coordinator above owner.q(), stopping at
                    // the q() of tracker.a_3. Every key in each step's b map is reported with the
                    // value from c; the !! throws if the chain ends before that stop point.
                    var coordinator: g2.j1_2 = owner.q().t!!
                    while (coordinator != (tracker.a_3 as g2.a_2).q()) {
                        for (key in tracker.b(coordinator).keys) {
                            val line = key as e2.a_2
                            g2.h0_2.a(tracker, line, tracker.c(coordinator, line), coordinator)
                        }
                        coordinator = coordinator.t!!
                    }
                }
                return unit
            }

            2 -> {
                val node = input as g1.n_2?
                (captured as r0.b_2).b(node)
                return true
            }

            3 -> {
                return (input as l1.y_2).S0((captured as l1.e_2).a)
            }

            4 -> {
                val rulerScope = input as g2.l0_2
                val view = (captured as h2.m_2).s
                // Nothing is written unless j.g() is positive.
                if (view.insetsListener.j.g() > 0) {
                    val size: Long = rulerScope.a().P()
                    val insetsValues = view.insetsListener.i
                    // The packed size splits into a high 32-bit width and a low 32-bit height,
                    // e.g. 0x00000064000000C8 gives width 100 and height 200.
                    val width: Int = (size shr 32).toInt()
                    val height: Int = (size and 0xffffffffL).toInt()
                    // For every type, rulers c and d always get h and i, while f and g receive j
                    // and k only when insets.b holds true.
                    for (type in e2.y1_2.b) {
                        val insets = insetsValues.g(type)!! as e2.z1_2
                        val typeRulers = type as e2.x1_2
                        e2.y1_2.a(rulerScope, typeRulers.c, insets.h, width, height)
                        if (insets.b.value as Boolean) {
                            e2.y1_2.a(rulerScope, insets.f, insets.j, width, height)
                            e2.y1_2.a(rulerScope, insets.g, insets.k, width, height)
                        }
                        e2.y1_2.a(rulerScope, typeRulers.d, insets.i, width, height)
                    }
                    val displayCutouts = view.insetsListener.k
                    if (displayCutouts.i()) {
                        val cutoutRulers = view.insetsListener.l
                        val items = displayCutouts.a
                        // The count comes from b_3, not the array length, so slots past it are
                        // ignored. Each cutout's bounds go to the rulers at the same index in l:
                        // left, top, right, bottom.
                        val count: Int = displayCutouts.b_3
                        var index: Int = 0
                        while (index < count) {
                            val state: q0.o2_2 = items[index] as q0.z0_2
                            val rulers = cutoutRulers.get(index) as e2.n_2
                            val bounds: Rect = state.value as Rect
                            rulerScope.b(rulers.b(), bounds.left)
                            rulerScope.b(rulers.d(), bounds.top)
                            rulerScope.b(rulers.c(), bounds.right)
                            rulerScope.b(rulers.a(), bounds.bottom)
                            index++
                        }
                    }
                }
                return unit
            }

            5 -> {
                val query = input as o2.q_2
                // The payload's a receives query.f and its result is returned unchanged.
                return (captured as j.l_2).a(query.f)
            }

            6 -> {
                return h2.k0_2.c(input as o2.q_2?, captured as Resources?)
            }

            7 -> {
                val scope = input as q0.z_2
                return a0.m0_2(5, captured as h2.r1_2?)
            }

            8 -> {
                // compareAndSet lets only the first call that finds the flag false run o. The flag
                // sits on h2.t1_2 rather than on an instance, so calls from every instance share
                // it.
                if (h2.t1_2.b.compareAndSet(false, true)) {
                    (captured as j5.c_2).o(unit)
                }
                return unit
            }

            9 -> {
                val drawScope = input as p1.d_2
                val owner = captured as h2.u1_2
                val canvas: n1.q_2 = drawScope.J().d()
                // When g is null nothing is drawn; otherwise it gets the canvas from J().d() and
                // J().b.
                val drawBlock = owner.g
                if (drawBlock != null) {
                    drawBlock.invoke(canvas, drawScope.J().b as q1.b_2?)
                }
                return unit
            }

            10 -> {
                val holder = input as w2.n_2
                // Any pending b is applied and cleared before the holder is removed, so it is
                // delivered once.
                val pending = holder.b
                if (pending != null) {
                    holder.a(pending)
                    holder.b = null
                }
                val registry = captured as h2.y1_2
                val entries = registry.d
                val content = entries.d
                // Equality search over the first f slots of content; index ends at -1 when the
                // holder is absent, and then nothing is removed. E.g. with f = 3 and the holder in
                // slot 1, the loop stops at 1 and k(1) removes it.
                var index: Int = 0
                val size: Int = entries.f
                while (true) {
                    if (index >= size) {
                        index = -1
                        break
                    } else if ((content[index] as g2.i2?) == holder) {
                        break
                    } else {
                        index++
                    }
                }
                if (index >= 0) {
                    entries.k(index)
                }
                // This also fires when the holder was not found and the list was already empty.
                if (entries.f == 0) registry.b.invoke()
                return unit
            }

            11 -> {
                // Branches 11 to 13 render the argument with a string template, but return
                // "(this)" when it is the very payload instance, so the payload is never formatted
                // through this path.
                return if (input !== captured as j.g0_2?) {
                    "$input"
                } else "(this)"
            }

            12 -> {
                return if (input !== captured as j.h0_2?) {
                    "$input"
                } else "(this)"
            }

            13 -> {
                return if (input !== captured as j.l0_2?) {
                    "$input"
                } else "(this)"
            }

            14 -> {
                val node = input as j1.g_2
                // A node whose d.q_3 is false ends the walk of its subtree. Otherwise the s child
                // is visited by a fresh visitor with the same payload, and its subtree is walked
                // via g2.j_2.B only if that visit returns ContinueTraversal.
                if (!node.d.q_3) {
                    return g2.f2_2.SkipSubtreeAndContinueTraversal
                } else {
                    val child: j1.g_2? = node.s
                    if (child != null) {
                        val target = captured as a0.g1_2?
                        val visitor = SwitchLambda(14, target)
                        if (visitor.invoke(child) == g2.f2_2.ContinueTraversal) g2.j_2.B(child, visitor)
                    }
                    // s and r are cleared after the child is handled, whether or not a child
                    // existed.
                    node.s = null
                    node.r = null
                    return g2.f2_2.ContinueTraversal
                }
            }

            15 -> {
                val scope = input as g2.i0_2
                (captured as a0.t_2).invoke(scope)
                // a() runs only after the payload block returns; if the block throws, a() is
                // skipped.
                scope.a()
                return unit
            }

            16 -> {
                val graphicsScope = input as n1.z_2
                val style = captured as k1.n_2
                val scale: Float = p.e_2.d
                val layerScope = graphicsScope as n1.j0_2
                // j receives q.c() times the factor p.e_2.d.
                layerScope.j(layerScope.q.c() * scale)
                layerScope.l(style.a)
                val clip: Boolean = style.b_3
                // o is written, and 16384 ORed into d, only when the value changes; d accumulates
                // these bits.
                if (layerScope.o != clip) {
                    layerScope.d = layerScope.d or 16384
                    layerScope.o = clip
                }
                layerScope.d(style.c)
                layerScope.n(style.d)
                return unit
            }

            17 -> {
                val components = input as m.p_2
                // Clamp each component to its range before converting the color.
                val lightness: Float = components.b_3.coerceAtLeast(0.0f).coerceAtMost(1.0f)
                val greenRed: Float = components.c.coerceAtLeast(-0.5f).coerceAtMost(0.5f)
                val blueYellow: Float = components.d.coerceAtLeast(-0.5f).coerceAtMost(0.5f)
                val alpha: Float = components.a.coerceAtLeast(0.0f).coerceAtMost(1.0f)
                // Example clamp: b_3 1.2 becomes 1.0, c 0.7 becomes 0.5, d -0.1 stays, a -0.2
                // becomes 0.0. The four values and o1.d_2.x go to n1.y_2.b, whose Long passes with
                // the payload through n1.s_2.a and is then wrapped in n1.s_2.
                val converted: Long = n1.s_2.a(
                    n1.y_2.b(
                        lightness,
                        greenRed,
                        blueYellow,
                        alpha,
                        o1.d_2.x
                    ),
                    captured as o1.c_2?
                )
                return n1.s_2(converted)
            }

            18 -> {
                val graphicsScope = input as n1.z_2
                val properties = captured as n1.m0_2
                val scaleX: Float = properties.r
                val layerScope = graphicsScope as n1.j0_2
                layerScope.g(scaleX)
                layerScope.i(properties.s)
                layerScope.b(properties.t)
                // p always receives 0.0f, whatever the properties hold.
                layerScope.p(0.0f)
                layerScope.j(properties.u)
                val cameraDistance: Float = properties.v
                // Fields l, m, o and s are compared first and written only on a change, each ORing
                // its own bit into d: 2048, 4096, 16384 and 524288 respectively.
                if (layerScope.l != cameraDistance) {
                    layerScope.d = layerScope.d or 2048
                    layerScope.l = cameraDistance
                }
                val origin: Long = properties.w
                val currentOrigin: Long = layerScope.m
                if (currentOrigin != origin) {
                    layerScope.d = layerScope.d or 4096
                    layerScope.m = origin
                }
                layerScope.l(properties.x)
                val clip: Boolean = properties.y
                if (layerScope.o != clip) {
                    layerScope.d = layerScope.d or 16384
                    layerScope.o = clip
                }
                layerScope.d(properties.z)
                layerScope.n(properties.A)
                val strategy: Int = properties.B
                if (layerScope.s != strategy) {
                    layerScope.d = layerScope.d or 524288
                    layerScope.s = strategy
                }
                return unit
            }

            19 -> {
                // A null cause leaves the signal alone; any non-null one cancels it.
                if ((input as Throwable?) != null) {
                    (captured as CancellationSignal).cancel()
                }
                return unit
            }

            20 -> {
                o2.w_2.c(input as o2.y_2?, (captured as o2.i_2).a)
                return unit
            }

            21 -> {
                val builder = input as o2.y_2
                val text = captured as String?
                builder.a(o2.u_2.a, n2.i_2.F(text))
                return unit
            }

            22 -> {
                (input as MutableList<Any?>).add((captured as w.k0_2).invoke() as Float?)
                return true
            }

            23 -> {
                val drawScope = input as p1.d_2
                val layer = captured as q1.b_2
                val clip: n1.i_2? = layer.l
                // Only when n and w are true and l is non-null is the clip path taken. m() runs on
                // the canvas, n(clip) on the canvas from a's e, and b.b_2.v runs in finally with
                // the earlier g() value, even if c throws.
                if (layer.n && layer.w && clip != null) {
                    val context: a0.i1_2 = drawScope.J()
                    val previousSize: Long = context.g()
                    context.d().m()
                    try {
                        ((context.a as a0.g1_2).e as a0.i1_2).d().n(clip)
                        layer.c(drawScope)
                    } finally {
                        b.b_2.v(context, previousSize)
                    }
                } else {
                    layer.c(drawScope)
                }
                return unit
            }

            else -> {
                // Every kind not matched above lands here: the event goes to g first, then to the
                // optional callback i.
                val event = input as t1.c0_2
                val handler = captured as t1.c_2
                handler.g(event)
                val callback = handler.i
                if (callback != null) {
                    callback.invoke(event)
                }
                return unit
            }
        }
    }
}
