package com.braretra.drivelab

/**
 * Looks up the key of the item at the given index; an index outside items throws.
 */
internal class DamageItemKey (private val key: (CrashIncident) -> Any, private val items: List<CrashIncident>, ) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
