/*
 * Collects AutoCloseables in insertion-ordered collections guarded by one shared lock. Once the
 * closed flag is set, a newly added closeable is closed straight away and never stored.
 */
package app.scope

import androidx.lifecycle.j0_2

public class CloseableRegistry {
    /**
     * Volatile so that addCloseable sees a flag set by another thread without taking the lock.
     */
    @Volatile
    @JvmField
    public var closed: Boolean = false

    @JvmField
    public val lock: j0_2 = j0_2(6)

    @JvmField
    public val keyedCloseables: MutableMap<String, AutoCloseable> = LinkedHashMap()

    @JvmField
    public val closeables: MutableSet<AutoCloseable> = LinkedHashSet()

    public fun addCloseable(closeable: AutoCloseable) {
        if (closed) {
            closeQuietly(closeable)
        } else {
            synchronized(lock) {
                // A set, so adding the same instance twice stores it once.
                closeables.add(closeable)
            }
        }
    }

    public companion object {
        // Closes the given closeable, rethrowing any failure as a RuntimeException.
        @JvmStatic
        public fun closeQuietly(closeable: AutoCloseable?): Unit {
            if (closeable == null) return
            try {
                closeable.close()
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
