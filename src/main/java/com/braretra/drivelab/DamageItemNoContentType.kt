/*
 * A one-argument function value whose result is null for every input, null included.
 */
package com.braretra.drivelab

/**
 * Always returns null, whatever the argument; the item is ignored.
 */
internal object DamageItemNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
