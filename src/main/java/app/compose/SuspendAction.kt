/*
 * Runs one of eleven suspending bodies, chosen by selector, inside a single resumable continuation
 * class. A caller starts it through invoke, which calls create to get a fresh instance bound to
 * the new completion and then runs that instance's invokeSuspend with the unit value. create
 * copies selector and receiver into the new instance, and for selector 9 it also copies state.
 * Every other run therefore starts from state 0, while selector 9 keeps its page in state. Inside
 * invokeSuspend, state records which suspension point was reached, so a resume with a nonzero
 * state skips the setup and either finishes or, for selectors 6 and 8, re-enters a loop.
 */
package app.compose

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import n0.s4_2

class SuspendAction : t4.i_2, z4.e_2<Any?, Any?, Any?> {

    /**
     * Chooses the body in create, invoke and invokeSuspend; 0 to 9 each have a branch, and create
     * rebuilds any other value as 10, which runs the else body.
     */
    val selector: Int
    /**
     * Resume point of the state machine: 0 before the first call and 1 or 2 after a suspension,
     * except for selector 9, where it holds the page passed to the constructor.
     */
    var state: Int = 0
    /**
     * Input for the chosen body, cast to a different type in each branch; for selector 8 it is the
     * value handed to create, and it is stored again before each suspension so the resumed call
     * reads it back.
     */
    var receiver: Any? = null

    constructor(receiver: Any?, completion: r4.c_2<Any?>?, selector: Int) : super(2, completion) {

        this.selector = selector
        this.receiver = receiver
    }


    /**
     * Used for selector 9. The body never suspends and never writes state, so the page stays
     * unchanged for the whole run.
     */
    constructor(pagerState: v.s_2, state: Int, completion: r4.c_2<Any?>?) : super(2, completion) {

        this.selector = 9
        this.receiver = pagerState
        this.state = state
    }


    /**
     * Used for selector 8, where receiver stays null until create stores the invoke value in it.
     */
    constructor(arity: Int, completion: r4.c_2<Any?>?) : super(arity, completion) {

        this.selector = 8
    }


    /**
     * Used for selector 2, where invokeSuspend calls the block with this continuation as its only
     * argument.
     */
    constructor(block: z4.c_2<Any?, Any?>, completion: r4.c_2<Any?>?) : super(2, completion) {

        this.selector = 2
        this.receiver = block as t4.i_2
    }


    /**
     * Returns a new instance rather than reusing this one, so each invoke gets its own state; only
     * selector 8 keeps value, and every other selector ignores it.
     */
    override fun create(value: Any?, completion: r4.c_2<*>): r4.c_2<n4.o_2> {
        @Suppress("UNCHECKED_CAST")
        val continuation = completion as r4.c_2<Any?>
        when (selector) {
            0 -> return SuspendAction(receiver as j0.i_2, continuation, 0)
            1 -> return SuspendAction(receiver as a2.q0_2, continuation, 1)
            2 -> {
                @Suppress("UNCHECKED_CAST")
                return SuspendAction((receiver as t4.i_2) as z4.c_2<Any?, Any?>, continuation)
            }
            3 -> return SuspendAction(receiver as s4_2, continuation, 3)
            4 -> return SuspendAction(receiver as o.b0_2, continuation, 4)
            5 -> return SuspendAction(receiver as o.h0_2, continuation, 5)
            6 -> return SuspendAction(receiver as o.z0_2, continuation, 6)
            7 -> return SuspendAction(receiver as q.j1_2, continuation, 7)
            8 -> {
                val action = SuspendAction(2, continuation)
                action.receiver = value
                return action
            }
            // Passes state along so the page survives into the new instance.
            9 -> return SuspendAction(receiver as v.s_2, state, continuation)
            else -> return SuspendAction(receiver as u2_2, continuation, 10)
        }
    }


