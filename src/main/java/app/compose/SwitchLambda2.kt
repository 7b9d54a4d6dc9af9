/*
 * Acts as a two-argument function object that sends each call to one of nine bodies picked by
 * selector, using three values captured at construction. Most bodies treat the first call argument
 * as the composer. Selectors 1 to 5 pass the second argument through as the changed flags, while
 * selector 0 and the else branch supply a fixed D value instead. Selector 6 builds a layout node
 * inline, and selector 7 takes a Float offset and performs one scroll step. Every body casts its
 * captured values, so they must match the selector the instance was built with.
 */
package app.compose

import android.content.Context
import com.braretra.drivelab.AutoCoDriverNote
import com.braretra.drivelab.CompletedDriveSession
import com.braretra.drivelab.DriveLabViewModel
import com.braretra.drivelab.SessionSummary
import com.braretra.drivelab.UnitSystem
import com.braretra.drivelab.autoCoDriverNoteContent
import com.braretra.drivelab.completedDriveSessionContent
import com.braretra.drivelab.driveLabContent
import com.braretra.drivelab.licenseFormContent
import com.braretra.drivelab.licenseTextContent

class SwitchLambda2 : z4.e_2<Any?, Any?, Any?> {
    /**
     * Values 0 to 7 have their own branch; any other value runs the else branch.
     */
    val selector: Int
    /**
     * Cast per branch, so its type depends on selector; for selector 7 it is the accumulator that
     * each call updates in place.
     */
    val firstArg: Any?
    val secondArg: Any?
    val thirdArg: Any?

    constructor(firstArg: Any?, secondArg: Any?, thirdArg: Any?, selector: Int) {
        this.selector = selector
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    constructor(modifier: g1.p_2, secondArg: Any?, content: a1.k_2, mask: Int, selector: Int) {
        this.selector = selector
        this.firstArg = modifier
        this.secondArg = secondArg
        this.thirdArg = content
    }

    /**
     * For selector 7 the first argument is a Float offset instead of a composer, and changedArg is
     * not read.
     */
    override fun invoke(composerOrOffset: Any?, changedArg: Any?): Any? {
        when (selector) {
            0 -> {
                // This branch and the else branch ignore changedArg and pass a fixed value from D
                // instead.
                h1_2.e(firstArg as g1.p_2, secondArg as l0.y0_2, thirdArg as a1.k_2, composerOrOffset as q0.k_2, q0.q_2.D(385))
                return n4.o_2.a
            }
            // Branches 1 to 5 forward changedArg as the Int argument, so changedArg must be an Int
            // here.
            1 -> return autoCoDriverNoteContent(
                firstArg as AutoCoDriverNote,
                secondArg as UnitSystem,
                thirdArg as q0.z0_2<*>,
                composerOrOffset as q0.k_2,
                changedArg as Int
            )
            2 -> return completedDriveSessionContent(
                firstArg as CompletedDriveSession,
                secondArg as Context,
                thirdArg as SessionSummary,
                composerOrOffset as q0.k_2,
                changedArg as Int
            )
            3 -> {
                return driveLabContent(
                    firstArg as DriveLabViewModel,
                    secondArg as q0.o2_2<*>,
                    thirdArg as q0.o2_2<*>,
                    composerOrOffset as q0.k_2,
                    changedArg as Int
                )
            }
            4 -> return licenseFormContent(
                firstArg as z4.c_2<*, *>,
                secondArg as q0.z0_2<*>,
                thirdArg as q0.z0_2<*>,
                composerOrOffset as q0.k_2,
                changedArg as Int
            )
            5 -> return licenseTextContent(firstArg as String, secondArg as Context, thirdArg as q0.z0_2<*>, composerOrOffset as q0.k_2, changedArg as Int)
            6 -> {
                val modifier = firstArg as g1.p_2
                val state = secondArg as q0.z0_2<*>
                val content = thirdArg as a1.k_2
                val composer = composerOrOffset as q0.k_2
                val changed = changedArg as Int
                // Example: changed 2 gives skipCheck false, while 0, 1 or 3 give true; T receives
                // this flag together with the low bit of changed.
                val skipCheck = (changed and 3) != 2
                val composerImpl = composer as q0.f0_2
                // When T returns false, the body is skipped through W and nothing is emitted for
                // this call.
                if (composerImpl.T(changed and 1, skipCheck)) {
                    // remembered callback, created once per composition slot
                    var remembered = composerImpl.Q()
                    // Q returns the slot's stored value, and the sentinel means nothing is stored
                    // yet, so f2_2 is built over state and saved with l0; later calls reuse that
                    // stored object.
                    if (remembered === q0.j_2.a) {
                        remembered = f2_2(state, 1)
                        composerImpl.l0(remembered)
                    }
                    // The remembered callback is attached to modifier before the result is
                    // materialized against the composer.
                    val layoutModifier = e2.x_2.l(modifier, remembered as z4.c_2<*, *>)
                    val measurePolicy = t.n_2.d(g1.b_2.d, true)
                    val compositeKeyHash = composerImpl.T.hashCode()
                    val localMap = composerImpl.m()
                    val materialized = g1.a_2.c(layoutModifier, composer)
                    val nodeFactory = g2.e_2.b
                    // emit the layout node and apply its properties
                    composerImpl.e0()
                    // S selects between creating a node from nodeFactory and calling o0; the C
                    // writes that follow run in both cases.
                    if (composerImpl.S) {
                        composerImpl.l(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    q0.q_2.C(measurePolicy, composer, g2.e_2.e)
                    q0.q_2.C(localMap, composer, g2.e_2.d)
                    q0.q_2.C(compositeKeyHash, composer, g2.e_2.f)
                    q0.q_2.y(composer, g2.e_2.g)
                    q0.q_2.C(materialized, composer, g2.e_2.c)
                    // Children are composed with changed 0, between opening the node and closing
                    // it with q(true).
                    content.invoke(composer, 0)
                    composerImpl.q(true)
                } else {
                    composerImpl.W()
                }
                return n4.o_2.a
            }
            7 -> {
                val consumedOffset = firstArg as kotlin.jvm.internal.t_2
                val scrollingLogic = secondArg as q.n2_2
                val scrollScope = thirdArg as q.l2_2
                val offset = composerOrOffset as Float
                // dispatch the not yet consumed part and accumulate what was consumed
                val delta = scrollingLogic.h(scrollingLogic.d(offset - consumedOffset.d))
                val innerLogic = scrollScope.a
                val consumed = scrollingLogic.d(scrollingLogic.g(innerLogic.c(innerLogic.k, delta, 1)))
                consumedOffset.d += consumed
                return n4.o_2.a
            }
            else -> {
                // Any selector below 0 or above 7 lands here.
                t.b_2.a(
                    firstArg as g1.p_2,
                    secondArg as g1.g_2,
                    thirdArg as a1.k_2,
                    composerOrOffset as q0.k_2,
                    q0.q_2.D(3127)
                )
                return n4.o_2.a
            }
        }
    }

}
