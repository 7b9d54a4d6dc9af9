/*
 * Runs seven suspend bodies from one SuspendLambda subclass, each a state machine driven by label.
 * The file-level Suppress lets the code reach internal members and make unchecked casts. invoke
 * calls create to build a fresh instance with the same captured values plus the invoke argument,
 * then runs invokeSuspend on that copy, so each call has its own resume state. Before each
 * suspending call a body saves what it still needs into the captured slots and sets label; on
 * resume it reads them back and takes the branch that label names. Case 0 builds a case-6 instance
 * from its own state and passes it on, so the bodies nest.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.compose

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import q.b3_2
import q.z2_2

/**
 * Several suspend lambdas sharing one class; [caseIndex] selects the body that runs
 * and the captured slots hold that body's values and its state across suspensions.
 */
class ComposeSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the current body: 0 on the first run, then the value stored just before a
     * suspending call. A value the body does not expect makes it throw IllegalStateException; case
     * 6 accepts 1, 2 and 3, the others only 1.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction and copied by create; it picks both the branch in invokeSuspend and
     * what invoke returns. The first, fourth and fifth constructors set 0, 1 and 6 themselves, and
     * create passes 2 to 5 to the other two.
     */
    @JvmField
    val caseIndex: Int

    /**
     * Its meaning depends on the case: fieldState in cases 0 and 1, the invoke argument used as a
     * CoroutineScope in cases 2 and 3, and a saved local across suspensions in cases 4, 5 and 6.
     */
    @JvmField
    var captured0: Any? = null

    /**
     * Holds the watched state, requester or owner view in cases 0 to 3, the invoke argument in
     * cases 4 and 5, and is reused for saved state (the job in case 5, the channel in case 6).
     */
    @JvmField
    var captured1: Any? = null

    @JvmField
    var captured2: Any? = null

    /**
     * In case 6 this carries the FlowCollector that create takes from the invoke argument.
     */
    @JvmField
    var captured3: Any? = null

    /**
     * The only read-only captured slot, so it is fixed in every constructor and never used to save
     * state across a suspension.
     */
    @JvmField
    val captured4: Any?

    constructor(
        fieldState: l1_2,
        watchedState: q0.z0_2,
        inputValue: w2.x_2,
        inputHolder: l0.y0_2,
        inputOptions: w2.k_2,
        completion: Continuation<*>?
    ) : super(2, completion as Continuation<Any?>?) {
        // Each argument goes to the slot that case 0's invokeSuspend and create read it from, so
        // the order must match the casts in create.
        caseIndex = 0
        captured0 = fieldState
        captured1 = watchedState
        captured2 = inputValue
        captured3 = inputHolder
        captured4 = inputOptions
    }

    /**
     * Chosen by create for cases 4 and 5, whose captured1 is then filled with the invoke argument;
     * captured0 stays null until the body saves into it.
     */
    constructor(
        captured2: Any?,
        captured3: Any?,
        captured4: Any?,
        completion: Continuation<*>?,
        caseIndex: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.caseIndex = caseIndex
        this.captured2 = captured2
        this.captured3 = captured3
        this.captured4 = captured4
    }

    /**
     * Chosen by create for cases 2 and 3, which pass six arguments; captured0 is filled afterwards
     * with the invoke argument, and the second argument must be a Function or null.
     */
    constructor(
        captured1: Any?,
        captured2: Function<*>?,
        captured3: Any?,
        captured4: Any?,
        completion: Continuation<*>?,
        caseIndex: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.caseIndex = caseIndex
        this.captured1 = captured1
        this.captured2 = captured2
        this.captured3 = captured3
        this.captured4 = captured4
    }

    /**
     * Case 1 keeps fieldState in captured0 and the rest in captured1 to captured4, so create reads
     * them back in that same slot order.
     */
    constructor(
        requester: x.c_2,
        value: w2.w_2,
        fieldState: l1_2,
        layoutHolder: t2_2,
        offsetMapping: w2.q_2,
        completion: Continuation<*>?
    ) : super(2, completion as Continuation<Any?>?) {
        caseIndex = 1
        captured1 = requester
        captured2 = value
        captured0 = fieldState
        captured3 = layoutHolder
        captured4 = offsetMapping
    }

    /**
     * Used for case 6 alone; only the block is captured, and create later puts the collector into
     * captured3. Case 0 also calls it with a null completion.
     */
    constructor(block: Function0<*>, completion: Continuation<*>?) : super(2, completion as Continuation<Any?>?) {
        caseIndex = 6
        captured4 = block
    }

    /**
     * Copies the captured values into a new instance for the same case. For cases 2 to 6 it stores
     * the argument where that body reads it: captured0 for 2 and 3, captured1 for 4 and 5,
     * captured3 for 6. Cases 0 and 1 drop it. A slot of the wrong type fails with
     * ClassCastException.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (caseIndex) {
            0 -> ComposeSuspendLambda(
                captured0 as l1_2,
                captured1 as q0.z0_2,
                captured2 as w2.x_2,
                captured3 as l0.y0_2,
                captured4 as w2.k_2,
                completion
            )
            1 -> ComposeSuspendLambda(
                captured1 as x.c_2,
                captured2 as w2.w_2,
                captured0 as l1_2,
                captured3 as t2_2,
                captured4 as w2.q_2,
                completion
            )
            2 -> ComposeSuspendLambda(
                captured1 as h2.o0_2,
                captured2 as Function1<*, *>?,
                captured3 as j0.b_2,
                captured4 as j0.o_2,
                completion,
                2
            ).also { it.captured0 = value }
            3 -> ComposeSuspendLambda(
                captured1 as a2.e0_2,
                captured2 as i2?,
                captured3 as f2_2,
                captured4 as q.q1_2,
                completion,
                3
            ).also { it.captured0 = value }
            4 -> ComposeSuspendLambda(
                captured2 as b3_2,
                captured3 as q.n2_2,
                captured4 as Ref.ObjectRef<*>,
                completion,
                4
            ).also { it.captured1 = value }
            5 -> ComposeSuspendLambda(
                captured2 as q0.y1_2,
                captured3 as q0.x1_2,
                captured4 as h2.v0_2,
                completion,
                5
            ).also { it.captured1 = value }
            else -> ComposeSuspendLambda(captured4 as Function0<*>, completion).also { it.captured3 = value }
        } as Continuation<Unit>

    /**
     * Runs a fresh copy from label 0. Cases 2 and 6 always answer COROUTINE_SUSPENDED because
     * their bodies only leave without suspending by throwing, so no plain result is lost. The
     * other cases pass on whatever invokeSuspend returns, Unit or COROUTINE_SUSPENDED.
     */
    override fun invoke(argument: Any?, continuation: Any?): Any? {
        val lambda = create(argument, continuation as Continuation<*>) as ComposeSuspendLambda
        return when (caseIndex) {
            2 -> {
                lambda.invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
            0, 1, 3, 4, 5 -> lambda.invokeSuspend(Result.success(Unit))
            else -> {
                lambda.invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            0 -> {
                val fieldState = captured0 as l1_2
                val failure: Throwable? = when (label) {
                    0 -> {
                        result.getOrThrow()
                        try {
                            val watchedState = captured1 as q0.z0_2
                            // Wraps i0_2 with 0 as the block of a case-6 lambda and hands it to
                            // g1_2; changes.c is then called with the j0_2 collector and this
                            // continuation.
                            val readState = i0_2(watchedState, 0)
                            val changes = g1_2(ComposeSuspendLambda(readState, null))
                            val collector = j0_2(
                                fieldState,
                                captured2 as w2.x_2,
                                captured3 as l0.y0_2,
                                captured4 as w2.k_2,
                                0
                            )
                            // Set before the call, so a suspension resumes in branch 1, which only
                            // checks the outcome.
                            label = 1
                            if (changes.c(collector, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            // A null failure marks normal completion; any Throwable above,
                            // including one from a failed resume, is held so the cleanup below
                            // runs before it is rethrown.
                            null
                        } catch (t: Throwable) {
                            t
                        }
                    }
                    1 -> try {
                        result.getOrThrow()
                        null
                    } catch (t: Throwable) {
                        t
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs whether collecting finished normally or failed.
                h1_2.k(fieldState)
                // Rethrown only after cleanup, so the caller still sees the original failure.
                if (failure != null) {
                    throw failure
                }
                return Unit
            }
            // Case 1 keeps nothing across its single suspension, so on resume at label 1 it only
            // checks the result before returning Unit.
            1 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val requester = captured1 as x.c_2
                    val value = captured2 as w2.w_2
                    val layoutState = (captured0 as l1_2).a
                    val layoutResult = (captured3 as t2_2).a
                    val offsetMapping = captured4 as w2.q_2
                    // Set before the area is computed; a throw in between still leaves the body,
                    // so the stale label is never resumed.
                    label = 1
                    // value.b_3 goes through r2.m0_2.e and then offsetMapping.b to give the offset
                    // looked up in layoutResult.
                    val offset = offsetMapping.b(r2.m0_2.e(value.b_3))
                    // Inside the text the offset is used as is; past the end with a nonzero offset
                    // the previous one is used, so length 5 and offset 5 give b(4); an offset of 0
                    // on empty text builds a rectangle from (0, 0) to (1, h), h being the low 32
                    // bits of y1_2.b's result.
                    val area = if (offset < layoutResult.a.a.e.length) {
                        layoutResult.b(offset)
                    } else if (offset != 0) {
                        layoutResult.b(offset - 1)
                    } else {
                        val size = y1_2.b(layoutState.b, layoutState.g, layoutState.h)
                        m1.c_2(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
                    }
                    // requester.a receives the chosen area and this continuation.
                    if (requester.a(area, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Case 2 never returns normally: every path ends in a throw, and inputHolder.c holds
            // the session only while ownerView.a is pending.
            2 -> {
                val inputHolder = captured3 as j0.b_2
                val ownerView = captured1 as h2.o0_2
                val failure: Throwable
                if (label == 0) {
                    result.getOrThrow()
                    val scope = captured0 as CoroutineScope
                    val inputView = j0.m_2(ownerView.d)
                    val session = j0.t_2(ownerView.d, j0.a_2(captured4 as j0.o_2), inputView)
                    // Only when i0.e_2.a is true is h5.y_2.p called with the scope and a q0_2
                    // built from the holder and the input view.
                    if (i0.e_2.a) {
                        h5.y_2.p(scope, null, q0_2(inputHolder, inputView, null, 5), 3)
                    }
                    (captured2 as Function1<Any?, Any?>?)?.invoke(session)
                    // Published before suspending, so the session is reachable through inputHolder
                    // while ownerView.a is pending.
                    inputHolder.c = session
                    failure = try {
                        label = 1
                        // Whatever a returns, the body reports suspension and waits for a resume;
                        // a synchronous throw is caught and goes to cleanup.
                        ownerView.a(session, this)
                        return COROUTINE_SUSPENDED
                    } catch (t: Throwable) {
                        t
                    }
                } else {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    failure = try {
                        result.getOrThrow()
                        // A successful resume is turned into a thrown h4.c_2, so label 1 also
                        // reaches cleanup with a failure.
                        throw h4.c_2()
                    } catch (t: Throwable) {
                        t
                    }
                }
                // Cleared on every exit, so the holder never keeps the session of a finished call.
                inputHolder.c = null
                throw failure
            }
            3 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = captured0 as CoroutineScope
                    val pointerScope = captured1 as a2.e0_2
                    // The handler is built from the scope in captured0 and the other captured
                    // values; n4.c_2.i then receives it with the pointer scope and this
                    // continuation.
                    val handler = q.c0_2(scope, captured2 as i2?, captured3 as f2_2, captured4 as q.q1_2, null)
                    label = 1
                    if (n4.c_2.i(pointerScope, handler, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            // Case 4 applies the delta of the latest event, then keeps taking events until one has
            // its c flag set. latestEvent is shared with the creator through the ObjectRef, so its
            // element changes in place.
            4 -> {
                val scrollLogic = captured3 as q.n2_2
                val latestEvent = captured4 as Ref.ObjectRef<Any?>
                val node = captured2 as b3_2
                var received: Any?
                var eventRef: Ref.ObjectRef<Any?>
                val scope: q.l2_2
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume the saved reference and scope come back from captured0 and
                    // captured1, and received is the value produced while suspended.
                    eventRef = captured0 as Ref.ObjectRef<Any?>
                    scope = captured1 as q.l2_2
                    received = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    scope = captured1 as q.l2_2
                    // The delta passes through scrollLogic.e and i, then nodeLogic.d, scope.a with
                    // 1, and nodeLogic.h, e and g, in that order.
                    val delta = scrollLogic.i(scrollLogic.e((latestEvent.element as z2_2).a))
                    val nodeLogic = node.a_3
                    nodeLogic.g(nodeLogic.e(scope.a(1, nodeLogic.h(nodeLogic.d(delta)))))
                    // An event with c set ends the body right after its delta is applied, without
                    // waiting for more.
                    if ((latestEvent.element as z2_2).c) {
                        return Unit
                    }
                    val events = node.f
                    // Scope and reference are saved before waiting, because a suspension in
                    // h5.y_2.d drops the locals.
                    captured1 = scope
                    captured0 = latestEvent
                    label = 1
                    received = h5.y_2.d(q0_2(events, null, 22), this)
                    if (received === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    eventRef = latestEvent
                }
                while (true) {
                    // eventRef and latestEvent are the same ObjectRef, so this replaces the latest
                    // event with the one just received.
                    eventRef.element = received
                    val event = latestEvent.element as z2_2
                    val tracker = node.e
                    val uptime = event.b
                    // For example x = 1.0f and y = 0.0f give 0x3F800000_00000000, whose high half
                    // reads back as 1.0f and low half as 0.0f; each component goes to its own
                    // tracker with the event's uptime b.
                    val packedDelta = event.a
                    // The delta packs the x component in the high and the y component in the low 32 bits.
                    (tracker.e as b2.e_2).a(Float.fromBits((packedDelta shr 32).toInt()), uptime)
                    (tracker.f as b2.e_2).a(Float.fromBits((packedDelta and 0xffffffffL).toInt()), uptime)
                    // A pending event from b3_2.e(node.f) is also fed to the trackers and merged
                    // into the latest event through a, so one delta covers both.
                    val pending = b3_2.e(node.f)
                    if (pending != null) {
                        val pendingTracker = node.e
                        val pendingUptime = pending.b
                        val pendingDelta = pending.a
                        (pendingTracker.e as b2.e_2).a(Float.fromBits((pendingDelta shr 32).toInt()), pendingUptime)
                        (pendingTracker.f as b2.e_2).a(Float.fromBits((pendingDelta and 0xffffffffL).toInt()), pendingUptime)
                        latestEvent.element = (latestEvent.element as z2_2).a(pending)
                    }
                    val delta = scrollLogic.i(scrollLogic.e((latestEvent.element as z2_2).a))
                    val nodeLogic = node.a_3
                    nodeLogic.g(nodeLogic.e(scope.a(1, nodeLogic.h(nodeLogic.d(delta)))))
                    // Same stop rule as the first pass; otherwise the loop saves state, sets label
                    // 1 and waits again.
                    if ((latestEvent.element as z2_2).c) {
                        break
                    }
                    val events = node.f
                    captured1 = scope
                    captured0 = latestEvent
                    label = 1
                    received = h5.y_2.d(q0_2(events, null, 22), this)
                    if (received === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    eventRef = latestEvent
                }
                return Unit
            }
            // Case 5 registers the job with the recomposer, installs an observer and the info
            // entry, runs the block, then undoes the registration whatever the outcome.
            5 -> {
                val job: Job
                val unregister: o1.m_2
                val failure: Throwable?
                if (label == 0) {
                    result.getOrThrow()
                    job = h5.y_2.j((captured1 as CoroutineScope).coroutineContext)
                    val recomposer = captured2 as q0.y1_2
                    // The checks and the store of the job run under recomposer.c, so a second
                    // caller sees d set and gets "Recomposer already running".
                    synchronized(recomposer.c) {
                        val closeCause = recomposer.e
                        if (closeCause != null) {
                            throw closeCause
                        }
                        if ((recomposer.u.value as q0.v1_2) <= q0.v1_2.ShuttingDown) {
                            throw IllegalStateException("Recomposer shut down")
                        }
                        if (recomposer.d != null) {
                            throw IllegalStateException("Recomposer already running")
                        }
                        recomposer.d = job
                        if (recomposer.y() != null) {
                            q0.l_2.a("called outside of runRecomposeAndApplyChanges")
                        }
                    }
                    // The observer joins e1.p_2.h under e1.p_2.c after the call to e1.p_2.e;
                    // unregister wraps it so cleanup can take it out again.
                    val applyObserver = y_2(13, captured2 as q0.y1_2)
                    e1.p_2.e(e1.p_2.a)
                    synchronized(e1.p_2.c) {
                        e1.p_2.h = e1.p_2.h + applyObserver
                    }
                    unregister = o1.m_2(2, applyObserver)
                    val info = (captured2 as q0.y1_2).y
                    // Adds the info to the shared ordered set, retrying until the update wins.
                    while (true) {
                        val infos = q0.y1_2.z
                        val current = infos.value as v0.b_2
                        // y0.b_2 holds the first element d, the last element e and a map f from
                        // each element to its previous and next. Adding B to {A} gives first A,
                        // last B, A linked forward to B and B back to A with empty as next; a sole
                        // element links to empty both ways.
                        var updated = current as y0.b_2
                        val empty = z0.b_2.a
                        val links = updated.f
                        if (!links.containsKey(info)) {
                            if (updated.isEmpty()) {
                                updated = y0.b_2(info, info, links.a(info, y0.a_2(empty, empty)))
                            } else {
                                val last = updated.e
                                val lastLinks = links[last]!! as y0.a_2
                                updated = y0.b_2(
                                    updated.d,
                                    info,
                                    links.a(last, y0.a_2(lastLinks.a, info)).a(info, y0.a_2(last, empty))
                                )
                            }
                        }
                        // If info was already present, updated is the same object and the loop
                        // stops without a write; otherwise compareAndSet fails when the value
                        // changed meanwhile, and the loop rebuilds from the new value.
                        if (current === updated || infos.compareAndSet(current, updated)) {
                            break
                        }
                    }
                    failure = try {
                        val runningRecomposer = captured2 as q0.y1_2
                        // The composer list is taken under the lock and walked outside it.
                        val composers: List<*> = synchronized(runningRecomposer.c) {
                            runningRecomposer.D()
                        }
                        val size = composers.size
                        for (index in 0 until size) {
                            // For every composer, each q0.s1_2 in i.f gets s called on its a with
                            // itself and null; a null a is skipped.
                            for (slot in (composers[index] as q0.p_2).i.f) {
                                val scope = slot as? q0.s1_2
                                if (scope != null) {
                                    scope.a?.s(scope, null)
                                }
                            }
                        }
                        val block = g0.j_2(captured3 as q0.x1_2, captured4 as h2.v0_2, null, 14)
                        // unregister and job are saved before suspending on the block so the label
                        // 1 branch can still run cleanup.
                        captured1 = job
                        captured0 = unregister
                        label = 1
                        if (h5.y_2.d(block, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        null
                    } catch (t: Throwable) {
                        t
                    }
                } else {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    unregister = captured0 as o1.m_2
                    job = captured1 as Job
                    failure = try {
                        result.getOrThrow()
                        null
                    } catch (t: Throwable) {
                        t
                    }
                }
                // Cleanup runs after normal completion and after failure alike, with the observer
                // removed first.
                unregister.a()
                val recomposer = captured2 as q0.y1_2
                synchronized(recomposer.c) {
                    // d is cleared only if it still holds this run's job, so a job stored by
                    // another run is left in place.
                    if (recomposer.d === job) {
                        recomposer.d = null
                    }
                    if (recomposer.y() != null) {
                        q0.l_2.a("called outside of runRecomposeAndApplyChanges")
                    }
                }
                // Receives the same info that was added to the set above.
                q0.c_2.b((captured2 as q0.y1_2).y)
                if (failure != null) {
                    throw failure
                }
                return Unit
            }
            else -> {
                // Case 6 emits the first value read by manager.u, then each time channel.d resumes
                // it reads again and emits only a changed value. Its try block leaves only by
                // returning, so the code after catch runs only on failure.
                val block = captured4 as Function0<*>
                val resumedAt = label
                val collector: FlowCollector<Any?>
                val manager: g1_2
                val channel: j5.g_2
                var lastValue: Any? = null
                if (resumedAt == 0) {
                    result.getOrThrow()
                    collector = captured3 as FlowCollector<Any?>
                    manager = g1_2(27, false)
                    manager.e = q0.g2_2()
                    // Created only on the first run; later resumes take collector, manager,
                    // channel and last value back from the captured slots.
                    channel = j5.j_2.a(1, 6, null)
                } else {
                    // Label 1 means after the first emit, 2 after a channel wait and 3 after an
                    // emit inside the loop.
                    if (resumedAt != 1 && resumedAt != 2 && resumedAt != 3) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    lastValue = captured2
                    channel = captured1 as j5.g_2
                    manager = captured0 as g1_2
                    collector = captured3 as FlowCollector<Any?>
                }
                val failure: Throwable = try {
                    if (resumedAt == 0) {
                        lastValue = manager.u(channel, block)
                        // All four locals are saved before every suspending call because a
                        // suspension drops them.
                        captured3 = collector
                        captured0 = manager
                        captured1 = channel
                        captured2 = lastValue
                        label = 1
                        if ((collector::emit as (Any?, Continuation<Any?>) -> Any?)(lastValue, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else {
                        result.getOrThrow()
                    }
                    // Label 2 means the resume came from channel.d, so the extra wait is skipped
                    // and the loop reads at once; labels 0, 1 and 3 wait first.
                    if (resumedAt != 2) {
                        captured3 = collector
                        captured0 = manager
                        captured1 = channel
                        captured2 = lastValue
                        label = 2
                        if (channel.d(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // Emits each newly read value once it differs from the last one emitted.
                    do {
                        val value = manager.u(channel, block)
                        // The comparison uses equals, so a distinct but equal object counts as
                        // unchanged and only leads to another wait.
                        if (value != lastValue) {
                            captured3 = collector
                            captured0 = manager
                            captured1 = channel
                            // The new value is saved as the last one before emitting, so a resume
                            // at label 3 restores it as lastValue.
                            captured2 = value
                            label = 3
                            if ((collector::emit as (Any?, Continuation<Any?>) -> Any?)(value, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            lastValue = value
                        }
                        captured3 = collector
                        captured0 = manager
                        captured1 = channel
                        captured2 = lastValue
                        label = 2
                    } while (channel.d(this) !== COROUTINE_SUSPENDED)
                    return COROUTINE_SUSPENDED
                } catch (t: Throwable) {
                    t
                }
                // On failure the observer gets c with the channel and then d, and e disposes it
                // before manager.e is cleared; if manager.e is already null, q0.o1_2.b receives
                // the message first.
                val observer = manager.e as f1.b_2?
                if (observer != null) {
                    observer.c(channel)
                    observer.d()
                }
                val disposing = manager.e as f1.b_2?
                if (disposing == null) {
                    q0.o1_2.b("Called dispose on a manager that has been disposed of")
                }
                disposing!!.e()
                manager.e = null
                throw failure
            }
        }
    }
}
