/*
 * Exposes a fixed context as a coroutine scope; closing cancels the context's JobHandle, or does
 * nothing when none exists.
 */
package app.scope

import context.CoroutineContext
import coroutines.CoroutineScope
import coroutines.JobHandle
import coroutines.JobKey

public class CoroutineScopeHolder(
    @JvmField public val coroutineContext: CoroutineContext,
) : AutoCloseable, CoroutineScope {
    public override fun getCoroutineContext(): CoroutineContext = coroutineContext

    public override fun close(): Unit {
        (coroutineContext.get(JobKey.INSTANCE) as? JobHandle)?.cancel(null)
    }
}
