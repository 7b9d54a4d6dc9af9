/*
 * Runs nine different suspend blocks through one SuspendLambda subclass, picked by kind: kinds 0
 * to 8 have their own branches, and every other kind (the owner constructor passes 9) takes the
 * default branch. Each instance keeps its captured values in first, second, third and fourth.
 * invoke calls create to get a fresh instance bound to the caller's continuation, then starts it.
 * invokeSuspend is a state machine driven by label, and before each suspension it writes the
 * locals it still needs back into the slot fields so the resumed call can reload them. The
 * branches cover several jobs: keeping one active session in an AtomicReference, collecting an
 * upstream flow into a state flow under a start policy, getting a cached TextClassifier while
 * holding a lock, animating toward a target, forwarding scroll-capture bounds, and handling
 * requests received from a channel.
 */
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "EXPOSED_SUPER_CLASS",
    "UNCHECKED_CAST"
)

package app.ui

import app.compose.k0_2
import app.compose.q0_2
import app.compose.u2_2
import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import b.c0_2
import app.ui.r_2
import h2.e2_2
import h2.o0_2
import h5.y_2
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import k5.a0_2
import k5.b0_2
import k5.e0_2
import k5.x_2
import k5.z_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import q.b3_2
import q.d0_2
import q.n2_2
import q.q1_2
import q.z2_2
import q0.o2_2
import q0.x1_2
import q0.y1_2
import q0.z0_2

