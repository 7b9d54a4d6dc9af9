package com.braretra.drivelab

/**
 * Gives the content type of the item at the given index; an index outside items throws.
 */
internal class DamageItemContentType (private val contentType: (CrashIncident) -> Any?, private val items: List<CrashIncident>, ) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