    /**
     * Both arguments are cast before any body runs, so a value of the wrong type fails with
     * ClassCastException at this point.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        when (selector) {
            // Branch 6 of invokeSuspend can only end with the suspended marker, so the marker is
            // returned here directly.
            6 -> {
                (create(value as h5.v_2, completion as r4.c_2<*>) as SuspendAction).invokeSuspend(n4.o_2.a)
                return s4.a_2.COROUTINE_SUSPENDED
            }
            // Branch 9 finishes without suspending, so unit is returned no matter what
            // invokeSuspend gives back.
            9 -> {
                val action = create(value as q.t1_2, completion as r4.c_2<*>) as SuspendAction
                val unit = n4.o_2.a
                action.invokeSuspend(unit)
                return unit
            }
            else -> return (create(value as h5.v_2, completion as r4.c_2<*>) as SuspendAction).invokeSuspend(n4.o_2.a)
        }
    }


    override fun invokeSuspend(result: Any?): Any? {
        val unit = n4.o_2.a
        val suspended = s4.a_2.COROUTINE_SUSPENDED
        when (selector) {
            0 -> {
                // A state of 1 means this call is a resume after the suspending call below, and
                // any other nonzero value is rejected; most branches open with this same check.
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val target = receiver as j0.i_2
                    // state is set before the call so that, if the call suspends, the resume takes
                    // the first path instead of starting the work again.
                    state = 1
                    if (h5.y_2.d(j0.h_2(target, null), this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            1 -> {
                val node = receiver as a2.q0_2
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val handler: PointerInputEventHandler = node.t
                    // This branch records its suspension point as 2, while the check above also
                    // accepts 1.
                    state = 2
                    if (handler.invoke(node, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            2 -> {
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val block = receiver as t4.i_2
                    state = 1
                    @Suppress("UNCHECKED_CAST")
                    if ((block as z4.c_2<Any?, Any?>).invoke(this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            3 -> {
                val menuState = receiver as s4_2
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val ref = kotlin.jvm.internal.u_2()
                    val flow = menuState.r.a()
                    // The flow call is the only suspension point, so state 1 covers every resume
                    // of this branch.
                    val collector = k5.c_2(4, ref, menuState, false)
                    state = 1
                    if (flow.c(collector, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            4 -> {
                val source = receiver as o.b0_2
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val firstRef = kotlin.jvm.internal.u_2()
                    val secondRef = kotlin.jvm.internal.u_2()
                    val thirdRef = kotlin.jvm.internal.u_2()
                    val flow = source.r.a()
                    val collector = j0_2(firstRef, secondRef, thirdRef, source, 2)
                    state = 1
                    if (flow.c(collector, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            5 -> {
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val target = receiver as o.h0_2
                    state = 1
                    if (a.a_2.n(target, null, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            6 -> {
                val node = receiver as o.z0_2
                // State 1 is a resume after releaseBlock.d, so it goes straight into the loop.
                // State 2 is a resume after the frame wait, so it first calls d on job, as the
                // loop would, and then runs the release step.
                if (state == 1) {
                    n4.c_2.I(result)
                } else {
                    if (state != 0) {
                        if (state != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        n4.c_2.I(result)
                        val job = node.w
                        if (job != null) {
                            (job as o.l1_2).d()
                        }
                    } else {
                        n4.c_2.I(result)
                    }
                    val releaseBlock = node.B
                    if (releaseBlock != null) {
                        state = 1
                        if (releaseBlock.d(this) === suspended) {
                            return suspended
                        }
                    }
                }
                // loops until one of the calls suspends
                while (true) {
                    // Each pass waits one frame, using the frame callback, only while w is set,
                    // then calls d on job, then runs the release step when B is set.
                    if (node.w != null) {
                        val frameCallback = o.q_2(1)
                        state = 2
                        if (q0.q_2.s(context).d(e1.a_2(frameCallback, 1), this) === suspended) {
                            break
                        }
                        val job = node.w
                        if (job != null) {
                            (job as o.l1_2).d()
                        }
                    }
                    val releaseBlock = node.B
                    if (releaseBlock != null) {
                        state = 1
                        if (releaseBlock.d(this) === suspended) {
                            break
                        }
                    }
                }
                // No path out of this branch returns unit; it ends only by suspending.
                return suspended
            }
            7 -> {
                // Unlike the other branches, this one returns the call's own value or the
                // suspended marker, and on resume it returns the resumed result unchanged.
                var outcome = result
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    val mutex = (receiver as q.j1_2).g
                    state = 1
                    outcome = h5.y_2.d(
                        q0_2(
                            mutex,
                            null,
                            22
                        ), this
                    )
                }
                return outcome
            }
            8 -> {
                val scope: h5.v_2
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    scope = receiver as h5.v_2
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    scope = receiver as h5.v_2
                }
                // Waits one frame per pass for as long as o returns true for scope.g(), and
                // returns unit only once it returns false.
                while (
                    h5.y_2.o(
                        scope.g()
                    )
                ) {
                    val frameCallback = o.q_2(1)
                    // Stored again so that a resume reads the same scope from receiver.
                    receiver = scope
                    state = 1
                    if (q0.q_2.s(context).d(frameCallback, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            9 -> {
                n4.c_2.I(result)
                val pagerState = receiver as v.s_2
                val page = state
                val anchorTransition = pagerState.e
                // Example: with page 3, prefetch is reset unless b reads 3 and c reads 0; after
                // that, b is set to (3, 0) in every case.
                if ((anchorTransition.b as q0.g1_2).g() != page || (anchorTransition.c as q0.g1_2).g() != 0) {
                    val prefetchState = pagerState.n
                    prefetchState.c()
                    prefetchState.b_3 = null
                }
                anchorTransition.b(page, 0)
                anchorTransition.d = null
                pagerState.k?.k()
                return unit
            }
            else -> {
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    n4.c_2.I(result)
                } else {
                    n4.c_2.I(result)
                    // Animates toward 0.0f with the spec built below; the call is the branch's
                    // single suspension point, recorded as state 1.
                    val animatable = (receiver as u2_2).f as m.l_2<*, *>
                    val spec = m.d_2.m(0.0f, 400.0f, 0.5f, 1)
                    state = 1
                    if (m.d_2.f(animatable, 0.0f, spec, h5.p_2(7), this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
        }
    }


}
