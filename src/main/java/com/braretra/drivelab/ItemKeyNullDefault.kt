package com.braretra.drivelab

// Default per-item lambda for lazy lists: yields no value for any item.
object ItemKeyNullDefault : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Any? = null
}