// Several suspend lambdas share this class; [kind] selects which body runs.
class SuspendBlock private constructor(
    val kind: Int,
    val fourth: Any?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Captured or per-run slot. For kinds 0, 2, 3, 8 and the default, create overwrites it with
     * the argument passed to invoke. Several branches also reuse it to carry a local value across
     * a suspension.
     */
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    /**
     * Resume point of the state machine. It is 0 on the first entry, and each suspension sets the
     * step the next invokeSuspend call continues from. A label value that a branch does not handle
     * throws IllegalStateException.
     */
    var label = 0

    /**
     * Fills all three slots. Kinds 1, 4, 6 and 7 are copied this way, so they keep the template's
     * first value and ignore the invoke argument.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, completion: Continuation<Any?>?, kind: Int) : this(kind, fourth, completion) {
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Leaves first null; create then sets it to the invoke argument for kinds 2, 3 and 8. Kind 4
     * also calls this constructor to build its kind 3 collector, whose first is filled per command
     * when that collector is created.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, completion: Continuation<Any?>?, kind: Int) : this(kind, fourth, completion) {
        this.second = second
        this.third = third
    }

    /**
     * Kind 5: the holder goes into third and the block to run goes into fourth; first and second
     * stay free as resume slots.
     */
    constructor(holder: l0.q_2, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>?) : this(5, block, completion) {
        this.third = holder
    }

    /**
     * Builds kind 9 with the owner in fourth. Kind 9 has no branch of its own, so it runs the
     * default branch of invokeSuspend.
     */
    constructor(owner: b3_2, completion: Continuation<Any?>?) : this(9, owner, completion)

    /**
     * Kind 0: second holds the factory for the session value, third holds the shared slot, and
     * fourth holds the block that receives the session value.
     */
    constructor(
        sessionInitializer: Function1<Any?, Any?>,
        sessionHolder: AtomicReference<Any?>,
        session: Function2<Any?, Any?, Any?>,
        completion: Continuation<Any?>?
    ) : this(0, session, completion) {
        // The factory is called with the scope that create puts into first.
        this.second = sessionInitializer
        this.third = sessionHolder
    }

    /**
     * Each call runs a new copy starting at label 0, with Unit as its result. For kind 2, the
     * body's return value is dropped and the caller always gets COROUTINE_SUSPENDED.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (kind) {
            2 -> {
                (create(value, completion as Continuation<*>) as SuspendBlock).invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }

            else -> (create(value, completion as Continuation<*>) as SuspendBlock).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Builds a new instance instead of running the template, so the template's slots and label are
     * never changed by a run and the same template can be started many times.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val created = when (kind) {
            0 -> {
                val created = SuspendBlock(
                    second as Function1<Any?, Any?>,
                    third as AtomicReference<Any?>,
                    fourth as Function2<Any?, Any?, Any?>,
                    continuation
                )
                created.first = value
                created
            }
            1 -> SuspendBlock(first, second, third, fourth, continuation, 1)
            2 -> {
                val created = SuspendBlock(second, third, fourth, continuation, 2)
                created.first = value
                created
            }
            3 -> {
                val created = SuspendBlock(second, third, fourth, continuation, 3)
                created.first = value
                created
            }
            4 -> SuspendBlock(first, second, third, fourth, continuation, 4)
            // Kind 5 ignores the invoke argument; only the holder and the block are carried over.
            5 -> SuspendBlock(third as l0.q_2, fourth as Function2<Any?, Any?, Any?>, continuation)
            6 -> SuspendBlock(first, second, third, fourth, continuation, 6)
            7 -> SuspendBlock(first, second, third, fourth, continuation, 7)
            8 -> {
                val created = SuspendBlock(second, third, fourth, continuation, 8)
                created.first = value
                created
            }

            else -> {
                // Every kind without its own case is rebuilt through the owner constructor, so it
                // comes back as kind 9.
                val created = SuspendBlock(fourth as b3_2, continuation)
                created.first = value
                created
            }
        }
        return created as Continuation<Unit>
    }

    /**
     * Called once to start and again on each resume. On a resume, result holds the value or
     * failure of the call that suspended; getOrThrow rethrows that failure at the step where the
     * call was made.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                val sessionHolder = third as AtomicReference<Any?>
                // Label 2 means the session block already ran and suspended; its outcome then
                // comes straight from result instead of calling the block again.
                val resumingSession = label == 2
                val session: r_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = first as CoroutineScope
                        val job = y_2.j(scope.coroutineContext)
                        val value = (second as Function1<Any?, Any?>).invoke(scope)
                        session = r_2(job, value)
                        // The new session is published before the old one is awaited. A caller
                        // arriving during the wait therefore finds this session and acts on it,
                        // not on the older one.
                        val previous = sessionHolder.getAndSet(session) as r_2?
                        if (previous != null) {
                            val previousJob = previous.a
                            // Saved so the label 1 resume can get the session back after waiting
                            // on the previous job.
                            first = session
                            label = 1
                            // Cancels the previous session and waits for it to finish
                            previousJob.b(null)
                            if (previousJob.h(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }
                    1 -> {
                        session = first as r_2
                        result.getOrThrow()
                    }
                    2 -> session = first as r_2
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val sessionResult = try {
                    if (resumingSession) {
                        result.getOrThrow()
                    } else {
                        val block = fourth as Function2<Any?, Any?, Any?>
                        // The block receives the value the factory produced, not the session
                        // wrapper.
                        val value = session.b
                        first = session
                        label = 2
                        val invoked = block.invoke(value, this)
                        if (invoked === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        invoked
                    }
                } catch (t: Throwable) {
                    // Frees the slot unless a newer session already took it
                    while (!sessionHolder.compareAndSet(session, null) && sessionHolder.get() === session) {}
                    throw t
                }
                // Clears the slot on normal completion too. The loop ends once the compare-and-set
                // succeeds or the slot holds a different session, so a session that replaced this
                // one is never cleared.
                while (!sessionHolder.compareAndSet(session, null) && sessionHolder.get() === session) {}
                return sessionResult
            }
            1 -> {
                val observer = fourth as c0_2
                val lifecycleOwner = third as androidx.lifecycle.u_2
                val coordinator = second as y1_2
                // Label 1 means the work below already suspended and its outcome is in result.
                val resuming = label == 1
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Before the work starts, the holder in the ObjectRef, if there is one,
                        // gets its e field set from y_2.a applied to coordinator.x.
                        val holder = (first as Ref.ObjectRef<*>).element as e2_2?
                        if (holder != null) {
                            holder.e = y_2.a(coordinator.x)
                        }
                    }
                    1 -> {}
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    if (resuming) {
                        result.getOrThrow()
                    } else {
                        // Set before the call so that a resume goes to the label 1 path and does
                        // not start the work again.
                        label = 1
                        val work = x1_2(coordinator, null)
                        val contextElement = q0.q_2.s(context)
                        // The work runs through y_2.v using coordinator.a, with a k0_2 that wraps
                        // the coordinator, the x1_2 work and the element derived from this
                        // coroutine's context.
                        val outcome = y_2.v(coordinator.a, k0_2(coordinator, work, contextElement, null, 5), this)
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                } catch (t: Throwable) {
                    // lifecycle.b with the observer is called both here and after normal
                    // completion, so it runs whichever way the work ends, including cancellation.
                    lifecycleOwner.lifecycle.b(observer)
                    throw t
                }
                lifecycleOwner.lifecycle.b(observer)
                return Unit
            }
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = first as o0_2
                        val block = second as Function1<Any?, Any?>
                        val holder = third as j0.b_2
                        val config = fourth as j0.o_2
                        // The loop gets the scope, block, holder and config that create and the
                        // constructor placed in the four slots.
                        val loop = k0_2(scope, block, holder, config, null, 2)
                        label = 1
                        if (y_2.d(loop, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The inner block is not expected to complete normally
                throw h4.c_2()
            }
            3 -> {
                val stateFlow = third as e0_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The command's ordinal picks the action: 0 collects upstream into the
                        // state flow, 1 does nothing, 2 resets the state flow to the initial
                        // value, and any other ordinal throws.
                        val ordinal = (first as k5.w_2).ordinal
                        if (ordinal == 0) {
                            val upstream = second as k5.e_2
                            label = 1
                            if (upstream.c(stateFlow, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw h4.c_2()
                            }
                            val initialValue = fourth as Float?
                            if (initialValue === k5.u_2.a) {
                                throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                            }
                            // Writes the initial value into the state flow; no suspension happens
                            // on this path.
                            stateFlow.i(null, initialValue)
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            4 -> {
                val upstream = second as k5.e_2
                val stateFlow = third as e0_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val started = first as b0_2
                        // When started is x_2.a, upstream is collected straight away with no
                        // waiting. The method returns Unit whether or not the collection suspended
                        // first.
                        if (started === x_2.a) {
                            label = 1
                            if (upstream.c(stateFlow, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return Unit
                        }
                        // Any started value other than x_2.a and x_2.b follows the general path:
                        // it turns the subscription count into a stream of commands and runs a
                        // kind 3 collector for each one.
                        if (started !== x_2.b) {
                            val subscriptionCount = stateFlow.f()
                            val commands = z_2(started, null)
                            k5.k_2.a
                            var overflow = j5.a_2.SUSPEND
                            val emptyContext = EmptyCoroutineContext
                            val commandFlow = l5.g_2(commands, subscriptionCount, emptyContext, -2, overflow)
                            var capacity = 0
                            // Used with u2_2 to filter the command flow before it is collected.
                            val distinct = a0_2(2, null, 0)
                            val distinctCommands = k5.u_2.d(k5.u_2.d(u2_2(12, commandFlow, distinct)))
                            // Created with a null completion as a template; it is copied through
                            // create for each command, which puts the command into first.
                            val collector = SuspendBlock(upstream, stateFlow, fourth as Float?, null, 3)
                            label = 4
                            val latest = k5.j_2(collector, null)
                            var transformFlow = l5.g_2(latest, distinctCommands, emptyContext, -2, overflow)
                            val flowContext = transformFlow.d
                            emptyContext.plus(flowContext)
                            val suspendOverflow = j5.a_2.SUSPEND
                            val currentOverflow = transformFlow.f
                            val currentCapacity = transformFlow.e
                            // Merges the buffer settings into the existing flow
                            if (overflow == suspendOverflow) {
                                // A current capacity of -3 or -2 leaves capacity at 0. Other
                                // values are kept: for example, 64 stays 64, while -1 gives a
                                // negative sum and is clamped to Int.MAX_VALUE.
                                if (currentCapacity != -3 && currentCapacity != -2) {
                                    capacity = currentCapacity + 0
                                    if (capacity < 0) {
                                        capacity = Int.MAX_VALUE
                                    }
                                }
                                // With suspend overflow requested, the flow's own overflow setting
                                // is kept.
                                overflow = currentOverflow
                            }
                            // The flow is rebuilt only when the merged capacity or overflow
                            // differs from the flow's current settings.
                            if (flowContext != flowContext || capacity != currentCapacity || overflow != currentOverflow) {
                                transformFlow = l5.g_2(
                                    transformFlow.h as Function3<Any?, Any?, Any?, Any?>,
                                    transformFlow.g,
                                    flowContext,
                                    capacity,
                                    overflow
                                )
                            }
                            // Label 4 is already set, so a resume after this collection only
                            // checks result and returns.
                            val collected = transformFlow.c(l5.k_2.d, this)
                            if (collected === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return Unit
                        }
                        // For x_2.b, the branch first waits on the subscription count using the
                        // k5.n_2 predicate, and only then collects upstream at label 3.
                        val subscriptionCount = stateFlow.f()
                        val firstSubscriber = k5.n_2(2, null)
                        label = 2
                        if (k5.u_2.f(subscriptionCount, firstSubscriber, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    2 -> result.getOrThrow()
                    // Labels 3 and 4 are final: upstream collection has finished, and only a
                    // failure in result is left to surface.
                    3, 4 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Reached only after the subscription-count wait, either on the first run or on a
                // resume at label 2.
                label = 3
                if (upstream.c(stateFlow, this) !== COROUTINE_SUSPENDED) {
                    return Unit
                }
                return COROUTINE_SUSPENDED
            }
            5 -> {
                val mutex: p5.a_2
                val classifier: TextClassifier?
                when (label) {
                    0, 1 -> {
                        val holder: l0.q_2
                        // Label 0 takes the holder's lock and saves the lock and the holder in
                        // first and second, so that a resume at label 1 can reload them.
                        if (label == 0) {
                            result.getOrThrow()
                            holder = third as l0.q_2
                            val lock = holder.e
                            mutex = lock
                            first = mutex
                            second = holder
                            label = 1
                            if (lock.d(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            holder = second as l0.q_2
                            mutex = first as p5.a_2
                            result.getOrThrow()
                        }
                        classifier = try {
                            val existing = holder.f
                            // A classifier that already exists is reused unless it has been
                            // destroyed; otherwise a0_2 is run through y_2.w with 300.
                            if (existing != null && !existing.isDestroyed) {
                                existing
                            } else {
                                val create = a0_2(holder, null)
                                first = mutex
                                // The holder is no longer needed after this point, so only the
                                // lock is kept for the label 2 resume.
                                second = null
                                label = 2
                                val created = y_2.w(300L, create, this)
                                if (created === COROUTINE_SUSPENDED) {
                                    return COROUTINE_SUSPENDED
                                }
                                created as TextClassifier?
                            }
                        } catch (t: Throwable) {
                            (mutex as p5.c_2).f(null)
                            throw t
                        }
                    }
                    2 -> {
                        mutex = first as p5.a_2
                        classifier = try {
                            // The label 2 resume receives the classifier produced by y_2.w, which
                            // may be null.
                            result.getOrThrow() as TextClassifier?
                        } catch (t: Throwable) {
                            (mutex as p5.c_2).f(null)
                            throw t
                        }
                    }
                    3 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (mutex as p5.c_2).f(null)
                val block = fourth as Function2<Any?, Any?, Any?>
                val classify = q0_2(classifier, block, null)
                first = null
                second = null
                label = 3
                // Returns whatever y_2.w with 200 returns; if that call suspends, the label 3
                // resume returns its result.
                return y_2.w(200L, classify, this)
            }
            6 -> {
                val animatable = second as m.c_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // If the target already equals animatable.e.value, the branch returns
                        // without animating and without calling the listener.
                        if (first == animatable.e.value) {
                            return Unit
                        }
                        val targetValue = first
                        val animationSpecState: o2_2 = third as z0_2
                        m.f_2.a
                        // The animation spec is read from the state when the step runs, so the
                        // latest stored spec is used.
                        val animationSpec = animationSpecState.value as m.k_2
                        label = 1
                        if (m.c_2.c(animatable, targetValue, animationSpec, null, this, 12) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val listenerState: o2_2 = fourth as z0_2
                m.f_2.a
                // The listener is read after the animation ends and may be null, in which case
                // nothing is reported.
                val listener = listenerState.value as Function1<Any?, Any?>?
                listener?.invoke(animatable.d())
                return Unit
            }
            7 -> {
                val captured: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val callback = first as n2.c_2
                        val session = second as ScrollCaptureSession
                        val rect = third as Rect
                        val left = rect.left
                        val top = rect.top
                        val right = rect.right
                        val bottom = rect.bottom
                        // The Rect's edges are copied into a d3.k_2 before the suspending capture
                        // call; this copy is the only form that call receives.
                        val captureBounds = d3.k_2(left, top, right, bottom)
                        label = 1
                        captured = n2.c_2.a(callback, session, captureBounds, this)
                        if (captured === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> captured = result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val bounds = captured as d3.k_2
                (fourth as Consumer<Any?>).accept(n1.y_2.y(bounds))
                return Unit
            }
            8 -> {
                val pointerScope = second as a2.e0_2
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = first as CoroutineScope
                        // The q1_2 state is built from the pointer scope and passed into the d0_2
                        // gesture together with the handler and the callback.
                        val state = q1_2(pointerScope)
                        val handler = third as Function3<Any?, Any?, Any?, Any?>
                        val callback = fourth as Function1<Any?, Any?>
                        val gesture = d0_2(scope, state, handler, callback, null, 1)
                        label = 1
                        // Suspends inside the pointer scope until the gesture block completes.
                        if (n4.c_2.i(pointerScope, gesture, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            else -> {
                // The owner stays in fourth for the whole run, so every exit path can clear
                // owner.g.
                val owner = fourth as b3_2
                val scope: CoroutineScope
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        scope = first as CoroutineScope
                    }
                    1 -> {
                        val handler = third as n2_2
                        val target = second as b3_2
                        scope = first as CoroutineScope
                        try {
                            // A resume at label 1 brings the request received from the channel;
                            // the handler and target saved before the receive are used to process
                            // it.
                            val request = result.getOrThrow() as z2_2
                            first = scope
                            second = null
                            third = null
                            label = 2
                            if (b3_2.c(target, handler, request, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } catch (t: Throwable) {
                            // owner.g is cleared on every failure, both during a receive and
                            // during processing.
                            owner.g = null
                            throw t
                        }
                    }
                    2 -> {
                        scope = first as CoroutineScope
                        try {
                            result.getOrThrow()
                        } catch (t: Throwable) {
                            owner.g = null
                            throw t
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // Processes items received from the channel while the scope is active
                    while (y_2.o(scope.coroutineContext)) {
                        val handler = owner.a_3
                        val channel = owner.f
                        // The scope, owner and handler are saved before the receive so that a
                        // resume at label 1 can rebuild this step.
                        first = scope
                        second = owner
                        third = handler
                        label = 1
                        val received = channel.d(this)
                        if (received === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        val request = received as z2_2
                        // Only the scope is needed after processing, so the other slots are
                        // cleared before the call.
                        first = scope
                        second = null
                        third = null
                        label = 2
                        if (b3_2.c(owner, handler, request, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                } catch (t: Throwable) {
                    owner.g = null
                    throw t
                }
                // Reached when the scope's context stops being active; owner.g is cleared here as
                // on the failure paths.
                owner.g = null
                return Unit
            }
        }
    }
}
